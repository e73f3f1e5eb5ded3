/*
 * Shows a mall screen in a fragment: a vertical list of root categories, a grid of subcategories
 * for the selected one, and a product grid below them. onViewCreated builds the presenters and
 * adapters when the network is up. The first onResume then calls CallAPI, which asks MallPresenter
 * for root categories. The presenters call back into the MallView and ProductsView methods here,
 * which swap in fresh adapters or show the empty-state layout. selectedCategory is shared by the
 * fragment and its inner adapters: choosing a root category stores its id and sends both the
 * subcategory and product requests, while a network outage makes the fragment repost itself as a
 * Runnable until CallAPI can run.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.PackageDetails
import com.garlador.mall.activities.product.ProductDetailsNewActivity
import com.garlador.mall.activities.product.ProductsActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.EmptyRecyclerView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.mall.RootCategoryData
import com.garlador.mall.model.mall.SubCategoryData
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.presenter.MallPresenter
import com.garlador.mall.presenter.product.ProductsPresenter
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.MallView
import com.garlador.mall.views.product.ProductsView

class FragmentMall : Fragment(), ProductsView, MallView, Runnable {

    /**
     * Limits CallAPI to one call per created view: initComponent resets it to false in
     * onViewCreated, and the next onResume sets it to true and calls CallAPI, so later resumes of
     * the same view send no request.
     */
    private var IsFirstTime = false;

    /**
     * These lists and adapters are first assigned in InitView and later replaced by the success
     * and error callbacks; reading one before InitView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootCategoryList: List<RootCategoryData>
    lateinit var subCategoryList: List<SubCategoryData>
    lateinit var packagesList: List<PackagesResponse>
    lateinit var categoryListAdapter: RootCategoryListAdapter
    lateinit var subCategoryListAdapter: SubCategoryListAdapter
    lateinit var packagesAdapter: PackagesAdapter
    /**
     * Id of the highlighted root category, where the empty string means nothing is chosen yet;
     * RootCategoryListAdapter reads it for highlighting and SubCategoryListAdapter passes it on to
     * ProductsActivity.
     */
    public var selectedCategory: String = ""

    /**
     * Both presenters are given this fragment as their view, so their results come back through
     * the success and error methods below.
     */
    lateinit var presenter: MallPresenter
    lateinit var productsPresenter: ProductsPresenter

    companion object {
        @JvmStatic
        fun newInstance() = FragmentMall().apply {
            arguments = Bundle().apply { }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolBar()
        initComponent()
    }

    /**
     * The host activity must be an AppCompatActivity, since the casts here throw otherwise; the
     * centered toolbar becomes the support action bar so that its title can be set, and its back
     * and menu items are hidden on this screen.
     */
    private fun initToolBar() {
        requireView().findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.GONE
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE

        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar));
        val actionBar = (activity as AppCompatActivity).supportActionBar;
        if (null != actionBar) {
            actionBar.setTitle(R.string.mall);
        }
    }

    private fun initComponent() {
        IsFirstTime = false;
        // context is cast to Activity for the extension call; with no network the lists and
        // presenters stay unset, and CallAPI builds them later once the view exists.
        if ((context as Activity).isNetworkConnectionAvailable()) {
            InitView()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!IsFirstTime) {
            IsFirstTime = true;
            CallAPI();
        }
    }

    /**
     * Creates the presenters, the empty backing lists and the three RecyclerViews with their
     * layout managers and adapters. It needs the fragment's view, because requireView throws
     * before onViewCreated and after the view is destroyed. The product grid first gets a
     * PackagesAdapter over the empty packagesList, and a ProductAdapter replaces it when the
     * product callbacks run.
     */
    fun InitView() {
        presenter = MallPresenter(requireContext(), this)
        productsPresenter = ProductsPresenter(requireContext(), this)
        rootCategoryList = ArrayList();
        subCategoryList = ArrayList();
        packagesList = ArrayList();

        val listCategory = requireView().findViewById<RecyclerView>(R.id.listCategory)
        (context as Activity).setLinearLayoutManager(listCategory, RecyclerView.VERTICAL)

        val listSubCategory = requireView().findViewById<EmptyRecyclerView>(R.id.listSubCategory)
        (context as Activity).setGridLayoutManager(listSubCategory, true, 3)

        val listProduct = requireView().findViewById<EmptyRecyclerView>(R.id.listProduct)
        (context as Activity).setGridLayoutManager(listProduct, true, 2);

        categoryListAdapter = RootCategoryListAdapter(requireContext(), rootCategoryList);
        listCategory.adapter = categoryListAdapter;

        subCategoryListAdapter = SubCategoryListAdapter(requireContext(), subCategoryList);
        listSubCategory.adapter = subCategoryListAdapter;

        packagesAdapter = PackagesAdapter(requireContext(), packagesList)
        listProduct.adapter = packagesAdapter;

    }

    /**
     * InitView only runs in onViewCreated if the network was up, so it is run here when the
     * presenter is still uninitialized and the view exists. Without the guard, calling the
     * presenter would throw UninitializedPropertyAccessException.
     */
    fun CallAPI() {
        // With the network up, InitView runs here if onViewCreated skipped it; the request goes
        // out only once the presenter exists, so a call made while there is no view does nothing.
        if (requireContext().isNetworkConnectionAvailable()) {
            if (!this::presenter.isInitialized && view != null)
                InitView()
            if (this::presenter.isInitialized)
                presenter.getRootCategoryList();
        } else {
            // Retry until the network is available
            Handler().postDelayed(this, 100);
        }
    }
    /**
     * Retry body for the postDelayed in CallAPI. A null context means the fragment is detached,
     * and the loop stops there. Otherwise, when CheckInternetConnection reports a connection,
     * CallAPI runs again and may itself repost with a 100 ms delay; if not, this runnable is
     * reposted after 10 ms.
     */
    override fun run() {
        if (context != null) {
            if (requireContext().CheckInternetConnection()) {
                CallAPI();
            } else {
                Handler().postDelayed(this, 10);
            }
        }
    }

    /**
     * The presenters call showProgress and hideProgress around their requests; both need an
     * attached context, because requireContext throws without one.
     */
    override fun showProgress() {
        requireContext().ShowProgressDialog();
    }

    override fun hideProgress() {
        requireContext().HideProgressDialog();
    }

    /**
     * Root categories arrive here after presenter.getRootCategoryList. A new adapter is built over
     * the returned list rather than updating the old one, because RootCategoryListAdapter keeps
     * the list it was constructed with.
     */
    override fun successMallRootCategory(data: List<RootCategoryData>) {
        rootCategoryList = data;
        categoryListAdapter = RootCategoryListAdapter(requireContext(), rootCategoryList);
        requireView().findViewById<RecyclerView>(R.id.listCategory).adapter = categoryListAdapter;

        // An empty selectedCategory means nothing is selected yet, so the first root category is
        // picked and its data loaded, if data has at least one entry. A selection
        // that is already set is kept, and nothing is refetched for it.
        if (TextUtils.equals(selectedCategory, "") && rootCategoryList.isNotEmpty()) {
            selectedCategory = rootCategoryList.get(0).id;
            // Both requests use the same id; for example, if the first root category has id c1,
            // subcategories of c1 are requested, and products of c1 with "" and "0" as the other
            // arguments.
            presenter.getSubCategoryList(selectedCategory);
            productsPresenter.getProductByCategory(selectedCategory, "", "0");
        }
    }

    /**
     * Hides the empty-state layout, then shows the new subcategories through a fresh adapter.
     */
    override fun successMallSubCategory(data: List<SubCategoryData>) {
        requireView().findViewById<RelativeLayout>(R.id.divNoProduct).visibility = View.GONE;
        subCategoryList = data;
        subCategoryListAdapter = SubCategoryListAdapter(requireContext(), subCategoryList);
        requireView().findViewById<EmptyRecyclerView>(R.id.listSubCategory).adapter = subCategoryListAdapter;
    }

    /**
     * Product results replace whatever adapter listProduct holds, including the initial
     * PackagesAdapter. A non-empty list hides divNoProduct, and an empty one shows it and binds an
     * empty ProductAdapter. The cast to ArrayList must succeed; any exception in this block,
     * including a failed cast or a missing view, is only printed, and the screen keeps its
     * previous state.
     */
    override fun successProductsResponse(data: List<ProductsResponse>) {
        try {
            if (!data.isEmpty()) {
                if (requireView().findViewById<RelativeLayout>(R.id.divNoProduct) != null)
                    requireView().findViewById<RelativeLayout>(R.id.divNoProduct).visibility = View.GONE;
                val productAdapter = ProductAdapter(requireContext(), data as ArrayList<ProductsResponse>)
                requireView().findViewById<EmptyRecyclerView>(R.id.listProduct).adapter = productAdapter;
            } else {
                if (requireView().findViewById<RelativeLayout>(R.id.divNoProduct) != null)
                    requireView().findViewById<RelativeLayout>(R.id.divNoProduct).visibility = View.VISIBLE;
                val productAdapter = ProductAdapter(requireContext(), ArrayList())
                requireView().findViewById<EmptyRecyclerView>(R.id.listProduct).adapter = productAdapter;
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * e must be an ANError, since the cast throws ClassCastException for any other Throwable; the
     * same holds in the two error callbacks below.
     */
    override fun errorRootCategory(e: Throwable) {
        requireContext().onError(e as ANError);
    }

    /**
     * On a subcategory failure, both grids are emptied and divNoProduct is shown, so no items from
     * the previous category stay visible.
     */
    override fun errorSubCategory(e: Throwable) {
        requireContext().onError(e as ANError);
        requireView().findViewById<RelativeLayout>(R.id.divNoProduct).visibility = View.VISIBLE;
        subCategoryList = ArrayList();
        subCategoryListAdapter = SubCategoryListAdapter(requireContext(), subCategoryList);
        requireView().findViewById<EmptyRecyclerView>(R.id.listSubCategory).adapter = subCategoryListAdapter;
        requireView().findViewById<EmptyRecyclerView>(R.id.listProduct).adapter = ProductAdapter(requireContext(), ArrayList());
    }

    /**
     * A product failure clears only the product grid, and the subcategory grid keeps its current
     * adapter.
     */
    override fun errorProductsThrowable(e: Throwable) {
        requireContext().onError(e as ANError);
        requireView().findViewById<RelativeLayout>(R.id.divNoProduct).visibility = View.VISIBLE;
        requireView().findViewById<EmptyRecyclerView>(R.id.listProduct).adapter = ProductAdapter(requireContext(), ArrayList());
    }


    /**
     * Lists the root categories and marks the selected one; a click on another row changes
     * selectedCategory and sends the requests for that category.
     */
    inner class RootCategoryListAdapter(private val context: Context, val AdapterList: List<RootCategoryData>) : RecyclerView.Adapter<RootCategoryListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = LayoutInflater.from(context).inflate(R.layout.category_cell, parent, false)
            return ViewHolder(layout)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.lblCountryName.text = Constant.strignToFirstLetterCapital(AdapterList[position].name
            );
            // Highlight rule: with no selection, row 0 is highlighted; otherwise the row whose id
            // equals selectedCategory is. For example, with selectedCategory "" row 0 is blue on a
            // white background with its line shown, while every other row is black with no
            // background and an invisible line. The else branch also resets recycled rows that
            // were highlighted before.
            if (TextUtils.equals(selectedCategory, "") && position == 0) {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = View.VISIBLE;
            } else if (TextUtils.equals(selectedCategory, AdapterList[position].id)) {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = View.VISIBLE;
            } else {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                holder.lblCountryName.setBackgroundResource(0)
                holder.viewLine.visibility = View.INVISIBLE;
            }
            holder.itemView.setOnClickListener(View.OnClickListener {
                // Clicking the category that is already selected does nothing; the listener uses
                // the position captured when the row was bound.
                if (!TextUtils.equals(selectedCategory, AdapterList[position].id)) {
                    selectedCategory = AdapterList[position].id;
                    // Rebinds every row, so the old highlight is cleared and the new one drawn.
                    notifyDataSetChanged()

                    packagesList = ArrayList();

                    // The responses arrive in successMallSubCategory and successProductsResponse,
                    // which replace the subcategory and product adapters.
                    presenter.getSubCategoryList(selectedCategory);
                    productsPresenter.getProductByCategory(selectedCategory, "", "0");
                }
            })
        }

        /**
         * The child views are looked up once when the holder is created and then reused on every
         * bind.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblCountryName: TextView = view.findViewById(R.id.lblCountryName)
            var viewLine: View = view.findViewById(R.id.viewLine)
        }
    }

    /**
     * Shows the subcategories of the selected root category as image tiles; tapping one opens
     * ProductsActivity for that subcategory.
     */
    inner class SubCategoryListAdapter(val context: Context, private val AdapterList: List<SubCategoryData>) : RecyclerView.Adapter<SubCategoryListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.category_item_cell, parent, false)
            return ViewHolder(layout)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position];
            try {
                // A failed image load is only logged, so the tile still shows its name.
                context.LoadImage(data.thumb_url, holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
            }
            holder.lblServiceName.text = Constant.strignToFirstLetterCapital(data.name)

            holder.itemView.setOnClickListener(View.OnClickListener {
                // The extras hold the root category id as selectedCategory was at click time, the
                // subcategory id and name, and FLAG set to false.
                val map = HashMap<String, Any>();
                map.put("FLAG", false);
                map.put("ROOT_CATEGORY", selectedCategory);
                map.put("SUB_CATEGORY", data.id);
                map.put("SUB_CATEGORY_NAME", data.name);
                (context as Activity).NewIntentWithData(ProductsActivity::class.java, map, false, false)
            })

        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.findViewById(R.id.lblServiceName)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)
        }
    }

    /**
     * Shows packages as image tiles; it is the product grid's first adapter until a product
     * callback replaces it.
     */
    inner class PackagesAdapter(val context: Context, private val AdapterList: List<PackagesResponse>) : RecyclerView.Adapter<PackagesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.category_item_cell, parent, false)
            return ViewHolder(layout)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // Loads the package's first image; an empty image list throws here, and the
                // exception is logged so the bind can finish.
                context.LoadImage(AdapterList[position].image[0], holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
            }
            holder.lblServiceName.text = Constant.strignToFirstLetterCapital(AdapterList[position].name)

            // A tap turns the package at this position in packagesList into JSON with Gson and
            // opens PackageDetails with it.
            holder.itemView.setOnClickListener(View.OnClickListener {
                (context as Activity).NewIntentWithData(PackageDetails::class.java, Gson().toJson(packagesList[position]).toString(), false)
            })

        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.findViewById(R.id.lblServiceName)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)
        }
    }

    /**
     * Shows each product's name, its unit and the sale price of its first variant; a tap opens
     * ProductDetailsNewActivity.
     */
    inner class ProductAdapter(val context: Context, val AdapterList: ArrayList<ProductsResponse>) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_package_service_product_cell, parent, false)
            return ViewHolder(layout)
        }

        /**
         * Appends only the items that are not already in AdapterList, compared with contains and
         * so by equals, then redraws all rows; for example, adding [a, b] to [a] gives [a, b].
         */
        fun AddAdapterList(list: ArrayList<ProductsResponse>) {
            for (data in list) {
                if (!AdapterList.contains(data)) {
                    AdapterList.add(data)
                }
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Any missing first variant or image (null or an empty list) is logged, and the image
            // view is cleared.
            try {
                context.LoadImage(AdapterList[position].variant.get(0).image.get(0), holder.imgProductImage)
            } catch (e: java.lang.Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList[position].product_name
            holder.lblServiceCode.text = AdapterList[position].unit_name
            // The price text stays empty unless the product has a non-empty variant list whose
            // first entry is non-null.
            var getSalePrice = ""
            if (AdapterList[position].variant != null && !AdapterList[position].variant.isEmpty()) {
                if (AdapterList[position].variant.get(0) != null) {
                    AdapterList[position].variant.get(0).sale_price
                    getSalePrice = AdapterList[position].variant.get(0).sale_price.toString()
                }
            }
            // For example, a first variant whose sale_price prints as 25.0 shows the currency
            // symbol, a space and 25.0; with no variant, only the symbol and the space are shown.
            holder.lblServicePrice.text = context.getCurrencySymbol() + " " + getSalePrice;
            // The product is passed on as a Gson JSON string under Product, with IsPackage set to
            // false.
            holder.itemView.setOnClickListener(View.OnClickListener {
                val map = HashMap<String, Any>();
                map.put("IsPackage", false);
                map.put("Product", Gson().toJson(AdapterList[position]).toString());
                (context as Activity).NewIntentWithData(ProductDetailsNewActivity::class.java, map, false, false);
            })

        }

        /**
         * All four child views are found once here, so onBindViewHolder only sets their content.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.findViewById(R.id.lblServiceName)
            var lblServiceCode: TextView = view.findViewById(R.id.lblServiceCode)
            var lblServicePrice: TextView = view.findViewById(R.id.lblServicePrice)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)

        }
    }
}
