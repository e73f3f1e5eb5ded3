/*
 * Shows a vertical list of categories beside a two-column product grid for the chosen category.
 * onCreate reads the starting category id from the arguments, and onViewCreated wires empty
 * adapters. The next onResume calls run(), which waits for a connection and then calls CallAPI.
 * The presenters answer through the success and error callbacks, which swap in new lists and fresh
 * adapters. SelectedCategory is shared by the fragment and the category adapter: 0 means nothing
 * is chosen yet, and the first loaded category is then adopted. Retries are posted on a
 * main-thread handler and cancelled in onDestroyView.
 */
package com.garlador.mall.fragments.categories

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.product.ProductDetailsNewActivity
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.presenter.CategoryProductsPresenter
import com.garlador.mall.presenter.product.ProductsPresenter
import com.garlador.mall.utils.ARG_PARAM
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.CategoryProductsView
import com.garlador.mall.views.product.ProductsView
import kotlinx.android.synthetic.main.fragment_products.*

class FragmentProducts : Fragment(), CategoryProductsView, ProductsView, Runnable {

    lateinit var productList: List<ProductsResponse>
    lateinit var productsPresenter: ProductsPresenter
    lateinit var productsAdapter: ProductsAdapter
    lateinit var categoryProductsPresenter: CategoryProductsPresenter
    lateinit var categoryProductList: List<CategoryResponse>
    lateinit var categoryListAdapter: CategoryListAdapter
    // True once loading has started for the current view; InitView sets it back to false, so a
    // recreated view loads again on its next onResume.
    private var IsFirstTime = false
    // Category id whose products are shown; 0 means none chosen yet, and successCategoryProduct
    // then replaces it with the first category's id.
    var SelectedCategory: Int = 0
    // Runs on the main looper, so each retry of run() executes on the UI thread with this fragment
    // posted as the Runnable.
    private val retryHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, SelectedCategory stays 0 and the first category is picked after the
        // list loads.
        arguments?.let {
            SelectedCategory = it.getInt(ARG_PARAM)
        }
    }

  override  fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        InitView()
    }

    override fun onResume() {
        super.onResume()
        // Limits loading to one start per created view rather than one per resume, so returning
        // from another screen does not reload.
        if (!IsFirstTime) {
            IsFirstTime = true
            run()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending retry so run() does not fire after this view and its lists are gone.
        retryHandler.removeCallbacks(this)
    }

    // Creates the presenters and starts both lists empty so the adapters have data before any
    // response arrives; the casts require the fragment's context to be an Activity.
    fun InitView() {
        IsFirstTime = false
        categoryProductsPresenter = CategoryProductsPresenter(context!!, this)
        productsPresenter = ProductsPresenter(context!!, this)
        categoryProductList = ArrayList()
        productList = ArrayList()
        setLinearLayoutManager(context as Activity, listCategory,
            RecyclerView.VERTICAL
        )
        setGridLayoutManager(context as Activity, listProducts, true, 2)
        categoryListAdapter = CategoryListAdapter(context!!, categoryProductList)
        listCategory.adapter = categoryListAdapter
        productsAdapter = ProductsAdapter(context!!, productList)
        listProducts.adapter = productsAdapter
    }

    // Always requests the categories, and requests products only when a category is already
    // chosen; otherwise successCategoryProduct sends the product request. The current product
    // count goes as the second argument. With no network, it schedules run() again after 100 ms.
    fun CallAPI() {
        if (isNetworkConnectionAvailable(context!!)) {
            categoryProductsPresenter.getProductCategoryList("", 0, false)
            // Compares the id's text with "0", the same as testing for zero: id 0 gives "0" and
            // skips the call, while id 12 gives "12" and requests that category.
            if (!TextUtils.equals(SelectedCategory.toString(), "0")) {
                productsPresenter.getProductsList(
                    "",
                    productList.size.toString(),
                    SelectedCategory.toString()
                )
            }
        } else {
            retryHandler.postDelayed(this, 100)
        }
    }

    // Keeps retrying until an internet connection is available
    override fun run() {
        // Uses CheckInternetConnection, unlike the isNetworkConnectionAvailable check in CallAPI;
        // while it reports no connection, run() reposts itself every 10 ms.
        if(CheckInternetConnection(context!!)) {
            CallAPI()
        } else {
            retryHandler.postDelayed(this, 10)
        }
    }

    override fun showProgress() {
        ShowProgressDialog(context!!)
    }

    override fun hideProgress() {
        HideProgressDialog(context!!)
    }

    // The adapter is rebuilt rather than notified because its list reference is replaced by the
    // new data.
    override fun successCategoryProduct(data: List<CategoryResponse>) {
        categoryProductList = data
        categoryListAdapter = CategoryListAdapter(context!!, categoryProductList)
        listCategory.adapter = categoryListAdapter
        if (TextUtils.equals(SelectedCategory.toString(), "0") && categoryProductList.isNotEmpty()) {
            // Index 0 matches the row that onBindViewHolder highlights while the selection is 0.
            SelectedCategory = categoryProductList.get(0).id
            productsPresenter.getProductsList(
                "",
                productList.size.toString(),
                SelectedCategory.toString()
            )
        }
    }

    // A new adapter is needed because ProductsAdapter holds the list it was built with, not the
    // productList field.
    override fun successProductsResponse(data: List<ProductsResponse>) {
        productList = data
        productsAdapter = ProductsAdapter(context!!, productList)
        listProducts.adapter = productsAdapter
    }

    override fun errorCategoryProduct(e: Throwable) {
        // Expects every error to be an ANError; any other Throwable makes the cast throw.
        onError(context!!, e as ANError)
    }

    override fun errorProductsThrowable(e: Throwable) {
        onError(context!!, e as ANError)
        // Rebinds the grid to the current productList. After a category click that list was reset
        // to empty, so a failed request leaves the grid blank rather than showing the old
        // category's products.
        productsAdapter = ProductsAdapter(context!!, productList)
        listProducts.adapter = productsAdapter
    }

    // Inner class, so it reads and changes the fragment's SelectedCategory and calls its
    // productsPresenter directly.
    inner class CategoryListAdapter(
        private val context: Context,
        val AdapterList: List<CategoryResponse>
    ) :
        RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListAdapter.ViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.category_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CategoryListAdapter.ViewHolder, position: Int) {
            holder.lblCountryName.text = AdapterList.get(position).name
            // The first branch highlights row 0 while nothing is chosen; the second highlights the
            // row whose id matches, so with SelectedCategory 7 the row with id 7 turns orange.
            if (TextUtils.equals(SelectedCategory.toString(), "0") && position == 0) {
                holder.lblCountryName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorOrange
                    )
                )
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = View.VISIBLE
            } else if (TextUtils.equals(
                    SelectedCategory.toString(),
                    AdapterList.get(position).id.toString()
                )
            ) {
                holder.lblCountryName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorOrange
                    )
                )
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = View.VISIBLE
            } else {
                // Recycled holders keep their earlier styling, so this branch resets the colour,
                // clears the background and hides the line.
                holder.lblCountryName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBlack
                    )
                )
                holder.lblCountryName.setBackgroundResource(0)
                holder.viewLine.visibility = View.INVISIBLE
            }
            holder.itemView.setOnClickListener {
                // Tapping the already selected category does nothing, so no duplicate request is
                // sent.
                if (!TextUtils.equals(
                        SelectedCategory.toString(),
                        AdapterList.get(position).id.toString()
                    )
                ) {
                    SelectedCategory = AdapterList.get(position).id
                    // Rebinds every row so the old highlight clears and the new one shows.
                    notifyDataSetChanged()
                    // Resets the list so the count sent with the request is "0"; the grid keeps
                    // its old adapter until the response or error arrives.
                    productList = ArrayList()
                    productsPresenter.getProductsList(
                        "",
                        productList.size.toString(),
                        SelectedCategory.toString()
                    )
                }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblCountryName: TextView = view.findViewById(R.id.lblCountryName)
            var viewLine: View = view.findViewById(R.id.viewLine)
        }
    }

    inner class ProductsAdapter(var context: Context, val AdapterList: List<ProductsResponse>) :
        RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ProductsAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.category_item_cell,
                parent,
                false
            )
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ProductsAdapter.ViewHolder, position: Int) {
            // Uses the first image of the first variant; if either list is empty or missing, the
            // exception is caught and the image is cleared so a recycled cell does not show
            // another product's picture.
            try {
                LoadImage(
                    context,
                    AdapterList.get(position).variant.get(0).image.get(0),
                    holder.imgProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList.get(position).product_name
            holder.itemView.setOnClickListener {
                // Passes the whole product to ProductDetailsNewActivity as Gson JSON under
                // "Product", with "IsPackage" set to false.
                val map = HashMap<String, Any>()
                map["IsPackage"] = false
                map["Product"] = Gson().toJson(AdapterList.get(position)).toString()
                NewIntentWithData(
                    context as Activity,
                    ProductDetailsNewActivity::class.java,
                    map,
                    false,
                    false
                )
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.findViewById(R.id.lblServiceName)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param: Int) =
            FragmentProducts().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM, param)
                }
            }
    }

}
