/*
 * Shows a cart of packages and services. It loads the cart from the server through CartPresenter,
 * copies it into the local DBHelper cart table, and lists it in a RecyclerView where each row can
 * be selected, have its quantity changed, or be removed. Quantity changes and removals are written
 * to the local table first and set MainActivity.isUpdateCart. A later refresh or row tap posts the
 * local lists to the server, and a successful post triggers a new fetch. Selected rows drive the
 * totals and are sent as JSON to ConfirmTransaction when an order is placed, while the shared qty
 * field carries a row's quantity into the next detail screen opened.
 */
package com.garlador.mall.fragments.cart

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.ConfirmTransaction
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.PackageDetails
import com.garlador.mall.activities.ServiceDetails
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.product.ProductDetailsNewActivity
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.services.Desc_images
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.presenter.CartDetailsPresenter
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.utils.PACKAGES_SERVICES_MODE
import com.garlador.mall.utils.PACKAGES_TAG
import com.garlador.mall.utils.PACKAGES_TYPE
import com.garlador.mall.utils.PRODUCTS_TAG
import com.garlador.mall.utils.PRODUCTS_TYPE
import com.garlador.mall.utils.SERVICES_TAG
import com.garlador.mall.utils.SERVICES_TYPE
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getIMEI
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.views.CartDetailsView
import com.garlador.mall.views.cart.CartView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_package_service_cart.*
import kotlinx.android.synthetic.main.item_cart_cell.view.*

open class FragmentPackageServiceCart : Fragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    CartView, CartDetailsView {

