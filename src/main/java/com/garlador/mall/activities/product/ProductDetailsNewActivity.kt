/*
 * Runs a product detail screen for one product. The launching intent supplies a product and
 * optional quantity, variant and id, which seed a details request. When the presenter answers
 * through successProductDetails, firstLoad fills prices, descriptions, tags, images and
 * recommendations, then reveals the main view. Variant choice is kept as the is_selected flag on
 * the Variant objects shared by productsResponse.variant and variantList. Add-to-cart and
 * place-order both read that flag together with Qty. Add-to-cart writes to the local DBHelper cart
 * and then posts that cart through CartPresenter. Chat identifies the user to Freshchat and sends
 * a one-time inquiry per product. firstLoad creates dbHelper and the cart presenter, so cart
 * actions only work once details have loaded.
 */
package com.garlador.mall.activities.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.material.bottomsheet.BottomSheetDialog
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
import com.garlador.mall.adapter.product.ProductSizeAdapter
import com.garlador.mall.adapter.product.RecommendForYouAdapter
import com.garlador.mall.adapter.product.ServiceAdapter
import com.garlador.mall.adapter.product.VoucherListAdapter
import com.garlador.mall.common.CalculationPrice
import com.garlador.mall.common.Constant
import com.garlador.mall.common.FirebaseAnalyticsLogEvent
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.html_with_image.URLImageParser
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.product.ProductSizeModel
import com.garlador.mall.model.products.DescImages
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.products.RecommendedProducts
import com.garlador.mall.model.products.Tags
import com.garlador.mall.model.products.Variant
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.presenter.product.ConfirmTransactionPresenter
import com.garlador.mall.presenter.product.ProductDetailsPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.cart.CartView
import com.garlador.mall.views.product.ConfirmTransactionView
import com.garlador.mall.views.product.ProductDetailsView

import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the view for three presenters: product details, cart, and address and transaction. It
 * also receives callbacks from the voucher, size and recommendation adapters, so most of its
 * public overrides run when a presenter or adapter calls back.
 */
