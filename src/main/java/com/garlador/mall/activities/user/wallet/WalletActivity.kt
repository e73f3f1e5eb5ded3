/*
 * Shows the customer's wallet: on creation it asks WalletPresenter for the wallet, and the
 * presenter answers through the WalletView callbacks showProgress, hideProgress, successWalletList
 * or error. successWalletList writes the balance and expiry date, then fills up to three lists
 * (packages, services and products), each with its own RecyclerView adapter. Package cells nest a
 * ListView of the package's services. Product cells nest a ListView of variants, and each variant
 * nests a ListView of attribute pairs. All adapters are inner classes so they can reach the
 * activity's context, getString and the currency symbol.
 */
package com.garlador.mall.activities.user.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.customer.PackageDetailData
import com.garlador.mall.model.customer.PackageServiceListData
import com.garlador.mall.model.customer.ServiceDetailData
import com.garlador.mall.model.customer.WalletResponse
import com.garlador.mall.presenter.user.wallet.WalletPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.wallet.WalletView
import unnamed.ProductDetailData
import unnamed.VarientAttributeData
import unnamed.VarientsData

class WalletActivity : AppCompatActivity(), View.OnClickListener, WalletView {
    /**
     * Set to the activity itself in onCreate. showProgress, hideProgress and the nested adapters
     * read it, so it must be assigned before FirstLoad starts the request.
     */
    lateinit var context: Context
    /**
     * Each adapter is null until successWalletList receives a non-empty list for its section, and
     * a new one replaces it on every later response.
     */
    private var packageDetailsAdapter: PackageDetailAdapter? = null
    private var serviceDetailsAdapter: ServiceDetailsAdapter? = null
    private var productDetailsAdapter: ProductDetailsAdapter? = null
    /**
     * Built in FirstLoad with this activity as both its context and its view. Being lateinit, any
     * use before FirstLoad throws.
     */
    lateinit var presenter: WalletPresenter
    /**
     * These hold the sections of the most recent WalletResponse and are replaced on every
     * successful load.
     */
    private var packageDetailList: List<PackageDetailData>? = null
    private var serviceDetailList: List<ServiceDetailData>? = null
    private var productDetailList: List<ProductDetailData>? = null
    /**
     * Order matters here: the layout must be inflated before any findViewById, and context must be
     * set before FirstLoad, because the presenter may call showProgress at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        this.context = this
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // The !! holds because setSupportActionBar was called with the toolbar on the line above.
        supportActionBar!!.title = getString(R.string.wallet)
        FirstLoad()
    }

    /**
     * Shows the back icon, hides the menu icon, creates the presenter and starts the wallet
     * request. The click listener is attached after the request starts, but it only reacts to
     * taps, so the order does not change the result.
     */
    private fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        presenter = WalletPresenter(this, this)
        presenter.getWallet("0")
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * Only imgBack is registered with this listener, so any other id falls through the when and
     * does nothing.
     */
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    /**
     * The toolbar back icon and the system back key both end here, so each exit runs
     * NextPreviousAnimation after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    /**
     * A section whose list is empty is never made visible here, so it keeps whatever visibility it
     * already had. For example, with 0 packages, 2 services and 1 product, divNoData is hidden,
     * llService, llProduct and scrollView are shown, and llPackages is left untouched.
     */
    override fun successWalletList(data: WalletResponse) {
        findViewById<TextView>(R.id.tvAmount).text =
            getCurrencySymbol(this) + " " + data.wallet_amount
        findViewById<TextView>(R.id.tvExpDate).text = getString(R.string.exp_date) + " " + data.expiry_date
        packageDetailList = ArrayList()
        serviceDetailList = ArrayList()
        productDetailList = ArrayList()
        // The three lists take the response's references directly. The !! checks below require the
        // response to carry all three lists, or they throw NullPointerException.
        packageDetailList = data.package_detail
        serviceDetailList = data.service_detail
        productDetailList = data.product_detail


        // The no-data panel shows only when all three sections are empty. For example, 0 packages,
        // 0 services and 1 product leaves it GONE.
        if (packageDetailList!!.isEmpty()&&serviceDetailList!!.isEmpty()&&productDetailList!!.isEmpty()) {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
        }

        if (packageDetailList!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llPackages).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            // The layout manager is attached before the adapter, so the list can lay out its items
            // as soon as the adapter is set.
            setLinearLayoutManager(this, findViewById(R.id.packagesRecyclerView), 0)
            packageDetailsAdapter = PackageDetailAdapter(packageDetailList!!)
            findViewById<RecyclerView>(R.id.packagesRecyclerView).adapter = packageDetailsAdapter
        }