    // Created in FirstLoad and used both to fetch the cart list and to post the local cart lists
    // back to the server.
    lateinit var presenter: CartPresenter
    lateinit var cartDetailsPresenter: CartDetailsPresenter
    // Stays null until a non-empty server list arrives. While it is null, tapping place order does
    // nothing, and error leaves the adapter unset.
    var cartListAdapter: CartListAdapter? = null
    lateinit var dbHelper: DBHelper
    // Quantity of the most recently tapped row, read when a detail screen is opened. Every
    // navigation path that reads it sets it back to 1 afterward.
    var qty = 1
    // Makes the first onRefresh fetch the server cart directly. Every later refresh uploads the
    // local cart before fetching.
    var isFirstTime = true
    // Both lists are reassigned to new empty lists each time a row tap builds a detail-screen
    // skeleton.
    lateinit var descImage: List<Desc_images>
    lateinit var images: List<String>
    // Order flags rebuilt on each place-order tap. Each holds its type word when at least one
    // selected row has that type, and an empty string otherwise.
    var checkPackage = ""
    var checkService = ""
    var checkProduct = ""
    // FragmentProductCart is this screen over the product cart table and the server's product cart.
    open val isProduct = false
    // Sent with every getCartDetailList call. The isProduct flag separately chooses the local
    // table for DB reads and writes and the product-or-package flags of the order.
    open val cartMode = PACKAGES_SERVICES_MODE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_package_service_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirstLoad()
    }

    // Order matters here. dbHelper and both presenters must exist before onRefresh runs, because
    // the first refresh calls presenter and later ones read dbHelper. Only swipeRefreshLayout's
    // pull gesture triggers a refresh, because refreshing is turned off on smartRefresh, which is
    // only hidden again by HideSwipeBottomLoading.
    fun FirstLoad() {
        dbHelper = DBHelper(context!!)
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)
        presenter = CartPresenter(context!!, this)
        cartDetailsPresenter = CartDetailsPresenter(context!!, this)
        onRefresh()
        btnPlaceOrder.setOnClickListener(this)
    }

    // Later refreshes read the local cart once with the flag false and once with true, then post
    // both lists. The post uses the login account when signed in and the device IMEI otherwise,
    // and successAddToCart then fetches the list again.
    override fun onRefresh() {
        if (isFirstTime) {
            isFirstTime = false
            presenter.getCartDetailList(cartMode)
        } else {
            val response =
                dbHelper.readAllPackageServiceCart(false)
            val packageList =
                dbHelper.readAllPackageServiceCart(true)
            try {
                // The context check skips the upload when the fragment has no context.
                if (context != null) if (context!!.getIsLoginSuccess())
                    presenter.postAddToCartWithLogin(
                        response,
                        packageList
                    ) else presenter.postAddToCartWithoutLogin(
                    response,
                    packageList, context!!.getIMEI()
                )
            } catch (e: Exception) {
            }
        }
    }

    // Only btnPlaceOrder is handled, so clicks from any other view fall through the when and do
    // nothing.
    override fun onClick(v: View?) {
        when (v!!.id) {
            // When not logged in, the user is sent to SignNewActivity and no order data is built.
            R.id.btnPlaceOrder -> if (context!!.getIsLoginSuccess()) {
                if (cartListAdapter != null) {
                    val list = cartListAdapter!!.adapterList
                    val selectedRows = ArrayList<CartListData>()
                    checkService = ""
                    checkProduct = ""
                    checkPackage = ""
                    // Selected rows go into the order list. The check flags are set only from the
                    // selected rows.
                    for (i in list.indices) {
                        if (list[i].isSelect) {
                            selectedRows.add(list[i])
                            if (list[i].type == SERVICES_TYPE) {
                                checkService = "Service"
                            } else if (list[i].type == PRODUCTS_TYPE) {
                                checkProduct = "Product"
                            } else if (list[i].type == PACKAGES_TYPE) {
                                checkPackage = "Package"
                            }
                        }
                    }
                    // For example, one selected service row and one selected package row give
                    // CHECk_SERVICE "Service", CHECk_PACKAGE "Package" and CHECk_PRODUCT an empty
                    // string. With nothing selected, only a toast is shown.
                    if (selectedRows.size > 0) {
                        val parameters = HashMap<String, Any>()
                        val result: String = Gson().toJson(selectedRows)
                        parameters["JSON_DATA"] = result
                        parameters["ADDRESS_ID"] = 0
                        // IS_PACKAGE_SERVICE and IS_PRODUCT are always opposite, and both are
                        // derived from isProduct.
                        parameters["IS_PACKAGE_SERVICE"] = !isProduct
                        parameters["IS_PRODUCT"] = isProduct
                        parameters["CHECk_FROM_BUY"] = if (isProduct) "Product" else "PackageService"
                        parameters["CHECk_PACKAGE"] = checkPackage
                        parameters["CHECk_SERVICE"] = checkService
                        parameters["CHECk_PRODUCT"] = checkProduct
                        NewIntentWithData(
                            context as Activity,
                            ConfirmTransaction::class.java,
                            parameters,
                            false,
                            false
                        )
                    } else (context as Activity).ToastMessage(getString(R.string.please_select_any_product))
                }
            } else {
                (context as Activity).NewIntentWithAnimation(
                    SignNewActivity::class.java,
                    true, false
                )
            }
        }
    }

    // Inner class so row handlers can reach dbHelper, presenter, qty and the totals of the
    // fragment. adapterList is the same list that is handed to getTotalAmount, so edits made in a
    // row feed the totals directly.
    inner class CartListAdapter(var adapterList: ArrayList<CartListData>) :
        RecyclerView.Adapter<CartListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.item_cart_cell,
                    viewGroup, false
                )
            )
        }

        override fun getItemCount() = adapterList.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblItemName: TextView = view.lblItemName
            var tvQty: TextView = view.tvQty
            var lblPrice: TextView = view.lblPrice
            var img: SquareImageView = view.img

            var addQty: LinearLayout = view.addQty
            var imgRemove: SquareImageView = view.imgRemove
            var imgAdd: SquareImageView = view.imgAdd
            var imgRemoveItem: SquareImageView = view.imgRemoveItem
            var lblSubTotal: TextView = view.lblSubTotal
            var tvType: TextView = view.tvType
            var imgSelector: ImageView = view.imgSelector
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {

            val dataAdapter = adapterList[i]

            viewHolder.lblItemName.text = dataAdapter.title
            viewHolder.tvQty.text = dataAdapter.qty.toString()
            viewHolder.lblPrice.text =
                "${context!!.getCurrencySymbol()} ${dataAdapter.price}"

            // Subtotal is recomputed on every bind, so it always follows the current quantity. For
            // example, price 25.0 with qty 3 shows 75.0.
            dataAdapter.sub_total = dataAdapter.price * dataAdapter.qty
            viewHolder.lblSubTotal.text =
                "${context!!.getCurrencySymbol()} ${dataAdapter.sub_total}"

            // Padding differs between the two states: 10 on each side for the check icon and 20
            // for the empty circle.
            if (dataAdapter.isSelect) {
                viewHolder.imgSelector.setImageResource(R.drawable.ic_check_success)
                viewHolder.imgSelector.setPadding(10, 10, 10, 10)
            } else {
                viewHolder.imgSelector.setImageResource(R.drawable.circle_social)
                viewHolder.imgSelector.setPadding(20, 20, 20, 20)
            }
            when {
                dataAdapter.type == SERVICES_TYPE -> {
                    viewHolder.tvType.text = SERVICES_TAG
                }
                dataAdapter.type == PRODUCTS_TYPE -> {
                    viewHolder.tvType.text = PRODUCTS_TAG
                }
                dataAdapter.type == PACKAGES_TYPE -> {
                    viewHolder.tvType.text = PACKAGES_TAG
                }
            }

            // With a null image the view keeps whatever a recycled row last loaded into it.
            if (dataAdapter.img != null) {
                context!!.LoadImage(dataAdapter.img, viewHolder.img)
            }

            // Selection changes only the in-memory row and the totals. It writes nothing to
            // dbHelper and does not set isUpdateCart.
            viewHolder.imgSelector.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dataAdapter.isSelect = !dataAdapter.isSelect
                    getTotalAmount(adapterList)
                    notifyDataSetChanged()
                }
            })

            viewHolder.addQty.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Each step writes the row to the local table and sets
                    // MainActivity.isUpdateCart, so the change is uploaded on the next row tap.
                    dataAdapter.qty += 1
                    dbHelper.updatePackageServiceCart(dataAdapter, isProduct)
                    getTotalAmount(adapterList)
                    notifyDataSetChanged()

                    MainActivity.isUpdateCart = true
                }
            })

            viewHolder.imgRemove.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This button never lowers quantity below 1; at 1 the tap does nothing, and
                    // removing a row is left to imgRemoveItem.
                    if (dataAdapter.qty > 1) {
                        dataAdapter.qty -= 1
                        dbHelper.updatePackageServiceCart(dataAdapter, isProduct)
                        getTotalAmount(adapterList)
                        notifyDataSetChanged()
                        MainActivity.isUpdateCart = true
                    }
                }
            })

            viewHolder.imgRemoveItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Position is read at click time rather than from the bound index, because
                    // earlier removals shift rows. NO_POSITION means the row is no longer laid
                    // out, so nothing is removed.
                    val pos = viewHolder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION) return
                    adapterList.removeAt(pos)
                    getTotalAmount(adapterList)
                    notifyDataSetChanged()
                    // The local row is deleted by the lnkmappingid captured when this row was
                    // bound, after the in-memory list and totals are already updated.
                    dbHelper.removeItemPackageServiceCart(dataAdapter.lnkmappingid.toString(), isProduct)
                    // Removing the last row switches the screen to the no-data view and hides the
                    // price panel.
                    if (adapterList.size == 0) {
                        isDataFound(false)
                    } else {
                        isDataFound(true)
                    }
                    MainActivity.isUpdateCart = true
                }
            })

            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Saved before any upload so the detail screen opens with the quantity shown
                    // on this row.
                    qty = dataAdapter.qty
                    // Sync pending local cart changes before opening the details screen
                    if (MainActivity.isUpdateCart) {
                        val response =
                            dbHelper.readAllPackageServiceCart(false)
                        val packageList =
                            dbHelper.readAllPackageServiceCart(true)
                        if (context!!.getIsLoginSuccess())
                            presenter.postAddToCartWithLogin(
                                response,
                                packageList
                            ) else presenter.postAddToCartWithoutLogin(
                            response,
                            packageList, context!!.getIMEI()
                        )
                        // Cleared right after the post, so later taps do not upload again until
                        // another edit sets the flag.
                        MainActivity.isUpdateCart = false
                    }
                    when {
                        // Each branch builds a ServicesResponse skeleton carrying only the row's
                        // id, with zeroed or empty remaining fields, and hands it to the detail
                        // screen.
                        dataAdapter.type == PACKAGES_TYPE -> // if Package
                        {

                            // Package quantity goes through the static PackageDetails.qty rather
                            // than the intent data.
                            PackageDetails.qty = qty

                            descImage = ArrayList()
                            images = ArrayList()
                            val response =
                                ServicesResponse(
                                    0,
                                    "",
                                    descImage,
                                    dataAdapter.lnkmappingid,
                                    images,
                                    "",
                                    "",
                                    "",
                                    0.0,
                                    "",
                                    0, false
                                )

                            NewIntentWithData(
                                context as Activity,
                                PackageDetails::class.java,
                                Gson().toJson(response).toString(),
                                false
                            )
                            qty = 1

                        }
                        dataAdapter.type == SERVICES_TYPE -> // if Service
                        {

                            descImage = ArrayList()
                            images = ArrayList()

                            val parameters = HashMap<String, Any>()
                            parameters["IsPackage"] = false

                            val response =
                                ServicesResponse(
                                    0,
                                    "",
                                    descImage,
                                    dataAdapter.lnkmappingid,
                                    images,
                                    "",
                                    "",
                                    "",
                                    0.0,
                                    "",
                                    0
                                    , false
                                )

                            parameters["Service"] = Gson().toJson(response).toString()
                            parameters["QTY"] = qty

                            NewIntentWithData(
                                context as Activity,
                                ServiceDetails::class.java,
                                parameters,
                                false,
                                false
                            )
                            qty = 1

                        }
                        // Product rows use product_id as the id, whereas package and service rows
                        // use lnkmappingid.
                        dataAdapter.type == PRODUCTS_TYPE -> // if Product
                        {

                            descImage = ArrayList()
                            images = ArrayList()

                            val parameters = HashMap<String, Any>()
                            parameters["IsPackage"] = false

                            val response =
                                ServicesResponse(
                                    0,
                                    "",
                                    descImage,
                                    dataAdapter.product_id,
                                    images,
                                    "",
                                    "",
                                    "",
                                    0.0,
                                    "",
                                    0
                                    , false
                                )

                            parameters["Product"] = Gson().toJson(response).toString()
                            parameters["QTY"] = qty

                            NewIntentWithData(
                                context as Activity,
                                ProductDetailsNewActivity::class.java,
                                parameters,
                                false,
                                false
                            )
                            qty = 1

                        }
                    }
                }
            })
        }
    }

    // Replaces the local table with the server list, then builds the adapter from what the table
    // returns rather than from data itself. The table work happens before the view check, so the
    // table is refreshed even when the view is gone.
    override fun successCartList(data: List<CartListData>) {

        dbHelper.clearAllCartItem(isProduct)

        if (data.isNotEmpty()) {
            // The pending-upload flag is cleared only when the server returned rows; an empty
            // result leaves it as it was.
            MainActivity.isUpdateCart = false
            for (i in data.indices) {
                dbHelper.insertPackageServiceCart(data[i], isProduct)
            }
            val response =
                dbHelper.readAllPackageServiceCart(isProduct)
            if (view == null) return
            context!!.setLinearLayoutManager(
                recyclerView,
                0
            )
            // Totals are computed on the new list before it is attached, so the price panel
            // matches the first drawn rows.
            getTotalAmount(response)
            cartListAdapter =
                CartListAdapter(
                    response
                )
            recyclerView.adapter = cartListAdapter
            isDataFound(true)
        } else {
            if (view == null) return
            isDataFound(false)
        }


        // Reached only when the view exists, because both early returns above skip hiding the
        // loaders.
        context!!.HideSwipeBottomLoading(
            swipeRefreshLayout,
            smartRefresh
        )
    }



    // A successful upload is followed by a fresh fetch, which goes back through successCartList
    // and replaces the local table.
    override fun successAddToCart(data: String) {
        presenter.getCartDetailList(cartMode)
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
    }

    // Opens the product screen with the fetched data and the qty saved by the last row tap, then
    // resets qty to 1.
    override fun successProductDetails(data: ProductsResponse) {

        val parameters = HashMap<String, Any>()
        parameters["IsPackage"] = false
        parameters["Product"] = Gson().toJson(data).toString()
        parameters["QTY"] = qty

        NewIntentWithData(
            context as Activity,
            ProductDetailsNewActivity::class.java,
            parameters,
            false,
            false
        )
        qty = 1
    }

    // Same pattern as successProductDetails, passing the quantity as QTY to ServiceDetails.
    override fun successServicesDetails(data: ServicesResponse) {

        val parameters = HashMap<String, Any>()
        parameters["IsPackage"] = false
        parameters["Service"] = Gson().toJson(data).toString()
        parameters["QTY"] = qty

        NewIntentWithData(
            context as Activity,
            ServiceDetails::class.java,
            parameters,
            false,
            false
        )
        qty = 1
    }

    // Package quantity is set on the static PackageDetails.qty before the screen opens, as in the
    // row-click path.
    override fun successPackagesDetails(data: PackagesResponse) {

        PackageDetails.qty = qty

        NewIntentWithData(
            context as Activity,
            PackageDetails::class.java,
            Gson().toJson(data).toString(),
            false
        )
        qty = 1
    }

    // Returns early when the view is gone, so neither the loaders nor the list are touched.
    override fun error(e: Throwable) {
        if (view == null) return
        context!!.HideSwipeBottomLoading(
            swipeRefreshLayout,
            smartRefresh
        )
        context!!.onError(e as ANError)

        // An existing list is swapped for an empty adapter; if no adapter was ever set, none is
        // created.
        if (cartListAdapter != null) {
            cartListAdapter =
                CartListAdapter(
                    ArrayList()
                )
            recyclerView.adapter = cartListAdapter
        }
        isDataFound(false)
    }

    // Toggles the no-data view against the list and the price panel together, so the price panel
    // is never shown without the list.
    fun isDataFound(isDataFound: Boolean) {

        if (isDataFound) {
            divNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            llPrice.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            llPrice.visibility = View.GONE
        }
    }

    // For example, a selected service at 10.0 × 2, a selected package at 15.0 × 1 and a selected
    // product at 5.0 × 3 give service 20.0, package 15.0 and total 15.0 + 20.0 + 15.0 = 50.0.
    // Unselected rows keep their old subtotal, and it is left out of every amount.
    fun getTotalAmount(response: ArrayList<CartListData>) {

        var serviceAmount = 0.0
        var packageAmount = 0.0
        var totalAmount = 0.0

        // Only selected rows are added. Service and package rows count toward their own amounts
        // and the total; a selected product row (the product cart's) counts toward the total only.
        for (i in response.indices) {
            if (response[i].isSelect) {
                response[i].sub_total = response[i].price * response[i].qty

                if (response[i].type == SERVICES_TYPE) {
                    serviceAmount += response[i].sub_total
                } else if (response[i].type == PACKAGES_TYPE) {
                    packageAmount += response[i].sub_total
                } else totalAmount += response[i].sub_total
            }
        }

        totalAmount += serviceAmount + packageAmount

        // The service and package labels get the currency symbol and a space prepended.
        val mCurrency = context!!.getCurrencySymbol() + " "

        tvServiceAmount.text = mCurrency + serviceAmount.toString()
        tvPackageAmount.text = mCurrency + packageAmount.toString()

        tvTotalAmount.text = "${context!!.getCurrencySymbol()} $totalAmount"


    }


    companion object {
        @JvmStatic
        fun newInstance(): FragmentPackageServiceCart {
            // Arguments are set to an empty Bundle, so onCreate finds a non-null but empty bundle.
            return FragmentPackageServiceCart().apply {
                arguments = Bundle().apply {}
            }
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun successTopic(data: String) {

    }

}