class ProductDetailsNewActivity : AppCompatActivity(), View.OnClickListener,
    VoucherListAdapter.ClickVoucherList,
    ProductSizeAdapter.ClickProductSize, ProductDetailsView,
    CartView, ConfirmTransactionView, RecommendForYouAdapter.ClickRecommendProduct {

    private lateinit var recommendedProducts: ArrayList<RecommendedProducts>
    lateinit var productsResponse: ProductsResponse
    private lateinit var activity: Activity
    /**
     * Quantity shared by the variations sheet, addToCart and placeOrderScreen.
     * openBottomSheetDialogVariations and firstLoad reset it to 1, onClickAdd and onClickRemove
     * change it, and onClickRemove never lets it go below 1.
     */
    private var Qty = 1
    private lateinit var voucherList: ArrayList<String>
    private lateinit var tagsService: ArrayList<Tags>
    lateinit var variantList: ArrayList<Variant>

    private var mBottomSheetDialogVoucher: BottomSheetDialog? = null
    private var mBottomSheetDialogSpecification: BottomSheetDialog? = null
    private var mBottomSheetDialogService: BottomSheetDialog? = null
    private var mBottomSheetVariations: BottomSheetDialog? = null

    //HashMap
    var dataHashMap = HashMap<String, Any>()

    /**
     * When true, firstLoad hides the cart row and its companion view.
     */
    var isPackage = false

    //Inner cell variations
    lateinit var tvVariantProductPrice: TextView
    /**
     * These dialog views, and the ones declared just above, are assigned only inside
     * openBottomSheetDialogVariations. Until that sheet has opened once, clickProductSize and
     * variationDialogTextSet would touch uninitialized lateinit fields.
     */
    lateinit var llVariantProductDiscount: LinearLayout
    lateinit var tvVariantProductBasedPrice: TextView
    lateinit var tvVariantProductDiscount: TextView
    lateinit var ivVariantProductImage: SquareImageView
    lateinit var tvVariantProductName: TextView

    /**
     * Kept so clickProductSize can refresh the size list after moving the selection flag; it is
     * replaced each time the variations sheet opens.
     */
    private var productSizeAdapter: ProductSizeAdapter? = null

    //DBHelper
    lateinit var dbHelper: DBHelper
    var selectVariantPosition = 0
    /**
     * Variant id from the intent's MAPPING_ID; firstLoad uses it to preselect that variant and
     * otherwise falls back to the first one. addToCart and placeOrderScreen declare their own
     * local mappingId, which shadows this field.
     */
    var mappingId = 0

    private var productSize: ArrayList<ProductSizeModel>? = null

    lateinit var presenter: CartPresenter
    lateinit var presenterProductDetails: ProductDetailsPresenter
    /**
     * Filled from the stored default address when an order needs one; it is only tested for null
     * in placeOrderScreen.
     */
    var addressData: AddressData? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Created only by callGetAddress, which initComponent calls only for a logged-in user.
     */
    lateinit var presenterAddAddress: ConfirmTransactionPresenter

    /**
     * initToolBar parses the intent and starts the details request before initComponent runs, so
     * the main view is hidden here and only revealed once successProductDetails has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details_new)
        activity = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        //Tool bar init
        val toolBar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolBar)
        supportActionBar!!.title = getString(R.string.product_detail)
        val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
        imgMenu.visibility = View.GONE
        val imgBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        imgBack.setOnClickListener(this)
        // Must run before the next two lines: productsResponse is a lateinit field set only from
        // the intent, and its id drives the details request.
        initGetIntentData()
        presenterProductDetails = ProductDetailsPresenter(this, this)
        // The response arrives later in successProductDetails, which replaces productsResponse
        // with the full server copy.
        presenterProductDetails.getProductDetails(productsResponse.id.toString())
    }

    //FireBasedAnalytics
    private fun firebasedAnalyticsInit() {

        firebaseAnalytics = Firebase.analytics
    }

    @SuppressLint("SetTextI18n")
    private fun initComponent() {
        firebasedAnalyticsInit()

        // Keeps the screen blank until successProductDetails calls mainViewDisplay(true), so
        // half-filled product data is never shown.
        mainViewDisplay(false)
        findViewById<LinearLayout>(R.id.llProDetails).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.llVariation).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSpecification).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llService).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llHighlight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnPlaceOrder).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSpecificationDialog).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llServiceDialog).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llVoucherDialog).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llVariation).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.divChat).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.divGoToCart).setOnClickListener(this)
        findViewById<TextView>(R.id.btnAddToCart).setOnClickListener(this)
        findViewById<TextView>(R.id.btnPlaceOrder).setOnClickListener(this)

        //Main Voucher list
        voucherList = ArrayList<String>()
        // The voucher row is built from this fixed list of four entries; nothing here reads the
        // entries themselves, only their count matters to the adapter.
        voucherList.add("")
        voucherList.add("")
        voucherList.add("")
        voucherList.add("")

        Constant.recyclerViewHorizontalLayout(activity, findViewById(R.id.rvVoucherList))
        Constant.recyclerViewVerticalLayoutLayout(activity, findViewById(R.id.rvDescImage))

        setGridLayoutManager(this, findViewById(R.id.rvRecommend), false, 1)


        //Voucher list set
        val adapter = VoucherListAdapter(activity, voucherList)
        adapter.registerInterface(this)
        findViewById<RecyclerView>(R.id.rvVoucherList).adapter = adapter
        // Only a logged-in user has a saved address list; the answer arrives in
        // successAddressList, which stores a default address for later orders.
        if (getIsLoginSuccess(this@ProductDetailsNewActivity)) {
            callGetAddress()
        }

    }

    private fun initGetIntentData() {
        // The intent carries a serialized HashMap; the Product entry is a JSON string that Gson
        // parses into ProductsResponse.
        val data = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
        if (data.containsKey("Product")) {
            isPackage = data["IsPackage"] as Boolean
        }
        // Every later branch, including the ProductID one, writes into productsResponse, so the
        // map is expected to contain Product whenever ProductID is given; otherwise the lateinit
        // field is still unset.
        if (data.containsKey("Product")) {
            productsResponse = Gson().fromJson(
                data["Product"].toString(),
                ProductsResponse::class.java
            )
        }
        // Values are converted through toString().toInt(), so a numeric value stored as either a
        // number or a string both work; a non-numeric value throws NumberFormatException.
        if (data.containsKey("QTY")) {
            Qty = data["QTY"].toString().toInt()
        }
        if (data.containsKey("MAPPING_ID")) {
            mappingId = data["MAPPING_ID"].toString().toInt()
        }
        // ProductID overrides the id parsed from the Product JSON, and that id is the one
        // initToolBar sends in the details request.
        if (data.containsKey("ProductID")) {
            val ProductPKID = data["ProductID"].toString().toInt()
            productsResponse.id = ProductPKID
        }
    }

    /**
     * Runs on every successProductDetails, including reloads started from a recommended product,
     * so each view is set both ways rather than assuming its earlier state.
     */
    @SuppressLint("SetTextI18n")
    private fun firstLoad() {
        val activity = this
        dbHelper = DBHelper(activity)
        presenter = CartPresenter(this, this)
        // Resets quantity to 1 on every load, so a QTY value read from the intent does not survive
        // into the first cart or order action.
        Qty = 1
        // dbHelper must be created before this call, since manageCartCount reads the
        // package-service cart through it.
        manageCartCount()

        if (isPackage) {
            findViewById<LinearLayout>(R.id.divCart).setVisibility(View.GONE)
            findViewById<View>(R.id.divTemp).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.divCart).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.divTemp).visibility = View.VISIBLE
        }

        if (productsResponse.is_nti_product) {
            findViewById<TextView>(R.id.tvNTITag).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvNTITagService).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.tvNTITag).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tvNTITagService).setVisibility(View.GONE)
        }
        findViewById<TextView>(R.id.tvName).text = productsResponse.product_name

        //Firebase log event
        FirebaseAnalyticsLogEvent.firebaseAnalyticsLogEventPassProductDetails(
            firebaseAnalytics,
            productsResponse.product_name
        )

        // Prices come from the first variant only. For base 100 and sale 100 the sale-price row is
        // hidden; for base 100 and sale 80 it is shown, and CalculationPrice computes the discount
        // text from the same two numbers.
        if (productsResponse.variant.isNotEmpty()) {

            val basePrice = productsResponse.variant[0].base_price
            val salePrice = productsResponse.variant[0].sale_price

            //Product Sale Price
            if (basePrice == salePrice) {
                findViewById<LinearLayout>(R.id.llSalePriceView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llSalePriceView).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvProductSalePrice).text =
                getCurrencySymbol(this) + " " + salePrice
            findViewById<TextView>(R.id.tvProductBasedPrice).text =
                getCurrencySymbol(this) + " " + basePrice

            //Discount calculation
            val discountPercent = CalculationPrice.productDiscountCalculation(basePrice, salePrice)
            Constant.texViewBasedPriceDisplay(findViewById(R.id.tvProductBasedPrice))
            findViewById<TextView>(R.id.tvDiscountPercentage).text =
                discountPercent.toString() + getString(R.string.percentage_sign)
        }

        //Get short desc
        if (productsResponse.short_desc.isEmpty()) {
            findViewById<LinearLayout>(R.id.llShortDesc).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.llShortDesc).setVisibility(View.VISIBLE)
        }
        // Short description is rendered as HTML into a TextView, with URLImageParser supplying
        // images for any img tags.
        findViewById<TextView>(R.id.tvDesc).text = Html.fromHtml(
            productsResponse.short_desc.trim(),
            URLImageParser(findViewById(R.id.tvDesc), this),
            null
        )

        //Get Highlight desc
        val shortDesc = productsResponse.highlights_desc.trim()
        // The highlight text is trimmed first, so a value made only of whitespace hides the
        // highlight section.
        if (shortDesc.trim().isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llHighlightDesc).setVisibility(View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.llHighlightDesc).setVisibility(View.GONE)
        }
        loadHtmlTextFromWebView(shortDesc, findViewById(R.id.tvHighLight))

        Log.d("DESC", productsResponse.short_desc)

        // Product Variation Dialog
        findViewById<TextView>(R.id.tvVariationName).text = productsResponse.product_name
        // The specification line is brand plus the first variant's sku, joined by a comma. For
        // brand "BrandA" and sku "X1" it reads "BrandA,X1"; with an empty sku it is just "BrandA".
        // With an empty brand the text is left as it was.
        if (productsResponse.brand_name.length > 0) {
            var sku = ""
            if (productsResponse.variant.isNotEmpty()) {
                if (productsResponse.variant[0].sku.length > 0)
                    sku += "," + productsResponse.variant[0].sku
            }
            findViewById<TextView>(R.id.tvSpecificationValue).text =
                productsResponse.brand_name + sku
        }
        // A fresh list is built on each load, so tags from a previously shown product do not
        // accumulate.
        tagsService = ArrayList()
        tagsService.addAll(productsResponse.tags)
        Constant.recyclerViewHorizontalLayout(activity, findViewById(R.id.rvService))
        val adapterTag = ServiceAdapter(activity, tagsService)
        findViewById<RecyclerView>(R.id.rvService).adapter = adapterTag

        //Variant Check Boxx
        variantList = ArrayList()
        var variantData: Variant? = null
        // Variant preselection: with mappingId 12 and variant ids [10, 12], the second variant is
        // chosen. With mappingId 0 the first variant is chosen.
        if (productsResponse.variant != null) {
            variantList.addAll(productsResponse.variant)
            if (mappingId != 0) {
                for (i in variantList.indices) {
                    if (mappingId == variantList[i].id) {
                        variantData = variantList[i]
                        break
                    }
                }
            } else {
                variantData = variantList.firstOrNull()
            }
        }
        // Covers a mappingId that matches no variant, so a product with any variants always ends
        // up with one selected here.
        if (variantData == null) {
            variantData = variantList.firstOrNull()
        }

        // Main Image
        try {
            // Errors from loading the main image are caught and printed, so a bad image entry does
            // not stop the rest of the screen from filling.
            if (variantData != null && variantData.image.isNotEmpty()) {
                LoadImage(
                    this, variantData.image[0],
                    findViewById(R.id.imgProductImage)
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This flag is what addToCart, placeOrderScreen and the variations sheet read later.
        // addAll copied references, so the flag is set on the same object held by
        // productsResponse.variant.
        variantData?.is_selected = true

        //Product long description
        if (productsResponse.long_desc.isNotEmpty()) {
            // Long description is shown in a WebView through loadHtmlTextFromWebView, so its HTML
            // can include markup a TextView would not render.
            findViewById<WebView>(R.id.lblProductDescription).setVisibility(View.VISIBLE)
            loadHtmlTextFromWebView(
                productsResponse.long_desc.trim(),
                findViewById(R.id.lblProductDescription)
            )
        } else {
            findViewById<WebView>(R.id.lblProductDescription).setVisibility(View.GONE)
        }

        // Desc Images
        if (productsResponse.descImages != null) {
            // Description images get a vertical list backed by the inner DescImagesAdapter, one
            // row per image.
            if (!productsResponse.descImages.isEmpty()) {
                findViewById<LinearLayout>(R.id.llDescImage).setVisibility(View.VISIBLE)
                setLinearLayoutManager(activity, findViewById(R.id.rvDescImage), RecyclerView.VERTICAL)
                val descImagesAdapter: DescImagesAdapter =
                    DescImagesAdapter(productsResponse.descImages)
                findViewById<RecyclerView>(R.id.rvDescImage).setAdapter(descImagesAdapter)
            } else {
                findViewById<LinearLayout>(R.id.llDescImage).setVisibility(View.GONE)
            }
        } else {
            findViewById<LinearLayout>(R.id.llDescImage).setVisibility(View.GONE)
        }
        // Second pass that decides the final visibility of the image section: it is shown when
        // images exist, or when there are no images but a long description exists. It is hidden
        // only when both are empty.
        if (!productsResponse.descImages.isEmpty()) {
            findViewById<LinearLayout>(R.id.llDescImage).setVisibility(View.VISIBLE)
        } else {
            if (productsResponse.long_desc.isEmpty()) {
                findViewById<LinearLayout>(R.id.llDescImage).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llDescImage).setVisibility(View.VISIBLE)
            }
        }


        //Recommended For you
        recommendedProducts = ArrayList()
        // Recommended products reuse the grid set up in initComponent; taps come back through
        // clickRecommendProductListData.
        recommendedProducts.addAll(productsResponse.recommendedProducts)
        if (recommendedProducts.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llMainRecommendForYou).setVisibility(View.VISIBLE)
            val adapterRec = RecommendForYouAdapter(activity, recommendedProducts)
            adapterRec.registerInterface(this)
            findViewById<RecyclerView>(R.id.rvRecommend).setAdapter(adapterRec)
        } else {
            findViewById<LinearLayout>(R.id.llMainRecommendForYou).setVisibility(View.GONE)
        }
    }


    /**
     * Loads an HTML string into a WebView as text/html in UTF-8. A null base URL gives the page no
     * base address, so relative links or image paths in the HTML have nothing to resolve against.
     */
    private fun loadHtmlTextFromWebView(values: String, webViewa: WebView) {
        webViewa.settings
        val mimeType = "text/html"
        val encoding = "utf-8"
        webViewa.loadDataWithBaseURL(null, values, mimeType, encoding, null)
    }


    //Shared cart count
    @SuppressLint("SetTextI18n")
    private fun manageCartCount() {
        try {
            // The badge counts entries in the cart read with flag true, the same cart that
            // addToCart writes to.
            val lst = dbHelper.readAllPackageServiceCart(true)
            if (lst.size > 0) {
                findViewById<TextView>(R.id.lblCartCount).visibility = View.VISIBLE
                findViewById<TextView>(R.id.lblCartCount).text = lst.size.toString()
            } else {
                findViewById<TextView>(R.id.lblCartCount).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Single click handler for the toolbar and screen buttons; most branches call onTwiceClick on
     * the view first, and the chat branch does not.
     */
    override fun onClick(v: View) {

        when (v.id) {
            //Variations Click Listener
            R.id.llServiceDialog -> {
                onTwiceClick(v)
                openBottomSheetDialogService()
            }
            R.id.llVoucherDialog -> {
                onTwiceClick(v)
                openBottomSheetDialogVoucher()
            }
            R.id.llSpecificationDialog -> {
                onTwiceClick(v)
                openBottomSheetDialogSpecification()
            }

            R.id.btnPlaceOrder -> {
                onTwiceClick(v)
                // Type 2 sends the order data to store selection; the address-checking path in
                // placeOrderScreen only runs for type 1.
                placeOrderScreen(2)

            }

            R.id.btnAddToCart -> {
                onTwiceClick(v)
                functionAddToCart()
            }

            R.id.llVariation -> {
                onTwiceClick(v)
                openBottomSheetDialogVariations()
            }

            R.id.imgBack -> {
                onTwiceClick(v)
                onBackPressed()
            }

            R.id.divGoToCart -> {
                onTwiceClick(v)
                NewIntentWithAnimation(this, NtiMallActivity::class.java, true, false)
            }
            // Chat needs a logged-in user, because setFreshChat identifies the user by the stored
            // mobile number; otherwise the sign-in screen opens instead.
            R.id.divChat -> {
                if (getIsLoginSuccess(this)) {
                    setFreshChat()
                } else {
                    NewIntentWithAnimation(
                        this,
                        SignNewActivity::class.java,
                        true,
                        false
                    )
                }

            }
        }

    }


    /**
     * Writes the selected variant into the local cart, then posts both stored carts to the server.
     * Cart entries read with false and with true are sent as separate lists.
     */
    private fun functionAddToCart() {
        addToCart()

        // Both lists are read after addToCart, so the post already includes the item just added or
        // merged.
        val cartNonPackage = dbHelper.readAllPackageServiceCart(false)
        val cartPackage = dbHelper.readAllPackageServiceCart(true)

        // Logged-in users are identified by their session; guests by getIMEI, which is passed
        // along with the carts.
        if (getIsLoginSuccess(
                this@ProductDetailsNewActivity
            )
        ) {
            presenter.postAddToCartWithLogin(
                cartNonPackage, cartPackage
            )
        } else {
            presenter.postAddToCartWithoutLogin(
                cartNonPackage, cartPackage,
                getIMEI(
                    this
                )
            )
        }
        // The sheet is dismissed whether the add came from the sheet or from the screen button, so
        // a later quantity change starts from a new sheet.
        if (mBottomSheetVariations != null) {
            mBottomSheetVariations!!.dismiss()
        }

    }

    //Fresh chat..
    private fun setFreshChat() {
        // Sets name and phone on the Freshchat user, identifies them by mobile number, and passes
        // any stored restore id so an earlier conversation can be resumed.
        val fDChat = getFreshchatInstance(this@ProductDetailsNewActivity)
        freshchatUser = fDChat.user
        freshchatUser.firstName = getUserName(this@ProductDetailsNewActivity).toString()
        freshchatUser.setPhone(
            getCountryCode(this@ProductDetailsNewActivity),
            getMobileNo(this@ProductDetailsNewActivity)
        )

        if (getRestoreId(this@ProductDetailsNewActivity) == "") {
            fDChat.identifyUser(getMobileNo(this@ProductDetailsNewActivity), null)
        } else {
            fDChat.identifyUser(
                getMobileNo(this@ProductDetailsNewActivity),
                getRestoreId(this@ProductDetailsNewActivity)
            ).user
        }

        // setUser can throw MethodNotAllowedException; it is caught so the conversation screen
        // still opens.
        try {
            this@ProductDetailsNewActivity.let { getFreshchatInstance(it).setUser(freshchatUser) }
        } catch (ex: MethodNotAllowedException) {
            ex.printStackTrace()
        }

        // Conversations are filtered to a single tag, the same tag used on the inquiry message and
        // in the addChatId calls.
        val tags = convertStringToList(
            "ntimall",
            ","
        )

        val options =
            ConversationOptions()
                .filterByTags(tags, "ntimall")

        // Both branches behave the same way: the inquiry is sent only when the stored product name
        // differs from this product's name, so reopening chat on the same product does not resend
        // it.
        if (getproduct(this@ProductDetailsNewActivity) == "") {
            if (getproduct(this@ProductDetailsNewActivity) != productsResponse.product_name) {
                StopTimer(this)
                setproduct(this@ProductDetailsNewActivity, productsResponse.product_name)
                val message = StringBuilder()
                    .append(getString(R.string.product_inquiry_supportText))
                    .append(" ")
                    .append(productsResponse.product_name)
                    .append("?")
                    .toString()
                Freshchat.sendMessage(
                    this@ProductDetailsNewActivity,
                    FreshchatMessage().setTag("ntimall").setMessage(message)
                )
                // After the message is sent, the restore id is read back from Freshchat, stored
                // locally, and reported to the server through addChatId. A later identifyUser can
                // then resume the same conversation.
                val freshChatRestoreId = getFreshchatInstance(this@ProductDetailsNewActivity).user
                val freshChatID = freshChatRestoreId.restoreId
                setRestoreID(this@ProductDetailsNewActivity, freshChatID)
                presenterProductDetails.addChatId(
                    getRestoreId(
                        this@ProductDetailsNewActivity
                    ),
                    "ntimall"
                )
                StartTimer(this)
            }
        } else {
            if (getproduct(this@ProductDetailsNewActivity) != productsResponse.product_name) {
                StopTimer(this)
                setproduct(this@ProductDetailsNewActivity, productsResponse.product_name)
                val message = StringBuilder()
                    .append(getString(R.string.product_inquiry_supportText))
                    .append(" ")
                    .append(productsResponse.product_name)
                    .append("?")
                    .toString()
                Freshchat.sendMessage(
                    this@ProductDetailsNewActivity,
                    FreshchatMessage().setTag("ntimall").setMessage(message)
                )
                val freshChatRestoreId = getFreshchatInstance(this@ProductDetailsNewActivity).user
                val freshChatID = freshChatRestoreId.restoreId
                setRestoreID(this@ProductDetailsNewActivity, freshChatID)
                presenterProductDetails.addChatId(
                    getRestoreId(
                        this@ProductDetailsNewActivity
                    ),
                    "ntimall"
                )
                StartTimer(this)

            }
        }
        // The conversation screen opens every time chat is tapped, whether or not an inquiry was
        // just sent.
        Freshchat.showConversations(
            applicationContext,
            options
        )

    }

    /**
     * Increases the shared quantity with no upper limit and shows it in the sheet's counter.
     */
    private fun onClickAdd(tvValue: TextView) {
        Qty++
        tvValue.text = Qty.toString()
    }

    /**
     * Quantity never goes below 1; a tap at 1 leaves both Qty and the counter unchanged.
     */
    private fun onClickRemove(tvValue: TextView) {
        if (Qty > 1) {
            Qty--
            tvValue.text = Qty.toString()
        }
    }

    /**
     * The voucher adapter's click callback does nothing on this screen.
     */
    override fun clickVoucherListData() {

    }

    /**
     * The same screen is reused for the tapped product: it scrolls to the top and requests new
     * details, and successProductDetails then reruns firstLoad with the new response.
     */
    override fun clickRecommendProductListData(dataS: RecommendedProducts) {
        findViewById<NestedScrollView>(R.id.nsvProductDetails).fullScroll(View.FOCUS_UP)
        findViewById<NestedScrollView>(R.id.nsvProductDetails).smoothScrollTo(0, 0)
        presenterProductDetails.getProductDetails(dataS.product_id.toString())

    }

    /**
     * Keeps exactly one variant flagged as selected, then refreshes the size list and the sheet's
     * name, prices and image. Only works after the variations sheet has bound its views.
     */
    override fun clickProductSize(position: Int) {
        //Product size
        for (i in variantList.indices) {
            variantList[i].is_selected = false
        }
        variantList[position].is_selected = true
        if (productSizeAdapter != null) {
            productSizeAdapter!!.notifyDataSetChanged()
        }
        tvVariantProductName.text = variantList[position].name
        variationDialogTextSet(
            variantList[position]
        )

    }

    /**
     * Builds a new sheet on every open rather than reusing the old one, and rebinds the variant
     * views each time.
     */
    private fun openBottomSheetDialogVariations() {
        // Quantity restarts at 1 on each open, so an earlier count does not carry into this add.
        Qty = 1
        mBottomSheetVariations = BottomSheetDialog(this)
        val bottomSheetView: View =
            layoutInflater.inflate(R.layout.dialog_variations, null)
        // The window animation is set before content is attached; the background of the sheet's
        // container is then cleared behind the inflated layout.
        val window = mBottomSheetVariations!!.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        mBottomSheetVariations!!.setContentView(bottomSheetView)
        (bottomSheetView.parent as View).setBackgroundColor(
            resources.getColor(
                android.R.color.transparent
            )
        )
        // The sheet can only be closed with ivClose or by a successful add, not by back or an
        // outside tap.
        mBottomSheetVariations!!.setCancelable(false)
        mBottomSheetVariations!!.setCanceledOnTouchOutside(false)
        val ivClose = bottomSheetView.findViewById<ImageView>(R.id.ivClose)
        val rvProductSize = bottomSheetView.findViewById<RecyclerView>(R.id.rvProductSize)
        val tvPlush = bottomSheetView.findViewById<TextView>(R.id.tvPlush)
        val tvMinus = bottomSheetView.findViewById<TextView>(R.id.tvMinus)
        val tvValue = bottomSheetView.findViewById<TextView>(R.id.tvValue)
        val btnAddToCart = bottomSheetView.findViewById<TextView>(R.id.btnAddToCart)
        val tvVariationAttribute = bottomSheetView.findViewById<TextView>(R.id.tvVariationAttribute)
        val tvVariantIsNtiStore = bottomSheetView.findViewById<TextView>(R.id.tvVariantIsNtiStore)
        tvVariantProductPrice = bottomSheetView.findViewById(R.id.tvVariantProductPrice)
        llVariantProductDiscount = bottomSheetView.findViewById(R.id.llVariantProductDiscount)
        tvVariantProductBasedPrice = bottomSheetView.findViewById(R.id.tvVariantProductBasedPrice)
        tvVariantProductDiscount = bottomSheetView.findViewById(R.id.tvVariantProductDiscount)
        ivVariantProductImage = bottomSheetView.findViewById(R.id.ivVariantProductImage)
        tvVariantProductName = bottomSheetView.findViewById(R.id.tvVariantProductName)
        Constant.recyclerViewHorizontalLayout(activity, rvProductSize)

        if (productsResponse.is_nti_product) {
            tvVariantIsNtiStore.visibility = View.VISIBLE
        } else {
            tvVariantIsNtiStore.visibility = View.GONE
        }

        //Product size
        productSizeAdapter = ProductSizeAdapter(activity, variantList)
        productSizeAdapter!!.registerInterface(this)
        rvProductSize.adapter = productSizeAdapter
        // indexOfFirst returns -1 when no variant is flagged; coerceAtLeast turns that into 0, so
        // the first variant is shown. The isNotEmpty checks guard against indexing an empty list.
        val selectedIndex = variantList.indexOfFirst { it.is_selected }.coerceAtLeast(0)
        if (variantList.isNotEmpty()) {
            tvVariantProductName.text = variantList[selectedIndex].name
        }
        // Attribute names come from the first variant only. For attributes Color and Size the
        // builder holds "Color | Size | "; cutting the last two characters leaves "Color | Size ".
        var attributeName = ""
        if (variantList.isNotEmpty()) {
            val stringBuilderAttribute = StringBuilder()
            val attributeList = variantList[0].attribute
            if (attributeList.isNotEmpty()) {
                for (i in attributeList.indices) {
                    stringBuilderAttribute
                        .append(attributeList[i].attribute + " | ")
                }
                attributeName = stringBuilderAttribute.substring(
                    0,
                    stringBuilderAttribute.length - 2
                )

            }
        }
        tvVariationAttribute.text = attributeName
        if (variantList.isNotEmpty()) {
            variationDialogTextSet(
                variantList[selectedIndex]
            )
        }
        ivClose.setOnClickListener {
            mBottomSheetVariations!!.dismiss()
        }
        // The sheet's add button uses the same path as the screen button, so both merge with or
        // insert into the same cart.
        btnAddToCart.setOnClickListener {
            onTwiceClick(btnAddToCart)
            functionAddToCart()

        }
        tvPlush.setOnClickListener {
            onTwiceClick(tvPlush)
            onClickAdd(tvValue)
        }
        tvMinus.setOnClickListener {
            onTwiceClick(tvMinus)
            onClickRemove(tvValue)
        }
        // Shown only after every listener and text is in place, so no tap can reach a view that is
        // still unbound.
        mBottomSheetVariations!!.show()

    }


    /**
     * Opens a voucher sheet with only a close button; as with the other sheets, it ignores back
     * and outside taps.
     */
    private fun openBottomSheetDialogVoucher() {
        mBottomSheetDialogVoucher = BottomSheetDialog(this)
        val bottomSheetView: View =
            layoutInflater.inflate(R.layout.dialog_product_details_voucher, null)
        val window = mBottomSheetDialogVoucher!!.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        mBottomSheetDialogVoucher!!.setContentView(bottomSheetView)
        (bottomSheetView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        mBottomSheetDialogVoucher!!.setCancelable(false)
        mBottomSheetDialogVoucher!!.setCanceledOnTouchOutside(false)
        val ivClose = bottomSheetView.findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener {
            mBottomSheetDialogVoucher!!.dismiss()
        }
        mBottomSheetDialogVoucher!!.show()
    }


    /**
     * Service sheet: renders the product's service description as HTML and offers a toggle for the
     * return-option section.
     */
    private fun openBottomSheetDialogService() {
        mBottomSheetDialogService = BottomSheetDialog(this)
        val bottomSheetView: View =
            layoutInflater.inflate(R.layout.dialog_product_details_service, null)
        val window = mBottomSheetDialogService!!.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        mBottomSheetDialogService!!.setContentView(bottomSheetView)
        (bottomSheetView.parent as View).setBackgroundColor(
            resources.getColor(
                android.R.color.transparent
            )
        )

        mBottomSheetDialogService!!.setCancelable(false)
        mBottomSheetDialogService!!.setCanceledOnTouchOutside(false)
        val ivClose = bottomSheetView.findViewById<ImageView>(R.id.ivClose)
        val ivExpand = bottomSheetView.findViewById<ImageView>(R.id.ivExpand)
        val llReturnOption = bottomSheetView.findViewById<LinearLayout>(R.id.llReturnOption)
        val tvServiceReturn = bottomSheetView.findViewById<TextView>(R.id.tvServiceReturn)
        val webServiceInfo = bottomSheetView.findViewById<WebView>(R.id.webServiceInfo)
        ivClose.setOnClickListener {
            mBottomSheetDialogService!!.dismiss()
        }
        // The section starts expanded, which matches the 0-degree arrow; the listener below flips
        // it to GONE with a 180-degree arrow and back.
        llReturnOption.visibility = View.VISIBLE
        // Expands or collapses the return option section
        ivExpand.setOnClickListener {
            if (llReturnOption.visibility == View.VISIBLE) {
                llReturnOption.visibility = View.GONE
                ivExpand.rotation = 180f
            } else {
                llReturnOption.visibility = View.VISIBLE
                ivExpand.rotation = 0f
            }
        }
        // Trimmed before loading, so surrounding whitespace is not rendered into the WebView.
        val description = productsResponse.service_desc.trim()
        loadHtmlTextFromWebView(description, webServiceInfo)
        mBottomSheetDialogService!!.show()
    }

    /**
     * Specification sheet: shows the brand and the first variant's sku, and shows an empty sku
     * when there are no variants or the sku is blank.
     */
    private fun openBottomSheetDialogSpecification() {
        mBottomSheetDialogSpecification = BottomSheetDialog(this)
        val bottomSheetView: View =
            layoutInflater.inflate(R.layout.dialog_product_details_specification, null)
        val window = mBottomSheetDialogSpecification!!.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        mBottomSheetDialogSpecification!!.setContentView(bottomSheetView)
        (bottomSheetView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        mBottomSheetDialogSpecification!!.setCancelable(false)
        mBottomSheetDialogSpecification!!.setCanceledOnTouchOutside(false)
        val ivClose = bottomSheetView.findViewById<ImageView>(R.id.ivClose)
        val tvSpecificationBrandName =
            bottomSheetView.findViewById<TextView>(R.id.tvSpecificationBrandName)
        val tvSpecificationSku = bottomSheetView.findViewById<TextView>(R.id.tvSpecificationSku)
        ivClose.setOnClickListener {
            mBottomSheetDialogSpecification!!.dismiss()
        }
        val skuName: String = if (!productsResponse.variant.isEmpty()) {
            if (productsResponse.variant[0].sku.length > 0) {
                productsResponse.variant[0].sku
            } else ""
        } else ""

        tvSpecificationBrandName.text = (productsResponse.brand_name)
        tvSpecificationSku.text = (skuName)
        mBottomSheetDialogSpecification!!.show()
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Stores whichever address is flagged as default; if several are flagged, each overwrites the
     * last, so the final flagged one stays stored.
     */
    override fun successAddressList(data: List<AddressData>) {
        if (!data.isEmpty()) {
            for (i in data.indices) {
                if (data[i].is_default_delivery_address) {
                    setDefaultAddress(
                        this@ProductDetailsNewActivity,
                        Gson().toJson(data[i]).toString()
                    )
                }
            }
            // If nothing is stored after the loop, the first address is flagged and saved as the
            // default. A non-empty list therefore always leaves some stored default address.
            if (TextUtils.isEmpty(
                    getDefaultAddress(
                        this@ProductDetailsNewActivity
                    )
                )
            ) {
                if (data.size > 0) {

                    data[0].is_default_delivery_address = true
                    setDefaultAddress(
                        this@ProductDetailsNewActivity,
                        Gson().toJson(data[0]).toString()
                    )

                }
            }
        }

    }

    /**
     * The cart post succeeded on the server; it is logged to analytics under the current product
     * name and confirmed with a toast.
     */
    override fun successAddToCart(data: String) {
        FirebaseAnalyticsLogEvent.firebaseAnalyticsLogEventAddToCartProduct(
            firebaseAnalytics, productsResponse.product_name
        )
        ToastMessage(this@ProductDetailsNewActivity, getString(R.string.success_add_cart))
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {

        ToastMessage(this@ProductDetailsNewActivity, getString(R.string.success_place_order))
    }

    /**
     * Entry point for both the first load and recommendation taps. It swaps in the full response,
     * rebuilds the screen, and only then reveals it.
     */
    override fun successProductDetails(data: ProductsResponse) {
        productsResponse = data
        firstLoad()
        mainViewDisplay(true)
    }

    /**
     * Passes the throwable to onError after casting it to ANError.
     */
    override fun error(e: Throwable) {
        onError(
            this@ProductDetailsNewActivity,
            e as ANError
        )
    }

    override fun successCartList(data: List<CartListData>) {}

    override fun successPaymentIntent(data: PaymentIntentResponse) {}
    override fun successShippingCharge(data: ShippingDiscountResponse) {}

    override fun successTopic(data: String) {
    }

    /**
     * Adds the selected variant to the local cart, or adds Qty to an existing line for the same
     * variant.
     */
    private fun addToCart() {

        // Read before any write, so it holds the cart as it was before this add.
        val cartListDataSize = dbHelper.readAllPackageServiceCart(true)
        var mappingId = 0
        var productImages: List<String> = ArrayList()
        var price = 0.0
        var variantId = 0
        // variantList is rebuilt from productsResponse.variant, the same Variant objects, so
        // selection flags set earlier by clickProductSize or firstLoad are still present.
        if (productsResponse.variant != null) {
            variantList.clear()
            variantList.addAll(productsResponse.variant)
            for (i in variantList.indices) {
                if (variantList[i].is_selected) {
                    mappingId = variantList[i].id
                    productImages = variantList[i].image
                    price = variantList[i].sale_price
                    variantId = variantList[i].id
                    break
                }

            }
        }
        // With no variant flagged there is no id to store, so nothing is written and the cart
        // badge is not updated.
        if (mappingId == 0) {
            return
        }

        // Both the mapping id and the variant id are the selected variant's id. Subtotal is the
        // sale price times the quantity; for example 80.0 × 3 gives 240.0.
        val cartData: CartListData = CartListData(
            productsResponse.id,
            if (productImages.isNotEmpty()) productImages[0] else "",
            Qty,
            productsResponse.product_name,
            PRODUCTS_TYPE,
            mappingId,
            variantId,
            price,
            price * Qty, false
        )

        if (cartListDataSize != null && cartListDataSize.isNotEmpty()) {
            for (i in cartListDataSize.indices) {
                // An existing line with the same variant id and product type is merged rather than
                // duplicated. With stored qty 2 and Qty 3, the line becomes 5 and its subtotal
                // becomes price × 5.
                if (cartListDataSize[i].lnkmappingid == mappingId && cartListDataSize[i].type == PRODUCTS_TYPE) {
                    cartData.qty = cartListDataSize[i].qty + Qty
                    cartData.sub_total = price * cartData.qty
                    dbHelper.updatePackageServiceCart(cartData, true)
                    manageCartCount()
                    return
                }
            }
            dbHelper.insertPackageServiceCart(cartData, true)
            manageCartCount()
            Log.d("save_data", cartListDataSize.size.toString())
        } else {
            dbHelper.insertPackageServiceCart(cartData, true)
            manageCartCount()
        }
    }

    /**
     * Builds a one-item order from the selected variant and opens the next step. The dataHashMap
     * field keeps the data so onActivityResult can reuse it after an address is added.
     */
    private fun placeOrderScreen(type: Int) {
        if (getIsLoginSuccess(activity)) {
            val cartListData: MutableList<CartListData> = ArrayList<CartListData>()
            var mappingId = 0
            var productImages: List<String> = ArrayList()
            var price = 0.0
            var variantId = 0
            // The entry is built from whichever variant is flagged, using the current Qty and the
            // sale price, in the same way as addToCart.
            if (productsResponse.variant != null) {
                variantList.clear()
                variantList.addAll(productsResponse.variant)
                for (i in variantList.indices) {
                    if (variantList[i].is_selected) {
                        mappingId = variantList[i].id
                        productImages = variantList[i].image
                        price = variantList[i].sale_price
                        variantId = variantList[i].id
                        break
                    }

                }

                val cartData: CartListData = CartListData(
                    productsResponse.id,
                    if (productImages.isNotEmpty()) productImages[0] else "",
                    Qty,
                    productsResponse.product_name,
                    PRODUCTS_TYPE,
                    mappingId,
                    variantId,
                    price,
                    price * Qty, false
                )
                cartListData.add(cartData)
            }
            // A new map is created each time, so stale order data from an earlier tap is not
            // reused.
            dataHashMap = HashMap<String, Any>()
            dataHashMap["JSON_DATA"] = Gson().toJson(cartListData).toString()
            dataHashMap["IS_PRODUCT"] = true
            dataHashMap["CHECk_FROM_BUY"] = "Product"
            // Type 1 requires a stored default address: with one, it goes straight to
            // ConfirmTransaction; without one, AddAddressActivity opens for a result under
            // PLACE_ADDRESS_CODE.
            if (type == 1) {
                addressData = Gson().fromJson(
                    getDefaultAddress(this),
                    AddressData::class.java
                )
                if (addressData != null) {
                    NewIntentWithData(
                        this,
                        ConfirmTransaction::class.java,
                        dataHashMap,
                        false,
                        false
                    )
                } else {
                    startActivityforResultWithDataKeyValue(
                        this,
                        AddAddressActivity::class.java,
                        PLACE_ADDRESS_CODE,
                        false,
                        PLACE_ADDRESS_EMPTY,
                        "PLACE_ORDER_EMPTY_ADDRESS"
                    )
                }
            } else {
                // Any other type, which is the 2 used by the place-order button, goes to store
                // selection with the same order data.
                NewIntentWithData(
                    this,
                    SelectStoreActivity::class.java,
                    dataHashMap,
                    false,
                    false
                )

            }
        } else {
            NewIntentWithAnimation(
                this,
                SignNewActivity::class.java,
                true,
                false
            )
        }

    }

    /**
     * Fetches the saved addresses through the transaction presenter; the results come back through
     * successAddressList.
     */
    private fun callGetAddress() {

        presenterAddAddress = ConfirmTransactionPresenter(activity, this)
        presenterAddAddress.getAddressList()

    }

    /**
     * Handles return from AddAddressActivity: after a successful add, the newly stored default
     * address is read and the saved dataHashMap is sent on to ConfirmTransaction.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PLACE_ADDRESS_CODE) {
            addressData = Gson().fromJson(
                getDefaultAddress(this),
                AddressData::class.java
            )

            NewIntentWithData(
                this,
                ConfirmTransaction::class.java,
                dataHashMap,
                false,
                false
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Qty = 0
    }


    /**
     * Fills the sheet's price row, discount and image for one variant. It uses the same
     * base-versus-sale rule as the main screen, so equal prices hide the discount row.
     */
    private fun variationDialogTextSet(data: Variant) {
        val basePrice = data.base_price
        val salePrice = data.sale_price

        if (basePrice == salePrice) {
            llVariantProductDiscount.visibility = View.GONE
        } else {
            llVariantProductDiscount.visibility = View.VISIBLE
        }
        tvVariantProductPrice.text = getCurrencySymbol(this) + " " + salePrice
        tvVariantProductBasedPrice.text = getCurrencySymbol(this) + " " + basePrice
        val discountPercent = CalculationPrice.productDiscountCalculation(basePrice, salePrice)
        Constant.texViewBasedPriceDisplay(tvVariantProductBasedPrice)
        tvVariantProductDiscount.text =
            discountPercent.toString() + getString(R.string.percentage_sign)

        // A failed image load is only printed, so the price text set above stays in place.
        try {
            if (data.image.isNotEmpty()) {

                LoadImage(
                    this, data.image[0],
                    ivVariantProductImage
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles the main container; firstLoad runs before it is revealed, so the contents are in
     * place once it shows.
     */
    private fun mainViewDisplay(isDisplay: Boolean) {
        if (isDisplay) {
            findViewById<RelativeLayout>(R.id.rlMainView).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rlMainView).visibility = View.GONE
        }
    }

    // inner class for DescImages
    inner class DescImagesAdapter(private val adapterList: List<DescImages>) :
        RecyclerView.Adapter<DescImagesAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_desc_images_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }

        @SuppressLint("RecyclerView")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Image loading errors for one row are caught so that other rows still bind.
            try {

                loadImageProDetailsNew(
                    this@ProductDetailsNewActivity,
                    adapterList[position]!!.image,
                    holder!!.imgDesc,
                    holder!!.ivLoadingImage
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The divider is hidden only under the last row. With 3 images, position 2 hides it
            // and positions 0 and 1 show it. Setting both cases matters because row views are
            // recycled.
            if (position == itemCount - 1) {
                holder.line.visibility = View.GONE
            } else {
                holder.line.visibility = View.VISIBLE
            }

        }


        /**
         * Holds the description image, its loading image and the divider, found once per inflated
         * row.
         */
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            var imgDesc: ImageView
            var line: View
            var ivLoadingImage: ImageView

            init {
                imgDesc = itemView.findViewById(R.id.imgDesc)
                line = itemView.findViewById(R.id.line)
                ivLoadingImage = itemView.findViewById(R.id.ivLoadingImage)
            }
        }
    }


    /**
     * If a logged-in user has no stored restore id yet, it is read from Freshchat, stored, and
     * reported to the server. This covers a conversation started from another screen.
     */
    override fun onResume() {
        super.onResume()

        if (getIsLoginSuccess(this) && getRestoreId(this) == "") {
            val freshChatRestore = getFreshchatInstance(this).user
            val freshChatIDList =
                freshChatRestore.restoreId
            setRestoreID(this, freshChatIDList)
            presenterProductDetails.addChatId(getRestoreId(this), "ntimall")


        }
        // Refreshes the badge after returning from other screens that may have changed the cart;
        // before details load, the catch in manageCartCount absorbs the missing dbHelper.
        manageCartCount()
    }

    /**
     * Performs the same restore-id sync as onResume before leaving, so an id created during chat
     * is reported even if onResume does not run again.
     */
    override fun onBackPressed() {
        if (getIsLoginSuccess(this) && getRestoreId(this) == "") {
            val freshChatRestore = getFreshchatInstance(this).user
            val freshChatIDList =
                freshChatRestore.restoreId
            setRestoreID(this, freshChatIDList)
            presenterProductDetails.addChatId(getRestoreId(this), "ntimall")
        }
        super.onBackPressed()
        // Runs after super.onBackPressed so the exit transition applies to the finishing screen.
        NextPreviousAnimation(this, false, true)
    }


}
