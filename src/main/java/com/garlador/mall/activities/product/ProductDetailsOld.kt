/*
 * Shows one product's details and lets the user pick a variant, set a quantity, and then either
 * save it to the local cart database or go on to place an order. initComponent reads the launch
 * HashMap and asks ProductDetailsPresenter for fresh details. successProductDetails then replaces
 * productsResponse and runs firstLoad, which creates dbHelper and the CartPresenter, picks the
 * starting variant and fills every view. The chosen variant lives only as the is_selected flag on
 * the Variant objects: VariantAdapter changes it, and addToCart and placeOrderScreen read it back.
 * The quantity sits in the shared companion Qty, and the cart buttons rely on firstLoad having
 * already run.
 */
package com.garlador.mall.activities.product

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.ConfirmTransaction
import com.garlador.mall.activities.SelectStoreActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.mall.NtiMallActivity
import com.garlador.mall.activities.user.address.AddAddressActivity
import com.garlador.mall.controller.html_with_image.URLImageParser
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.products.DescImages
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.products.Variant
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.presenter.product.ConfirmTransactionPresenter
import com.garlador.mall.presenter.product.ProductDetailsPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.PLACE_ADDRESS_CODE
import com.garlador.mall.utils.PLACE_ADDRESS_EMPTY
import com.garlador.mall.utils.PRODUCTS_TYPE
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.LoadImageProDetails
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.getIMEI
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getDefaultAddress
import com.garlador.mall.utils.setDefaultAddress
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResultWithDataKeyValue
import com.garlador.mall.views.cart.CartView
import com.garlador.mall.views.product.ConfirmTransactionView
import com.garlador.mall.views.product.ProductDetailsView
import kotlinx.android.synthetic.main.product_details_old.*

