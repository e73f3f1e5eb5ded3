/*
 * Shows the details of one service and lets the user add it to a local cart, buy it right away, or
 * ask about it in a Freshchat conversation. onCreate reads the intent map, hides the main layout
 * and asks CartDetailsPresenter for fresh details. When successServicesDetails fires, FirstLoad
 * binds the views and sets the click listeners, and the layout becomes visible. The listeners only
 * exist after that, so every button works with fetched data and with a DBHelper that has been
 * created. The add-to-cart path writes to DBHelper first and then posts the whole stored cart and
 * wish list through CartPresenter. onResume and onBackPressed save the Freshchat restore id when
 * none is stored yet.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.mall.NtiMallActivity
import com.garlador.mall.adapter.servicedetails.DescImagesAdapter
import com.garlador.mall.common.FirebaseAnalyticsLogEvent
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.html_with_image.URLImageParser
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.presenter.CartDetailsPresenter
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.SERVICES_TYPE
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.StartTimer
import com.garlador.mall.utils.StopTimer
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.convertStringToList
import com.garlador.mall.utils.freshchatUser
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getFreshchatInstance
import com.garlador.mall.utils.getIMEI
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getRestoreId
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.getproduct
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.CartDetailsView
import com.garlador.mall.views.cart.CartView

class ServiceDetails : AppCompatActivity(), View.OnClickListener, CartView, CartDetailsView {

    /**
     * Holds this activity once onCreate has run; later code reads it with context!!, so it must
     * not be used before then.
     */
    var context: Context? = null
    /**
     * Comes from the intent's IsPackage entry; true hides the cart area, the quantity controls and
     * the price.
     */
    var IsPackage = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * First parsed from the intent's Service JSON, then replaced by the fetched copy in
     * successServicesDetails before anything is shown.
     */
    lateinit var serviceDetail: ServicesResponse
    /**
     * The quantity picked on screen, kept at 1 or more by onClickRemove. FirstLoad sets it back to
     * 1, so a QTY value read in onCreate is replaced before the screen is shown. addToCart also
     * resets it to 1 after each use.
     */
    var qty: Int = 1

    /**
     * Created only in FirstLoad, so code that runs before the fetch returns cannot use it yet.
     */
    lateinit var dbHelper: DBHelper
    lateinit var presenter: CartPresenter

    /**
     * The extras map from the intent. It must hold IsPackage and Service; QTY is optional.
     */
    lateinit var hashMap: HashMap<String, Any>
    lateinit var cartDetailsPresenter: CartDetailsPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_details)

        var toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setTitle(getString(R.string.service_detail))

        context = this@ServiceDetails

        mainViewDisplay(false)

        firebasedAnalyticsInit()
        // The unchecked casts throw if the extra or the IsPackage entry is missing, because
        // Kotlin's cast to a non-null type rejects null.
        hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>

        IsPackage = hashMap["IsPackage"] as Boolean
        var gson = Gson()
        // The Service value is turned into a string and parsed as JSON. Only the id from this copy
        // is used before the fetch replaces it.
        serviceDetail = gson.fromJson(hashMap["Service"].toString(), ServicesResponse::class.java)
        if (hashMap.containsKey("QTY")) {
            // A QTY value that is not numeric throws NumberFormatException here.
            qty = hashMap["QTY"].toString().toInt()
        }
        cartDetailsPresenter = CartDetailsPresenter(context!!, this@ServiceDetails)
        // Its reply comes back through successServicesDetails, which builds the screen. Until then
        // the layout stays hidden.
        cartDetailsPresenter.getServiceDetails(serviceDetail.id.toString())
    }

    private fun firebasedAnalyticsInit() {
        firebaseAnalytics = Firebase.analytics
    }

    /**
     * Binds every view from serviceDetail and wires the click listeners. It must run after
     * serviceDetail holds the fetched data, and it runs once for each successful fetch.
     */
    fun FirstLoad() {
        dbHelper = DBHelper(context!!)
        val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
        imgMenu.visibility = View.GONE

        val imgBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        imgBack.setOnClickListener(this)

        val divChat = findViewById<RelativeLayout>(R.id.divChat)
        divChat.setOnClickListener(this)

        val divCart = findViewById<LinearLayout>(R.id.divCart)
        val divTemp = findViewById<View>(R.id.divTemp)
        val llQuantity = findViewById<LinearLayout>(R.id.llQuantity)

        // Packages cannot be added to the cart from here, so the cart area, the divider and the
        // quantity row are hidden together.
        if (IsPackage) {
            divCart.visibility = View.GONE
            divTemp.visibility = View.GONE
            llQuantity.visibility = View.GONE
        } else {
            divCart.visibility = View.VISIBLE
            divTemp.visibility = View.VISIBLE
            llQuantity.visibility = View.VISIBLE
        }

        presenter = CartPresenter(this@ServiceDetails, this@ServiceDetails)


        val divGoToCart = findViewById<RelativeLayout>(R.id.divGoToCart)
        divGoToCart.setOnClickListener(this)

        val btnPlaceOrder = findViewById<TextView>(R.id.btnPlaceOrder)
        btnPlaceOrder.setOnClickListener(this)

        val btnAddToCart = findViewById<TextView>(R.id.btnAddToCart)
        btnAddToCart.setOnClickListener(this)


        val imgAdd = findViewById<SquareImageView>(R.id.imgAdd)
        imgAdd.setOnClickListener(this)

        val imgRemove = findViewById<SquareImageView>(R.id.imgRemove)
        imgRemove.setOnClickListener(this)

        qty = 1
        val tvQty = findViewById<TextView>(R.id.tvQty)
        tvQty.setText(qty.toString())

        // Shows how many rows the stored cart holds as soon as dbHelper exists.
        manageCartCount()
        try {
            // If the image list is empty, the index throws. The catch logs the error and leaves
            // the image view as the layout set it.
            var serviceImage = serviceDetail.image[0] as String
            val imgServiceImage = findViewById<SquareImageView>(R.id.imgServiceImage)
            LoadImage(this@ServiceDetails, serviceImage, imgServiceImage)
        } catch (es: Exception) {
            Log.d("ImageNotFound", es.toString())
        }
        val lblServiceTitle = findViewById<TextView>(R.id.lblServiceTitle)
        lblServiceTitle.setText(serviceDetail.name)

        val lblCode = findViewById<TextView>(R.id.lblCode)
        lblCode.setText(serviceDetail.code)

        FirebaseAnalyticsLogEvent.firebaseAnalyticsLogEventPassServiceDetails(
            firebaseAnalytics,
            serviceDetail.name
        )
        if (!TextUtils.isEmpty(serviceDetail.shortDesc)) {
            var lblServiceSubTitle = findViewById<TextView>(R.id.lblServiceSubTitle)
            lblServiceSubTitle.visibility = View.VISIBLE
            // shortDesc is shown as HTML. URLImageParser receives the same TextView, so any images
            // in the HTML are drawn into that view.
            lblServiceSubTitle.setText(
                Html.fromHtml(
                    serviceDetail.shortDesc,
                    URLImageParser(findViewById(R.id.lblServiceSubTitle), this@ServiceDetails), null
                )
            )
        } else {
            var lblServiceSubTitle = findViewById<TextView>(R.id.lblServiceSubTitle)
            lblServiceSubTitle.visibility = View.GONE
        }

        if (IsPackage) {
            var lblDiscountPrice = findViewById<TextView>(R.id.lblDiscountPrice)
            lblDiscountPrice.visibility = View.GONE
        } else {
            var lblDiscountPrice = findViewById<TextView>(R.id.lblDiscountPrice)
            // Shows the currency symbol, a space, then the price as text.
            lblDiscountPrice.setText("${getCurrencySymbol()} ${serviceDetail.price.toString()}")
        }


        if (serviceDetail.longDesc.length > 0) {
            var lblServiceDescription = findViewById<TextView>(R.id.lblServiceDescription)
            lblServiceDescription.visibility = View.VISIBLE
            lblServiceDescription.setText(
                Html.fromHtml(
                    serviceDetail.longDesc,
                    URLImageParser(findViewById(R.id.lblServiceDescription), this@ServiceDetails), null
                )
            )
        } else {
            var lblServiceDescription = findViewById<TextView>(R.id.lblServiceDescription)
            lblServiceDescription.visibility = View.GONE
        }

        // The image section is shown only when desc_images is neither null nor empty. rvDescImage
        // then gets its layout manager and a DescImagesAdapter over those images.
        if (serviceDetail.desc_images != null) {
            if (serviceDetail.desc_images.isNotEmpty()) {
                var llDescImages = findViewById<LinearLayout>(R.id.llDescImages)
                llDescImages.visibility = View.VISIBLE

                setLinearLayoutManager(this, findViewById(R.id.rvDescImage), 2)
                val adapter = DescImagesAdapter(context!!, serviceDetail.desc_images)
                findViewById<RecyclerView>(R.id.rvDescImage).adapter = adapter
            } else {
                var llDescImages = findViewById<LinearLayout>(R.id.llDescImages)
                llDescImages.visibility = View.GONE
            }
        } else {
            var llDescImages = findViewById<LinearLayout>(R.id.llDescImages)
            llDescImages.visibility = View.GONE
        }

        // The whole description block is hidden only when there is no long description and no
        // description images. If either one exists, the block stays visible.
        if (serviceDetail.longDesc.length == 0 && serviceDetail.desc_images.isNullOrEmpty()) {
            var divDescriptionHTML = findViewById<LinearLayout>(R.id.divDescriptionHTML)
            divDescriptionHTML.visibility = View.GONE
        } else {
            var divDescriptionHTML = findViewById<LinearLayout>(R.id.divDescriptionHTML)
            divDescriptionHTML.visibility = View.VISIBLE
        }


    }

    /**
     * Sends each click to its handler. The non-null assertion assumes the click always comes with
     * a view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.divGoToCart -> {
                NewIntentWithAnimation(NtiMallActivity::class.java, true, false)
            }

            R.id.divChat -> {
                // Chat needs a signed-in user. Otherwise the user is sent to the sign-in screen.
                if (getIsLoginSuccess()) {
                    SetFreshChat()
                } else {
                    NewIntentWithAnimation(SignNewActivity::class.java, true, false)
                }
            }

            R.id.imgAdd -> {
                onClickAdd()
            }

            R.id.imgRemove -> {
                onClickRemove()
            }

            // The local cart is updated first. Then every stored row is posted, so the server gets
            // the whole cart and not just this service.
            R.id.btnAddToCart -> {
                addToCart()

                // Rows stored with the false flag are sent as the cart, and rows stored with the
                // true flag are sent as the wish list.
                var cartdata =
                    dbHelper.readAllPackageServiceCart(false)

                var wishListData =
                    dbHelper.readAllPackageServiceCart(true)
                if (getIsLoginSuccess()) {
                    presenter.postAddToCartWithLogin(cartdata, wishListData)
                } else {
                    presenter.postAddToCartWithoutLogin(
                        cartdata, wishListData, getIMEI()
                    )
                }
            }

            // Buying right away skips the local cart. It builds a one-item list from the current
            // quantity, so qty 3 at price 100 gives a sub_total of 300.
            R.id.btnPlaceOrder -> {
                if (getIsLoginSuccess()) {
                    val arrayList = ArrayList<CartListData>()

                    var imageUrl: String = ""
                    if (serviceDetail.image.isNotEmpty()) {
                        imageUrl = serviceDetail.image[0] as String
                    }

                    arrayList.add(
                        CartListData(
                            serviceDetail.id,
                            imageUrl,
                            qty,
                            serviceDetail.name,
                            SERVICES_TYPE,
                            serviceDetail.id,
                            0,
                            serviceDetail.price,
                            serviceDetail.price * qty
                        )
                    )
                    var hashMap = HashMap<String, Any>()
                    // The list is sent as JSON under JSON_DATA, with the CHECk_FROM_BUY key
                    // spelled exactly as ConfirmTransaction reads it.
                    hashMap["JSON_DATA"] = Gson().toJson(arrayList).toString()
                    hashMap["CHECk_FROM_BUY"] = "Service"
                    NewIntentWithData(
                        ConfirmTransaction::class.java, hashMap, false, false
                    )
                } else {
                    NewIntentWithAnimation(SignNewActivity::class.java, true, false)
                }
            }

        }
    }

    override fun showProgress() {
        ShowProgressDialog()
    }

    override fun hideProgress() {
        HideProgressDialog()
    }

    /**
     * Sets the Freshchat user's name and phone, identifies the user by mobile number, and sends an
     * inquiry about this service. It then opens the conversation filtered by the autocare tag.
     */
    private fun SetFreshChat() {
        freshchatUser = getFreshchatInstance(this).user
        freshchatUser.setFirstName(getUserName().toString())
        freshchatUser.setPhone(getCountryCode(), getMobileNo())

        // If no restore id is stored, the user is identified with a null restore id. Otherwise the
        // stored id is passed so the earlier conversation is restored.
        if (getRestoreId() == "") {
            getFreshchatInstance(this).identifyUser(getMobileNo(), null)
        } else {
            getFreshchatInstance(this).identifyUser(
                getMobileNo(), getRestoreId()
            ).user
        }
        // If setUser throws MethodNotAllowedException, the trace is printed and the chat still
        // opens with the user as identified above.
        try {
            getFreshchatInstance(this).setUser(freshchatUser)
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }

        val allTags: List<String> = convertStringToList("autocare", ",")

        val tagsFilter = ConversationOptions()
            .filterByTags(allTags, "autocare")
        // Both branches run the same steps. Together they send an inquiry only when the stored
        // product name differs from this service's name. For example, with "" stored and a service
        // named Wash, the message is sent and Wash is stored, so a second tap sends nothing.
        if (getproduct()=="") {
            if(getproduct()!=serviceDetail.name){

                StopTimer()
                 setproduct(serviceDetail.name)

                val message = "${getString(R.string.product_inquiry_supportText)} ${serviceDetail.name}?"
                var message2 = FreshchatMessage().setTag("autocare").setMessage(message)
                Freshchat.sendMessage(this, message2)

                var fres = getFreshchatInstance(this).user
                // The restore id is read back right after sending, stored, and reported through
                // addChatId with the autocare tag.
                var res = fres.restoreId
                setRestoreID(res)
                cartDetailsPresenter.addChatId(getRestoreId(),"autocare")

                StartTimer()
            }
        }
        else if(getproduct()!=serviceDetail.name){
            StopTimer()
          setproduct(serviceDetail.name)

            val message = "${getString(R.string.product_inquiry_supportText)} ${serviceDetail.name}?"
            var message2 = FreshchatMessage().setTag("autocare").setMessage(message)
            Freshchat.sendMessage(this, message2)

            var fres = getFreshchatInstance(this).user
            var res = fres.restoreId
            setRestoreID(res)
            cartDetailsPresenter.addChatId(getRestoreId(),"autocare")

            StartTimer()
        }
        // Runs every time, whether or not a message was sent.
        Freshchat.showConversations(applicationContext, tagsFilter)
    }

    /*Add to cart*/
    override fun successAddToCart(data: String) {
        // addToCart has already updated the local cart by the time this runs, so only the
        // analytics event and the toast happen here.
        FirebaseAnalyticsLogEvent.firebaseAnalyticsLogEventAddToCartService(
            firebaseAnalytics,
            serviceDetail.name
        )
        ToastMessage(getString(R.string.success_add_cart))

    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
        ToastMessage(getString(R.string.success_place_order))
    }

    override fun error(e: Throwable) {
        // Hands the error to the shared onError handler, cast to ANError.
        onError(e as ANError)
    }

    /**
     * No upper limit is applied; each tap adds one and updates the label.
     */
    private fun onClickAdd() {
        qty = qty + 1
        val tvQty = findViewById<TextView>(R.id.tvQty)
        tvQty.setText(qty.toString())
    }

    private fun onClickRemove() {
        // The count never goes below 1, so tapping minus at 1 does nothing.
        if (qty > 1) {
            qty = qty - 1
            val tvQty = findViewById<TextView>(R.id.tvQty)
            tvQty.setText(qty.toString())
        }
    }

    /**
     * Adds the current quantity of this service to the stored cart. A new row is inserted if none
     * matches; otherwise the stored row is updated with the quantities added together. Then the
     * picker is reset to 1.
     */
    private fun addToCart() {

        var qtyCount = 0

        var imageUrl: String = ""
        if (serviceDetail.image.isNotEmpty()) {
            imageUrl = serviceDetail.image[0] as String
        }

        val addCart = CartListData(
            serviceDetail.id,
            imageUrl,
            qty,
            serviceDetail.name,
            SERVICES_TYPE,
            serviceDetail.id,
            0,
            serviceDetail.price,
            (qty * serviceDetail.price)
        )

        val dataMainCart =
            dbHelper.readAllPackageServiceCart(false)
        // A null or empty cart always gets a fresh row, with no search.
        if (dataMainCart == null || dataMainCart.size == 0) {

            dbHelper.insertPackageServiceCart(addCart, false)
            manageCartCount()
        } else {
            var found = false

            for (i in dataMainCart.indices) {
                // A row matches on lnkmappingid and type together, so a product with the same id
                // is not merged. The loop stops at the first match.
                if (dataMainCart[i].lnkmappingid == serviceDetail.id && dataMainCart[i].type == SERVICES_TYPE) {
                    qtyCount = dataMainCart[i].qty
                    found = true
                    break
                }
            }
            if (!found) {
                dbHelper.insertPackageServiceCart(addCart, false)
                manageCartCount()
            } else {
                // Already in the cart: add the chosen quantity to the stored one
                addCart.qty = qtyCount + qty
                // With 2 stored and 3 picked, the row becomes qty 5 and sub_total 5 × price.
                addCart.sub_total = addCart.qty * serviceDetail.price
                dbHelper.updatePackageServiceCart(addCart, false)
                manageCartCount()
            }
        }
        qty = 1
        val tvQty = findViewById<TextView>(R.id.tvQty)
        tvQty.setText(qty.toString())
    }

    /**
     * The badge counts cart rows, not units. Two rows with quantities 5 and 1 show "2", and the
     * badge hides when there are no rows.
     */
    private fun manageCartCount() {
        try {
            val dataMainCart =
                dbHelper.readAllPackageServiceCart(false)
            if (dataMainCart.size > 0) {
                val lblCartCount = findViewById<TextView>(R.id.lblCartCount)
                lblCartCount.visibility = View.VISIBLE
                lblCartCount.setText(dataMainCart.size.toString())
            } else {
                val lblCartCount = findViewById<TextView>(R.id.lblCartCount)
                lblCartCount.visibility = View.GONE
            }
        }  catch (es: Exception) {
            es.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // The activity is finished first. The restore-id sync below still runs, because
        // cartDetailsPresenter was created in onCreate.
        super.onBackPressed()
        if (getIsLoginSuccess()) {

            // The restore id is saved and reported only once, while none is stored yet.
            if (getRestoreId() == "") {
                var  fres=getFreshchatInstance(this).user
                var res = fres.restoreId
                setRestoreID(res)
                cartDetailsPresenter.addChatId(getRestoreId(), "autocare")
            }
        }

        NextPreviousAnimation(false, true)
    }

    override fun onResume() {
        // Saves the restore id here too, so returning from the chat screen reports it even if the
        // user never goes back through this activity.
        super.onResume()
        if (getIsLoginSuccess()) {
            if (getRestoreId() == "") {
                var  fres=getFreshchatInstance(this).user
                var res = fres.restoreId
                setRestoreID(res)
                cartDetailsPresenter.addChatId(getRestoreId(), "autocare")
            }
        }
        // Refreshes the badge after returning from other screens that may have changed the cart.
        manageCartCount()
    }

    override fun successTopic(data: String) {
    }
    override fun successCartList(data: List<CartListData>) {
    }
    override fun successProductDetails(data: ProductsResponse) {
    }

    override fun successServicesDetails(data: ServicesResponse) {
        // The fetched copy replaces the intent copy before FirstLoad reads it. The layout is shown
        // only after binding, so a half-filled screen never appears.
        serviceDetail = data
        FirstLoad()
        mainViewDisplay(true)
    }

    override fun successPackagesDetails(data: PackagesResponse) {
    }

    /**
     * Shows or hides the main details layout. onCreate hides it until the fetch succeeds.
     */
    private fun mainViewDisplay(isDisplay: Boolean) {
        if (isDisplay) {
            var divMainLayout = findViewById<RelativeLayout>(R.id.rlDetailsDisplay)
            divMainLayout.visibility = View.VISIBLE
        } else {
            var divMainLayout = findViewById<RelativeLayout>(R.id.rlDetailsDisplay)
            divMainLayout.visibility = View.GONE
        }
    }
}
