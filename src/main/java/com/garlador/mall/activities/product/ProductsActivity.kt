/*
 * Shows products in a two-column grid: either trending products filtered by a search term, or the
 * products of one category, depending on a flag read from the launching intent. Every load path
 * asks ProductsPresenter for a page and passes the current size of listProducts as the offset.
 * These paths are the first refresh, swipe refresh, search text changes, the clear button and
 * load-more. The presenter answers through the ProductsView callbacks, which either build a fresh
 * adapter over listProducts or append to it. onCreate reads the intent data through initToolBar
 * before initComponent sends the first request, because flag decides which presenter call runs.
 */
package com.garlador.mall.activities.product

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.presenter.product.ProductsPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowHideKeyBoard
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.views.product.ProductsView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.products_activity.*

class ProductsActivity : AppCompatActivity(), View.OnClickListener,
    ProductsView,
    OnLoadmoreListener, SwipeRefreshLayout.OnRefreshListener,
    SearchView.OnQueryTextListener {

    // Used by the presenter and the adapters, and cast to Activity when a product is opened.
    lateinit var context: Context
    lateinit var productsPresenter: ProductsPresenter
    lateinit var productAdapter: ProductAdapter
    // Accumulated results. Its size is the offset for the next page, and after a first successful
    // page the adapter holds this same list, so appended items grow it too.
    lateinit var listProducts: ArrayList<ProductsResponse>
    // Search term sent with trending requests; also compared in afterTextChanged to skip repeat
    // requests.
    var products_name = ""
    var rootCateId = ""
    var subCateId = ""
    var subCateName = ""
    // True selects trending mode with the search bar; false selects category mode using rootCateId
    // and subCateId.
    var flag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.products_activity)
        context = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        imgBack.setVisibility(View.VISIBLE)
        imgMenu.setVisibility(View.GONE)
        imgBack.setOnClickListener(this)
        imgClearSearch.setOnClickListener(this)
        initGetIntentData()

    }

    private fun initGetIntentData() {
        // Keys missing from the map keep the defaults above; the casts throw if a value has
        // another type.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val mHashMap: HashMap<String, Any?> =
                intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any?>
            if (mHashMap.containsKey("FLAG")) flag = mHashMap["FLAG"] as Boolean
            if (mHashMap.containsKey("ROOT_CATEGORY")) rootCateId =
                mHashMap["ROOT_CATEGORY"] as String
            if (mHashMap.containsKey("SUB_CATEGORY")) subCateId =
                mHashMap["SUB_CATEGORY"] as String
            if (mHashMap.containsKey("SUB_CATEGORY_NAME")) {
                // The name is only taken when non-null, so the title can fall back to an empty
                // string.
                if (mHashMap["SUB_CATEGORY_NAME"] != null) subCateName =
                    mHashMap["SUB_CATEGORY_NAME"] as String
            }
            // Without the extra, no title is set, flag stays true and the search bar keeps its
            // layout visibility.
            if (flag) {
                supportActionBar?.setTitle(R.string.trending_products)
                divSearch.setVisibility(View.VISIBLE)

            } else {
                supportActionBar?.setTitle(subCateName)
                divSearch.setVisibility(View.GONE)
            }

        }
    }

    private fun initComponent() {
        // Pull-down refresh belongs to swipeRefreshLayout, so smartRefresh is left to handle
        // loading more at the bottom. The helper receives this activity, which implements
        // onLoadmore.
        smartRefresh.setEnableRefresh(false)
        smartRefresh.setEnableOverScrollBounce(true)
        RefreshLayoutHelper.initToLoadMoreStyle(smartRefresh, this)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTitle)
        // Empty adapter so the grid has one before the first response; successProductsResponse
        // replaces it.
        productAdapter = ProductAdapter(context, ArrayList())
        setGridLayoutManager(this, listProductsData, true, 2)
        listProductsData.setAdapter(productAdapter)
        listProductsData.setEmptyView(divNoData)
        productsPresenter = ProductsPresenter(context, this)
        // Setting the spinner from code does not fire the refresh listener, so onRefresh is called
        // directly.
        swipeRefreshLayout.setRefreshing(true)
        onRefresh()
        txtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(search: Editable?) {
                if (TextUtils.isEmpty(search.toString())) {
                    imgClearSearch.setVisibility(View.GONE)
                } else {
                    imgClearSearch.setVisibility(View.VISIBLE)
                }
                // Compares against the trimmed text but stores the raw text. With "shoe" stored,
                // typing "shoe " trims to "shoe" and sends nothing; typing "shoe b" differs and
                // stores "shoe b".
                if (products_name != search.toString().trim()) {
                    products_name = search.toString()
                    // A new list makes the offset "0" and makes the next success be treated as a
                    // first page.
                    listProducts = ArrayList()
                    if (flag)
                        productsPresenter.getTrendingProductsList(
                            products_name, listProducts.size.toString()
                        )
                    else
                        productsPresenter.getProductByCategory(
                            rootCateId,
                            subCateId,
                            listProducts.size.toString()
                        )
                }
            }

            override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this@ProductsActivity, false, true)
    }

    override fun onRefresh() {
        // Restarts from offset "0". The old adapter keeps showing its list until the response
        // replaces it.
        listProducts = ArrayList()
        if (flag) productsPresenter.getTrendingProductsList(
            products_name, listProducts.size.toString()
        )
        else productsPresenter.getProductByCategory(
            rootCateId, subCateId, listProducts.size.toString()
        )
    }

    // Keeps the list, so with 20 items loaded the request asks for offset "20".
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        if (flag) productsPresenter.getTrendingProductsList(
            products_name, listProducts.size.toString()
        )
        else productsPresenter.getProductByCategory(
            rootCateId, subCateId, listProducts.size.toString()
        )
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Empty text returns early and triggers no reload.
        if (TextUtils.isEmpty(newText)) {
            return false
        }
        products_name = newText.toString()
        listProducts = ArrayList()
        if (flag) productsPresenter.getTrendingProductsList(
            products_name, listProducts.size.toString()
        )
        else productsPresenter.getProductByCategory(
            rootCateId, subCateId, listProducts.size.toString()
        )
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> onBackPressed()
            // Clears the text and the stored term, hides the keyboard and reloads the first page
            // unfiltered.
            R.id.imgClearSearch -> {
                txtSearch.clearFocus()
                txtSearch.setText("")
                products_name = ""
                ShowHideKeyBoard(this, imgClearSearch, false)
                onRefresh()
            }
        }
    }

    override fun showProgress() {
    }

    // Stops both indicators; the load-more footer is only finished while it is actually loading.
    override fun hideProgress() {
        swipeRefreshLayout.setRefreshing(false)
        if (smartRefresh.isLoading) smartRefresh.finishLoadmore()
    }

    override fun successProductsResponse(data: List<ProductsResponse>) {
        // An empty list means a first page, so a new adapter is built over listProducts itself and
        // later pages append to it.
        if (listProducts.isEmpty()) {
            listProducts.addAll(data)
            productAdapter = ProductAdapter(context, listProducts)
            listProductsData.setAdapter(productAdapter)
        } else {
            // The cast requires the presenter to pass an ArrayList at runtime.
            productAdapter.addAdapterList(data as ArrayList<ProductsResponse>)
        }
    }

    override fun errorProductsThrowable(e: Throwable) {
        // The error is cast to ANError before being reported.
        onError(this, e as ANError)
        // On a failed first page the grid is rebound to the empty list, which clears old items and
        // lets the empty view show.
        if (listProducts.isEmpty()) {
            productAdapter = ProductAdapter(context, listProducts)
            listProductsData.setAdapter(productAdapter)
        }
    }

    inner class ProductAdapter(
        internal var context: Context,
        internal val AdapterList: ArrayList<ProductsResponse>
    ) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductAdapter.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_package_service_product_cell, parent, false
                )
            )
        }

        /**
         * Skips items already in the list by equals, so a page that overlaps the one before adds
         * only new entries. With [A, B] held, adding [B, C] gives [A, B, C]. Then it redraws the
         * whole list.
         */
        fun addAdapterList(list: ArrayList<ProductsResponse>) {
            for (response in list) {
                if (!AdapterList.contains(response)) {
                    this.AdapterList.add(response)
                }
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Uses the first image of the first variant. A null or empty variant or image list
            // throws, and the image is then cleared so a recycled cell does not keep an earlier
            // product's picture.
            try {
                LoadImage(
                    context,
                    AdapterList[position].variant!![0].image!![0] as String,
                    holder.imgProductImage
                )
            } catch (ex: Exception) {
                Log.d("ImageNotFound", ex.toString())
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList[position].product_name
            holder.lblServiceCode.text = AdapterList[position].unit_name
            val firstVariant = AdapterList[position].variant?.firstOrNull()
            // Price is the currency symbol plus the first variant's sale price, or blank when
            // there are no variants.
            holder.lblServicePrice.text = if (firstVariant != null)
                getCurrencySymbol(context) + " " +
                        firstVariant.sale_price.toString()
            else ""

            // The product is serialized to JSON and sent with IsPackage false to the details
            // screen. The position is captured when the cell is bound.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val data: HashMap<String, Any> = HashMap()
                    data["IsPackage"] = false
                    data["Product"] = Gson().toJson(AdapterList[position]).toString()
                    NewIntentWithData(
                        context as Activity,
                        ProductDetailsNewActivity::class.java, data, false, false
                    )
                }
            })
        }

        /**
         * Looks up the cell's views once so binding can reuse them.
         */
        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var lblServiceName: TextView
            var lblServiceCode: TextView
            var lblServicePrice: TextView
            var imgProductImage: SquareImageView

            init {
                lblServiceName = v.findViewById(R.id.lblServiceName)
                lblServiceCode = v.findViewById(R.id.lblServiceCode)
                lblServicePrice = v.findViewById(R.id.lblServicePrice)
                imgProductImage = v.findViewById(R.id.imgProductImage)
            }
        }

    }

}