        if (serviceDetailList!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llService).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
          setLinearLayoutManager(this, findViewById(R.id.servicesRecyclerView), 0)
            serviceDetailsAdapter = ServiceDetailsAdapter(serviceDetailList!!)
            findViewById<RecyclerView>(R.id.servicesRecyclerView).adapter = serviceDetailsAdapter
        }


        if (productDetailList!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llProduct).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            setLinearLayoutManager(this, findViewById(R.id.productsRecyclerView), 0)
           productDetailsAdapter = ProductDetailsAdapter(productDetailList!!)
           findViewById<RecyclerView>(R.id.productsRecyclerView).adapter = productDetailsAdapter
        }

    }

    /**
     * Errors from the presenter are cast to ANError before they go to onError, so a Throwable of
     * any other type raises ClassCastException here.
     */
    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    /**
     * Binds each package to item_wallet_package_cell. ServiceDetailsAdapter uses the same layout,
     * which is why this adapter hides tvQty and uses llService for the package's nested service
     * list.
     */
    inner class PackageDetailAdapter(var adapterList : List<PackageDetailData>) :
        RecyclerView.Adapter<PackageDetailAdapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblName: TextView = view.findViewById(R.id.lblName)
            var lblCode: TextView = view.findViewById(R.id.lblCode)
            var lblPrice: TextView = view.findViewById(R.id.lblPrice)
            var lblExpDate: TextView = view.findViewById(R.id.lblExpDate)
            var imgIcon: SquareImageView = view.findViewById(R.id.imgIcon)
            var llService: LinearLayout = view.findViewById(R.id.llService)
            /**
             * Each bind calls setExpanded(true) before it sets an adapter, so the nested list
             * measures every row and shows at full height inside the scrolling parent.
             */
            var listServices: ExpandableHeightListView = view.findViewById(R.id.listServices)
            var tvQty:TextView=view.findViewById(R.id.tvQty)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageDetailAdapter.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_package_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: PackageDetailAdapter.ViewHolder, position: Int) {
            // The quantity field in the shared cell is used only by service rows, so package rows
            // hide it on every bind.
            holder.tvQty.visibility=View.GONE
            val data = adapterList[position]
            holder.lblExpDate.text =getString(R.string.exp_date)+" " + data.expiry_date
            holder.lblCode.text = data.code
            holder.lblName.text = data.name
            // The package price is a String and is trimmed before the currency symbol is put in
            // front of it.
            holder.lblPrice.text = getCurrencySymbol(this@WalletActivity.context) + " " + data.price.trim()
            holder.imgIcon.setImageResource(R.mipmap.ic_package)
            // A null or empty service list hides the nested block. Otherwise a fresh
            // PackageServiceListViewAdapter is built on every bind. Both branches set visibility,
            // so a recycled holder never keeps the previous row's state.
            if (data?.package_service_list == null||data?.package_service_list!!.isEmpty()) {
                holder.llService.visibility = View.GONE
            } else {
                holder.llService.visibility = View.VISIBLE
                holder.listServices.setExpanded(true)
                var adapter = PackageServiceListViewAdapter(data.package_service_list!!)
                holder.listServices.adapter = adapter
            }

            holder.itemView.setOnClickListener {

            }
        }
    }

    /**
     * Gives one row per service in a package, showing the name and the remaining quantity. Item
     * ids are just row positions.
     */
    inner class PackageServiceListViewAdapter(internal var allPackageService: List<PackageServiceListData>) : BaseAdapter() {
        override fun getCount(): Int {
            return allPackageService!!.size
        }

        override fun getItem(position: Int): Any {
            return allPackageService.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The row that ListView passes in is reused, and a new one is inflated only when none
            // is given. Both text fields are overwritten on every call, so reused rows show no
            // stale data.
            var row = convertView
            if (row == null) {
                row = LayoutInflater.from(this@WalletActivity.context).inflate(R.layout.item_wallet_package_service_cell, parent, false)
            }
            val lblName = row!!.findViewById<TextView>(R.id.lblName)
            val tvQty = row.findViewById<TextView>(R.id.tvQty)

            lblName.text = allPackageService.get(position).name
            tvQty.text = allPackageService.get(position).remain_qty.toString()

            return row
        }
    }
    /**
     * Binds each product's name and code with a fixed product icon, then lists its variants in a
     * nested ListView.
     */
    inner class ProductDetailsAdapter(var adapterList : List<ProductDetailData>) :
        RecyclerView.Adapter<ProductDetailsAdapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvName: TextView = view.findViewById(R.id.tvName)
            var tvCode: TextView = view.findViewById(R.id.tvCode)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)
            var listServices: ExpandableHeightListView = view.findViewById(R.id.listServices)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductDetailsAdapter.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_product_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ProductDetailsAdapter.ViewHolder, position: Int) {
            val data = adapterList[position]


            holder.tvName.text = data.name
            holder.tvCode.text = data.code.toString()
            holder.imgProductImage.setImageResource(R.mipmap.ic_product)



            // Copies the variants into a new list. data.varients must be non-null, or the !!
            // throws. Three variants give a nested list of three rows. Unlike the package cell, an
            // empty variant list is not hidden: it leaves an empty nested list.
            var varient: MutableList<VarientsData> = ArrayList()


            for (j in 0 until data?.varients!!.size) {
                varient.add(data!!.varients!![j])
            }

            var adapter = ProductListViewAdapter(varient)
            holder.listServices.setExpanded(true)
            holder.listServices.adapter = adapter


            holder.itemView.setOnClickListener {

            }
        }
    }
    /**
     * Gives one row per product variant, showing its expiry date, sale price with the currency
     * symbol and remaining quantity, plus an optional nested list of attributes.
     */
    inner class ProductListViewAdapter(internal var productVarients: List<VarientsData>) : BaseAdapter() {
        override fun getCount(): Int {
            return productVarients!!.size
        }

        override fun getItem(position: Int): Any {
            return productVarients.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            if (row == null) {
                row = LayoutInflater.from(this@WalletActivity.context).inflate(R.layout.item_prodcut_child_cell, parent, false)
            }
            val tvExpDate = row!!.findViewById<View>(R.id.tvExpDate) as TextView
            val tvQty = row.findViewById<View>(R.id.tvQty) as TextView
            val tvSalePrice = row.findViewById<View>(R.id.tvSalePrice) as TextView
            // The expiry field is forced visible on every call, whatever state the reused row was
            // in.
            tvExpDate.visibility = View.VISIBLE
            tvExpDate.text = getString(R.string.exp_date)+" " + productVarients.get(position).expiry_date
            tvSalePrice.text = getCurrencySymbol(this@WalletActivity) + " " + productVarients.get(position).sale_price.toString()
            tvQty.text = productVarients.get(position).remain_qty.toString()
            val productList = row.findViewById<View>(R.id.productList) as ExpandableHeightListView
            // A null and an empty attribute list both hide the nested list. Every branch sets
            // visibility, so a reused row cannot keep a list that belonged to another variant.
            if (productVarients.get(position).varient_attribute != null) {
                if (productVarients.get(position)!!.varient_attribute!!.isNotEmpty()) {
                    productList.visibility = View.VISIBLE
                    productList.setExpanded(true)
                    val adapter = AttributeListViewAdapter(productVarients[position].varient_attribute!!)
                    productList.adapter = adapter
                } else {
                    productList.visibility = View.GONE
                }
            } else {
                productList.visibility = View.GONE
            }

            return row
        }
    }
    /**
     * Shows each variant attribute as its name and value joined by one space. For example,
     * attribute "Size" with value "M" is shown as "Size M".
     */
    inner class AttributeListViewAdapter(internal var productVarientAttributes: List<VarientAttributeData>) :
        BaseAdapter() {
        override fun getCount(): Int {
            return productVarientAttributes.size
        }

        override fun getItem(position: Int): Any {
            return productVarientAttributes.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            if (row == null) {
                row = LayoutInflater.from(this@WalletActivity.context).inflate(R.layout.list_item_artist, parent, false)
            }
            val attributeText = row!!.findViewById<View>(R.id.list_item_artist_name) as TextView
            attributeText.text = productVarientAttributes.get(position).attribute+" " + productVarientAttributes.get(position).attribute_value
            return row
        }
    }
    /**
     * Uses the same cell layout as packages, but it always hides the nested service block, shows
     * the remaining quantity and uses the services icon.
     */
    inner class ServiceDetailsAdapter(var adapterList : List<ServiceDetailData>) :
        RecyclerView.Adapter<ServiceDetailsAdapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblName: TextView = view.findViewById(R.id.lblName)
            var lblCode: TextView = view.findViewById(R.id.lblCode)
            var lblPrice: TextView = view.findViewById(R.id.lblPrice)
            var lblExpDate: TextView = view.findViewById(R.id.lblExpDate)
            var imgIcon: SquareImageView = view.findViewById(R.id.imgIcon)
            var llService: LinearLayout = view.findViewById(R.id.llService)
            var listServices: ExpandableHeightListView = view.findViewById(R.id.listServices)
            var tvQty:TextView=view.findViewById(R.id.tvQty)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceDetailsAdapter.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_package_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return adapterList!!.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ServiceDetailsAdapter.ViewHolder, position: Int) {
            // Both visibilities are set on every bind, so the shared layout always shows the
            // service form of the cell.
            holder.llService.visibility = View.GONE
            holder.tvQty.visibility=View.VISIBLE
            val data = adapterList[position]
            holder.lblExpDate.text = getString(R.string.exp_date)+" " +data.expiry_date
            holder.lblCode.text = data.code
            holder.lblName.text = data.name
            // The service price goes through toString and, unlike the package price, is not
            // trimmed.
            holder.lblPrice.text = getCurrencySymbol(this@WalletActivity.context)  + " " + data.price.toString()
            holder.tvQty.text=data.remain_qty.toString()
            holder.imgIcon.setImageResource(R.mipmap.ic_services)

            holder.itemView.setOnClickListener {

            }
        }
    }

}