class ProductDetailsOld : AppCompatActivity(), View.OnClickListener, CartView,
        ProductDetailsView, ConfirmTransactionView {
    lateinit var presenterProductDetails: ProductDetailsPresenter
    lateinit var presenter: CartPresenter
    var context: Context? = null
    lateinit var dbHelper: DBHelper
    private  var firebaseAnalytics: FirebaseAnalytics?=null
    // When true, the product is treated as a package: the cart, temp and quantity views are
    // hidden, no price is shown, and variants never get the selected border.
    var IsPackage: Boolean = false
    lateinit var hashMap: HashMap<String, Any>
    lateinit var productsResponse: ProductsResponse
    // Variant id the caller asked for through MAPPING_ID. A value of 0 means none was given, so
    // firstLoad starts on the first variant.
    var mappingId: Int = 0
    lateinit var variantList: List<Variant>
    lateinit var variantAdapter: VariantAdapter
    lateinit var presenterAddAddress: ConfirmTransactionPresenter
    var addressData: AddressData? = null
    // Order payload built by placeOrderScreen. It is kept in a field so onActivityResult can
    // forward the same data after an address has been added.
    var dataHashMap: HashMap<String, Any> = HashMap()
    var selectVariantPosition= 0;
    var shippingMethodDialog: Dialog? = null

    companion object {
        /**
         * Held in the companion object, so one value is shared by every instance of this screen.
         * firstLoad resets it to 1 and onDestroy sets it to 0.
         */
        var Qty = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_details_old)

        context = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.product_detail)
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Every branch except back goes through onTwiceClick before acting.
        when (v!!.id) {

            R.id.imgRemove -> {
                onTwiceClick(v)
                onClickRemove()
            }

            R.id.imgAdd -> {
                onTwiceClick(v)
                onClickAdd()
            }

            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.btnAddToCart -> {
                onTwiceClick(v)
                addToCart()

                // The carts are read after addToCart so the row just saved is included. Both the
                // false and the true carts are sent to the server.
                val localCart = dbHelper.readAllPackageServiceCart(false)
                val bookingCart = dbHelper.readAllPackageServiceCart(true)

                if (getIsLoginSuccess(this)) {
                    presenter.postAddToCartWithLogin(localCart, bookingCart)
                } else {

                    // Guests are identified to the server by getIMEI instead of an account.
                    presenter.postAddToCartWithoutLogin(localCart, bookingCart, getIMEI(this))

                }

            }
            R.id.btnPlaceOrder -> {
                onTwiceClick(v)
                // Takes the same path as the pick-up option in selectShippingMethod and goes
                // straight to store selection.
                placeOrderScreen(2)


            }
            R.id.divGoToCart -> {
                onTwiceClick(v)
                NewIntentWithAnimation(this, NtiMallActivity::class.java, true, false)
            }
        }
    }

    private fun initComponent() {
        divGoToCart.setOnClickListener(this)
        btnPlaceOrder.setOnClickListener(this)
        btnAddToCart.setOnClickListener(this)
        imgAdd.setOnClickListener(this)
        imgRemove.setOnClickListener(this)
        // Both presenters report back through this activity's view callbacks, such as
        // successProductDetails and successAddressList.
        presenterProductDetails = ProductDetailsPresenter(this, this)
        presenterAddAddress = ConfirmTransactionPresenter(this, this)
        // Details stay hidden until successProductDetails has filled them.
        mainViewDisplay(false)

        finessedAnalyticsInit()

        // The launch extra must hold IsPackage as a Boolean and Product as JSON text, and the cast
        // throws if IsPackage is missing. QTY and MAPPING_ID are optional and are parsed from
        // their string form.
        hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
        IsPackage = hashMap["IsPackage"] as Boolean
        val gson = Gson()
        productsResponse = gson.fromJson(hashMap["Product"].toString(), ProductsResponse::class.java)
        if (hashMap.containsKey("QTY")) {
            Qty = hashMap["QTY"].toString().toInt()
        }

        if (hashMap.containsKey("MAPPING_ID")) {

            mappingId = hashMap["MAPPING_ID"].toString().toInt()
        }
        // The product parsed from the intent only supplies the id here. The presenter's response
        // replaces it entirely.
        presenterProductDetails.getProductDetails(productsResponse.id.toString())

        // The address list is fetched only for a signed-in user, so successAddressList can cache a
        // default delivery address before an order is started.
        if (getIsLoginSuccess(context!!)) {
            callGetAddress()
        }

        // When offline, the empty message replaces the cart area at once, although the details
        // request above has already been made.
        if (isNetworkConnectionAvailable(context as Activity)) {
            divNoProduct.setVisibility(View.GONE)
            divCart.setVisibility(View.VISIBLE)
            divTemp.setVisibility(View.VISIBLE)
        } else {
            divNoProduct.setVisibility(View.VISIBLE)
            divCart.setVisibility(View.GONE)
            divTemp.setVisibility(View.GONE)

            tvEmptyMessage.text = getString(R.string.no_data_found)
        }
    }

    private fun finessedAnalyticsInit() {
        firebaseAnalytics = Firebase.analytics

    }
    private fun callGetAddress() {

        presenterAddAddress.getAddressList()
    }

    private fun firstLoad() {

        // These are created here rather than in initComponent, so the cart methods and
        // manageCartCount only work after details have arrived.
        dbHelper = DBHelper(context!!)
        presenter = CartPresenter(this, this)


        Qty = 1
        tvQty.text = Qty.toString()

        manageCartCount()

        // The package check runs again here because initComponent's network check may have made
        // these views visible.
        if (IsPackage) {
            divCart.visibility = View.GONE
            divTemp.visibility = View.GONE
            llQuantity.visibility = View.GONE

        } else {
            divCart.visibility = View.VISIBLE
            divTemp.visibility = View.VISIBLE
            llQuantity.visibility = View.VISIBLE

        }

        // Picks the variant whose id matches mappingId, otherwise the first one. Example:
        // mappingId 42 with variants of ids 40 and 42 selects the second. With no match, variant
        // stays null and falls back to index 0 below.
        var variant: Variant? = null
        variantList = arrayListOf()
        if (productsResponse.variant != null) {
            variantList = productsResponse.variant
            if (mappingId != 0) {
                for (i in variantList.indices) {
                    if (mappingId == variantList[i].id) {
                        variant = variantList[i]
                        break
                    }
                }
            } else {
                variant = variantList[0]
            }
        }
        if (variant == null) {
            variant = variantList[0]
        }

        //Load Image
        try {
            // Any failure while reading the image list is swallowed, so the rest of the screen
            // still loads, just without a picture.
            if (!(variant.image as List<*>).isEmpty()) {
                LoadImage(this, variant.image[0] as String, imgProductImage)
            }
        } catch (ex: Exception) {

        }
        lblProductTitle.text = productsResponse.product_name
        lblCode.text = variant.code
        //Load Short description
        if (!TextUtils.isEmpty(productsResponse.short_desc)) {
            lblProductSubTitle.visibility = View.VISIBLE
            // URLImageParser is passed as the image getter, so img tags inside the HTML are loaded
            // into this TextView.
            lblProductSubTitle.text = Html.fromHtml(productsResponse.short_desc, URLImageParser(lblProductSubTitle, this), null);
        } else {
            lblProductSubTitle.visibility = View.GONE
        }

        // Packages show no price. Otherwise the price is the selected variant's sale_price behind
        // the currency symbol.
        if (IsPackage) {
            lblDiscountPrice.visibility = View.GONE
        } else {

            lblDiscountPrice.text = getCurrencySymbol(this) + " " + variant.sale_price
        }

        //Load Description
        if (productsResponse.long_desc.length > 0) {
            lblProductDescription.visibility = View.VISIBLE
            lblProductDescription.text = Html.fromHtml(productsResponse.long_desc, URLImageParser(lblProductDescription, this), null);
        } else {
            lblProductDescription.visibility = View.GONE
        }

        // Marks the starting variant so VariantAdapter draws its border and so addToCart and
        // placeOrderScreen can find it.
        variant.is_selected=true

        //Variant List
        setLinearLayoutManager(this, listVariant, 1)
        variantAdapter = VariantAdapter(context!!, variantList)
        listVariant.adapter = variantAdapter
        // The images block is shown only for a non-null, non-empty list.
        if (productsResponse.descImages != null) {

            if (!productsResponse.descImages.isEmpty()) {
                llDescImages.visibility = View.VISIBLE
                setLinearLayoutManager(this, rvDescImage, 2)
                val adapter = DescImagesAdapter(context!!, productsResponse.descImages)
                rvDescImage.adapter = adapter

            } else {
                llDescImages.visibility = View.GONE
            }
        } else {
            llDescImages.visibility = View.GONE
        }

        //Display description view
        if (productsResponse.long_desc.length == 0) {

            // With no long description, the HTML block is shown only if there are description
            // images. isNullOrEmpty also covers a null list.
            if (productsResponse.descImages.isNullOrEmpty()) {
                divDescriptionHTML.visibility = View.GONE
            } else {
                divDescriptionHTML.visibility = View.VISIBLE
            }

        } else {
            divDescriptionHTML.visibility = View.VISIBLE
        }

        focusOnDescription()

    }

    private fun focusOnDescription() {
        // Posted so the scroll runs after layout, when divDescription.top holds its laid-out
        // position rather than 0.
        nestedScrollView.post(Runnable { nestedScrollView.scrollTo(0, divDescription.top) })
    }

    override fun showProgress() {

        ShowProgressDialog(this)
    }

    override fun hideProgress() {

        HideProgressDialog(this)
    }


    override fun successAddToCart(data: String) {

        ToastMessage(this@ProductDetailsOld, getString(R.string.success_add_cart))
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
        ToastMessage(this@ProductDetailsOld, getString(R.string.success_place_order))
    }

    override fun successProductDetails(data: ProductsResponse) {
        // The full response replaces the intent's copy before firstLoad reads variants,
        // descriptions and images from it.
        productsResponse=data
        firstLoad()

        mainViewDisplay(true)
    }

    override fun successTopic(data: String) {

    }


    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    override fun successCartList(data: List<CartListData>) {

    }

    override fun successShippingCharge(data: ShippingDiscountResponse) {

    }

    override fun successPaymentIntent(data: PaymentIntentResponse) {

    }

    // Lists the product's description images, each with a separator line below it except the last.
    inner class DescImagesAdapter(private var context: Context, private val AdapterList: List<DescImages>) : RecyclerView.Adapter<DescImagesAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgDesc: ImageView
            var line: View

            init {
                imgDesc = view.findViewById(R.id.imgDesc)
                line = view.findViewById(R.id.line)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_desc_images_cell, parent, false)

            return ViewHolder(view)
        }


        override fun getItemCount(): Int {
            return AdapterList.size
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            LoadImageProDetails(this@ProductDetailsOld, AdapterList[position].image, holder.imgDesc, false)

            // The else branch matters because recycled holders may still carry GONE from an
            // earlier last row.
            if (position == itemCount - 1) {
                holder.line.setVisibility(View.GONE)
            } else {
                holder.line.setVisibility(View.VISIBLE)

            }

        }
    }

    // Lists variants as bordered boxes of attribute/value rows. A tap makes that variant the only
    // selected one and updates the image, code and price shown above.
    inner class VariantAdapter(private var context: Context, private val AdapterList: List<Variant>) : RecyclerView.Adapter<VariantAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var divVariantBorder: LinearLayout
            var divVariant: LinearLayout

            init {
                divVariantBorder = view.findViewById(R.id.divVariantBorder)
                divVariant = view.findViewById(R.id.divVariant)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.variant_cell, parent, false)

            return ViewHolder(view)
        }


        override fun getItemCount(): Int {
            return AdapterList.size
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Package products always get the unselected border, even for the flagged variant.
            if (AdapterList[position].is_selected && !IsPackage) {
                holder.divVariantBorder.setBackgroundResource(R.drawable.variant_dotted_selected_bg)
            } else {
                holder.divVariantBorder.setBackgroundResource(R.drawable.variant_dotted_unselected_bg)
            }
            // Rows are rebuilt on every bind, so recycled holders never keep attribute views from
            // a previous variant.
            holder.divVariant.removeAllViews()
            var i = 0
            val n = AdapterList[position].attribute.size
            while (i < n) {
                val inflator = layoutInflater
                val view = inflator.inflate(R.layout.attribute_cell, null)
                val llAttribute = view.findViewById<TextView>(R.id.lblAttribute)
                llAttribute.text = AdapterList[position].attribute[i].attribute
                val llAttributeValue = view.findViewById<TextView>(R.id.lblAttributeValue)
                llAttributeValue.text = AdapterList[position].attribute[i].attribute_value

                // The ++i moves to the next attribute before comparing, so only the last row hides
                // its divider. Example: with 3 attributes the checks are 1==3, 2==3 and 3==3, and
                // only the third row loses divLine.
                if (AdapterList[position].attribute.size == ++i) {
                    view.findViewById<View>(R.id.divLine).visibility = View.GONE
                } else {
                    view.findViewById<View>(R.id.divLine).visibility = View.VISIBLE
                }
                holder.divVariant.addView(view)
            }

            // The position is captured at bind time. Because notifyDataSetChanged rebinds every
            // row, each listener is refreshed after a change.
            holder.divVariant.setOnClickListener {
                // Tapping the current choice does nothing. Otherwise all flags are cleared first,
                // so exactly one variant is selected afterwards.
                if (!AdapterList[position].is_selected) {
                    for (i in AdapterList.indices) {
                        AdapterList[i].is_selected = false
                    }
                    AdapterList[position].is_selected = true
                    selectVariantPosition =position


                    try {
                        // A variant without images throws on index 0. The exception is only
                        // logged, leaving the previous picture on screen.
                        LoadImage(this@ProductDetailsOld, AdapterList[position].image[0] as String, imgProductImage)
                    } catch (ex: Exception) {
                        Log.d("ImageNotFound", ex.toString())
                    }

                    lblCode.text = AdapterList[position].code;

                    lblDiscountPrice.text = getCurrencySymbol(this@ProductDetailsOld) + " " + AdapterList[position].sale_price

                  // Rebinds all rows so the old border turns unselected and the new one selected.
                  notifyDataSetChanged()
                }
            }
        }
    }

    private fun mainViewDisplay(isDisplay: Boolean) {
        if (isDisplay) {
            rlDetailsDisplay.visibility = View.VISIBLE
        } else {
            rlDetailsDisplay.visibility = View.GONE

        }
    }

    private fun onClickAdd() {
        Qty++
        tvQty.text = Qty.toString()
    }

    // Quantity never drops below 1 through this button. onClickAdd has no matching upper limit.
    private fun onClickRemove() {
        if (Qty > 1) {
            Qty--
            tvQty.text = Qty.toString()
        }
    }

    // Writes the selected variant with the current Qty into the true cart table, merging with an
    // existing row for the same variant, then refreshes the badge.
    private fun addToCart() {

        val cartList = dbHelper.readAllPackageServiceCart(true)
        // Shadows the mappingId field. Both this value and productId take the selected variant's
        // id.
        var mappingId = 0
        var price = 0.0
        var productId = 0
        var imageURL: String = ""
        if (productsResponse.variant != null) {
            variantList = productsResponse.variant
            for (j in variantList.indices) {
                if (variantList[j].is_selected) {
                    mappingId = variantList[j].id
                    price = variantList[j].sale_price
                    productId = variantList[j].id
                    imageURL = if (variantList[j].image.isNotEmpty()) variantList[j].image[0] else ""
                    break
                }
            }
        }

        // No selected variant was found, so nothing is written.
        if (mappingId == 0) {
            return
        }
        val mCartList = CartListData(productsResponse.id, imageURL, Qty, productsResponse.product_name, PRODUCTS_TYPE, mappingId, productId, price, Qty * price)

        if (cartList != null && cartList.size != 0) {
            for (i in cartList.indices) {

                // A row matches on lnkmappingid and PRODUCTS_TYPE. Example: a stored qty of 2, Qty
                // 3 and price 10.0 give qty 5 and sub_total 50.0 in the update.
                if (cartList[i].lnkmappingid == mappingId && cartList[i].type == PRODUCTS_TYPE) {
                    mCartList.qty = cartList[i].qty + Qty
                    mCartList.sub_total = mCartList.qty * price
                    dbHelper.updatePackageServiceCart(mCartList, true)
                    manageCartCount()


                    return
                }
            }

            // No row for this variant exists yet, so a new one is inserted.
            dbHelper.insertPackageServiceCart(mCartList, true)
            manageCartCount()


        } else {
            dbHelper.insertPackageServiceCart(mCartList, true)
            manageCartCount()


        }
    }

    // Counts cart rows, not units. Example: rows with qty 5 and qty 1 show a badge of 2.
    private fun manageCartCount() {
        val cartList = dbHelper.readAllPackageServiceCart(true)
        if (cartList.size > 0) {
            lblCartCount.visibility = View.VISIBLE
            lblCartCount.text = cartList.size.toString()
        } else {
            lblCartCount.visibility = View.GONE
        }
    }

    // Opens a dialog that cannot be dismissed by tapping outside or pressing back. It offers
    // delivery (type 1), pick-up (type 2) or cancel. The early return keeps a second dialog from
    // opening while one is showing.
    fun selectShippingMethod(){
        if (shippingMethodDialog != null) {
            if (shippingMethodDialog!!.isShowing) {
                return
            }
        }
        shippingMethodDialog = Dialog(context!!)
        shippingMethodDialog!!.setContentView(R.layout.dialog_select_shipping_method)
        shippingMethodDialog!!.setCanceledOnTouchOutside(false)
        shippingMethodDialog!!.setCancelable(false)
        shippingMethodDialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        shippingMethodDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val tvSFExpress = shippingMethodDialog!!.findViewById<TextView>(R.id.lblSFExpress)
        val tvPickUp = shippingMethodDialog!!.findViewById<TextView>(R.id.lblPickUp)
        val btnCancel = shippingMethodDialog!!.findViewById<Button>(R.id.btnCancel)
        tvSFExpress.setOnClickListener {
            placeOrderScreen(1)
            shippingMethodDialog!!.cancel()
        }
        tvPickUp.setOnClickListener {
            placeOrderScreen(2)

            shippingMethodDialog!!.cancel()
        }
        btnCancel.setOnClickListener {
            shippingMethodDialog!!.cancel()
        }
        shippingMethodDialog!!.show()
    }

    // type 1 continues with the default delivery address, otherwise a pick-up store is selected
    private fun placeOrderScreen(type: Int) {


        // Signed-out users are sent to sign-in. Otherwise a one-item list built from the selected
        // variant and Qty becomes the order payload, so the local cart is not used here.
        if (getIsLoginSuccess(context!!)) {
            val cartList = ArrayList<CartListData>()
            var mappingId = 0
            var price = 0.0
            var productId = 0
            var imageURL: String = ""
            if (productsResponse.variant != null) {
                variantList = productsResponse.variant
                for (j in variantList.indices) {
                    if (variantList[j].is_selected) {
                        mappingId = variantList[j].id
                        price = variantList[j].sale_price
                        productId = variantList[j].id
                        imageURL = if (variantList[j].image.isNotEmpty()) variantList[j].image[0] else ""
                        break
                    }
                }
                // The item is added only when the product has a variant list. Otherwise JSON_DATA
                // holds an empty array.
                cartList.add(CartListData(productsResponse.id, imageURL, Qty, productsResponse.product_name, PRODUCTS_TYPE, mappingId, productId, price, Qty * price))
            }

            // A fresh map is built on each call, so the payload never carries entries from an
            // earlier attempt.
            dataHashMap = HashMap()
            dataHashMap["JSON_DATA"] = Gson().toJson(cartList).toString()
            dataHashMap["IS_PRODUCT"] = true
            dataHashMap["CHECk_FROM_BUY"] = "Product"

            if (type == 1) {

                // If the stored default address parses to null, the user is sent to
                // AddAddressActivity. The result comes back through onActivityResult.
                addressData = Gson().fromJson(getDefaultAddress(this), AddressData::class.java)
                if (addressData != null) {
                    NewIntentWithData(this, ConfirmTransaction::class.java, dataHashMap, false, false)
                } else {
                    startActivityforResultWithDataKeyValue(this, AddAddressActivity::class.java, PLACE_ADDRESS_CODE, false, PLACE_ADDRESS_EMPTY, "PLACE_ORDER_EMPTY_ADDRESS")
                }
            } else {

                NewIntentWithData(this, SelectStoreActivity::class.java, dataHashMap, false, false)

            }
        } else {

            NewIntentWithAnimation(this, SignNewActivity::class.java, true, false)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared quantity when this screen is destroyed.
        Qty = 0
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the add-address screen continues to ConfirmTransaction,
        // reusing the dataHashMap built before that screen was opened.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PLACE_ADDRESS_CODE -> {

                    addressData = Gson().fromJson(getDefaultAddress(this), AddressData::class.java)
                    NewIntentWithData(this, ConfirmTransaction::class.java, dataHashMap, false,false)


                }
            }
        }
    }

    override fun successAddressList(data: List<AddressData>) {

        // Every address flagged as default is stored in turn, so if several are flagged the last
        // one wins. If nothing is stored afterwards, the first address is marked default and
        // saved. An older stored default also counts as stored, so the fallback is skipped in that
        // case.
        if (!data.isEmpty()) {
            for (i in data.indices) {
                if (data[i].is_default_delivery_address) {
                    setDefaultAddress(this, Gson().toJson(data[i]).toString())
                }
            }
            if (TextUtils.isEmpty(getDefaultAddress(this))) {
                if (!data.isEmpty()) {
                    data[0].is_default_delivery_address = true
                    setDefaultAddress(this, Gson().toJson(data[0]).toString())
                }
            }
        }

    }

}
