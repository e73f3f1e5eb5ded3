/*
 * Shows one service package in detail. The launching intent carries a JSON copy of the package,
 * but only its id is used until the presenter returns the full record. Only then is the detail
 * area filled in and made visible. From here the user sets a quantity and can do one of two
 * things. The first is to add the package to a local cart table, which merges by package id and
 * then sends the cart to the server. The second is to go straight to order confirmation with a
 * one-row order. The quantity sits in the companion object, so every instance of this screen
 * shares it. It is reset to 1 on load and after each add.
 */
package com.garlador.mall.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.mall.NtiMallActivity
import com.garlador.mall.activities.product.ProductDetailsNewActivity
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
import com.garlador.mall.utils.*
import com.garlador.mall.views.CartDetailsView
import com.garlador.mall.views.cart.CartView

/**
 * Implements both CartView and CartDetailsView, so callbacks from the cart presenter and the
 * details presenter both land in this activity.
 */
class PackageDetails : AppCompatActivity(), View.OnClickListener, CartView, CartDetailsView {

    /**
     * Posts the locally stored cart rows to the server after an add-to-cart tap.
     */
    lateinit var presenter: CartPresenter
    /**
     * Fetches the package details and records the chat restore id through addChatId.
     */
    lateinit var packageDetails: CartDetailsPresenter
    lateinit var dbHelper: DBHelper

    /**
     * Assigned in firstLoad, either to an empty list or to the package's service_detail.
     */
    lateinit var serviceList: List<ServicesResponse>
    lateinit var productsList: List<ProductsResponse>
    /**
     * First parsed from the intent, then replaced by the server copy in successPackagesDetails
     * before any field other than id is read.
     */
    lateinit var packagesResponse: PackagesResponse

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var context: Context

    lateinit var serviceAdapter: ServicesAdapter
    lateinit var productsAdapter: ProductsAdapter

    companion object {
        /**
         * Lives in the companion object, so it is one value shared by every PackageDetails
         * instance rather than per-screen state.
         */
        var qty: Int = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.package_details)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.setTitle(getString(R.string.package_detail))

        context = this

        firebasedAnalyticsInit()

        // The extra is expected to be a PackagesResponse serialized with Gson by the launching
        // screen.
        packagesResponse = Gson().fromJson(
            intent.getStringExtra(INTENT_DATA),
            PackagesResponse::class.java
        )

        InitView()

        packageDetails = CartDetailsPresenter(context, this)
        // The reply arrives in successPackagesDetails, which runs firstLoad and reveals the
        // content.
        packageDetails.getPackagesDetails(packagesResponse.id.toString())
    }

    private fun firebasedAnalyticsInit() {
        firebaseAnalytics = Firebase.analytics
    }

    private fun InitView() {
        dbHelper = DBHelper(context)

        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)

        // Keeps the detail area hidden until successPackagesDetails fills it, so the user never
        // sees empty labels.
        mainViewDisplay(false)

        presenter = CartPresenter(context, this)

        findViewById<Button>(R.id.btnDescription).setOnClickListener(this)
        findViewById<Button>(R.id.btnServices).setOnClickListener(this)
        findViewById<Button>(R.id.btnProducts).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.divGoToCart).setOnClickListener(this)
        findViewById<TextView>(R.id.btnPlaceOrder).setOnClickListener(this)
        findViewById<TextView>(R.id.btnAddToCart).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.divChat).setOnClickListener(this)
        findViewById<SquareImageView>(R.id.imgAdd).setOnClickListener(this)
        findViewById<SquareImageView>(R.id.imgRemove).setOnClickListener(this)
    }

    /**
     * Toggles only the detail container; the toolbar stays visible either way.
     */
    private fun mainViewDisplay(isDisplay: Boolean) {
        if (isDisplay)
            findViewById<RelativeLayout>(R.id.rlDetailsDisplay).visibility = View.VISIBLE
        else
            findViewById<RelativeLayout>(R.id.rlDetailsDisplay).visibility = View.GONE
    }

    /**
     * Runs only after the server reply has replaced packagesResponse. It resets the quantity,
     * binds every label and list, and then scrolls to the description.
     */
    @SuppressLint("SetTextI18n")
    private fun firstLoad() {
        //set qty
        qty = 1
        findViewById<TextView>(R.id.tvQty).text = qty.toString()

        //set cart count display-value
        manageCartCount()

        //set package image
        try {
            // An empty image list throws here. The exception is only logged, and the image view
            // keeps whatever it already showed.
            LoadImage(
                this,
                packagesResponse.image[0],
                findViewById<SquareImageView>(R.id.imgPackageImage)
            )
        } catch (e: Exception) {
            Log.d("ImageNotFound", e.toString())
        }

        //set logic to display data
        findViewById<TextView>(R.id.lblPackageTitle).text = packagesResponse.name
        findViewById<TextView>(R.id.lblCode).text = packagesResponse.code

        //logEvent firebase
        val firebaseAnalyticsLogEvent = FirebaseAnalyticsLogEvent
        // Logs the view of this package by name each time the details load.
        firebaseAnalyticsLogEvent.firebaseAnalyticsLogEventPassPackageDetails(
            firebaseAnalytics,
            packagesResponse.name
        )

        //set data
        if (!TextUtils.isEmpty(packagesResponse.shortDesc)) {
            findViewById<TextView>(R.id.lblPackageSubTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.lblPackageSubTitle)
                .setText(
                    Html.fromHtml(
                        packagesResponse.shortDesc,
                        URLImageParser(
                            findViewById(R.id.lblPackageSubTitle),
                            this@PackageDetails
                        ), null
                    )
                )
        } else
            findViewById<TextView>(R.id.lblPackageSubTitle).visibility = View.GONE

        // Shows the package price prefixed with the currency symbol, for example a price of 250
        // displays as the symbol, a space and 250.
        findViewById<TextView>(R.id.lblDiscountPrice).text =
            getCurrencySymbol(this) + " " + packagesResponse.price.toString()

        if (packagesResponse.longDesc.isNotEmpty()) {
            findViewById<TextView>(R.id.lblPackageDescription).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.lblPackageDescription)
                .setText(
                    Html.fromHtml(
                        packagesResponse.longDesc,
                        URLImageParser(
                            findViewById(R.id.lblPackageDescription),
                            this@PackageDetails
                        ), null
                    )
                )
        } else {
            findViewById<TextView>(R.id.lblPackageDescription).visibility = View.GONE
        }
        // The original-price row is hidden, although its label below is still given the same text
        // as the displayed price.
        findViewById<RelativeLayout>(R.id.divOriginalPrice).visibility = View.GONE

        findViewById<TextView>(R.id.lblOriginalPrice).text =
            getCurrencySymbol(this) + " " + packagesResponse.price.toString()

        // Starting from empty lists means a null service_detail or product_detail still yields a
        // valid adapter with zero items.
        serviceList = ArrayList()
        productsList = ArrayList()

        val listServices = findViewById<RecyclerView>(R.id.listServices)
        setGridLayoutManager(this, listServices, true, 2)
        val listProducts = findViewById<RecyclerView>(R.id.listProducts)
        setGridLayoutManager(this, listProducts, true, 2)

        if (packagesResponse.service_detail != null)
            serviceList = packagesResponse.service_detail

        if (packagesResponse.product_detail != null)
            productsList = packagesResponse.product_detail

        // Each section header is hidden when its list is empty, so only populated sections take up
        // space.
        if (serviceList.isNotEmpty())
            findViewById<LinearLayout>(R.id.divServices).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.divServices).visibility = View.GONE

        if (productsList.isNotEmpty())
            findViewById<LinearLayout>(R.id.divProducts).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.divProducts).visibility = View.GONE

        serviceAdapter = ServicesAdapter(context, serviceList)
        listServices.adapter = serviceAdapter

        productsAdapter = ProductsAdapter(context, productsList)
        listProducts.adapter = productsAdapter

        // The description-image list is shown only when desc_images is both non-null and
        // non-empty.
        if (packagesResponse.desc_images != null) {
            if (packagesResponse.desc_images.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.llDescImages).visibility =
                    View.VISIBLE

                val rvDescImage: RecyclerView = findViewById(R.id.rvDescImage)
                setLinearLayoutManager(this, rvDescImage, 2)

                val desc_images = packagesResponse.desc_images
                val adapter = DescImagesAdapter(context, desc_images)
                rvDescImage.adapter = adapter
            } else {
                findViewById<LinearLayout>(R.id.llDescImages).visibility =
                    View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.llDescImages).visibility =
                View.GONE
        }

        // The description block is hidden only when there is no long description and no
        // description image. For example, an empty longDesc with two images still shows the block.
        if (packagesResponse.longDesc.isEmpty()) {
            if (packagesResponse.desc_images == null || packagesResponse.desc_images.isEmpty()) {
                findViewById<LinearLayout>(R.id.divDescriptionHTML).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.divDescriptionHTML).visibility = View.VISIBLE
            }
        } else {
            findViewById<LinearLayout>(R.id.divDescriptionHTML).visibility = View.VISIBLE
        }
        // Starts the user at the description section once all content is bound.
        focusOnDescription()
    }

    /**
     * A single listener serves the toolbar, the quantity stepper, the section tabs and the cart
     * and order buttons, dispatching on view id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> onBackPressed()
            R.id.imgAdd -> onClickAdd()
            R.id.imgRemove -> onClickRemove()
            // Chat needs a logged-in user; otherwise the sign-in screen is opened instead.
            R.id.divChat -> {
                if (getIsLoginSuccess(this))
                    SetFreshChat()
                else
                    NewIntentWithAnimation(
                        this,
                        SignNewActivity::class.java, true, false
                    )
            }

            // The package is first merged into the local table, and the whole local cart is then
            // posted. The server therefore receives every stored row, not just this package.
            R.id.btnAddToCart -> {
                addToCart()

                // Read after addToCart so the posted arrays already include the row just inserted
                // or updated. The false flag reads the table addToCart writes to; the true flag
                // reads the other table.
                val serviceArray =
                    dbHelper.readAllPackageServiceCart(false)
                val productArray =
                    dbHelper.readAllPackageServiceCart(true)

                // Logged-in users post under their account. Guests post with the value from
                // getIMEI, which identifies the device instead.
                if (getIsLoginSuccess(this))
                    presenter.postAddToCartWithLogin(
                        serviceArray,
                        productArray
                    )
                else
                    presenter.postAddToCartWithoutLogin(
                        serviceArray,
                        productArray,
                        getIMEI(this)
                    )

            }

            // Buying directly skips the local cart and builds a one-row order from the current
            // quantity.
            R.id.btnPlaceOrder -> {
                if (getIsLoginSuccess(this)) {
                    val orderList = ArrayList<CartListData>()

                    var Image = ""
                    if (packagesResponse.image.isNotEmpty())
                        Image = packagesResponse.image[0]

                    // The package id fills both id slots and the third numeric field is 0. The
                    // subtotal is price times qty, so a price of 250 with qty 3 gives 750.
                    val data = CartListData(
                        packagesResponse.id,
                        Image,
                        qty,
                        packagesResponse.name,
                        PACKAGES_TYPE,
                        packagesResponse.id,
                        0,
                        packagesResponse.price,
                        packagesResponse.price * qty
                    )

                    orderList.add(data)

                    val map = HashMap<String, Any>()
                    // ConfirmTransaction receives the order as a JSON array string, plus a marker
                    // saying the purchase started from a package.
                    map.put("JSON_DATA", Gson().toJson(orderList).toString())
                    map.put("CHECk_FROM_BUY", "Package")
                    NewIntentWithData(this, ConfirmTransaction::class.java, map, false, false)
                } else {
                    NewIntentWithAnimation(
                        this,
                        SignNewActivity::class.java, true, false
                    )
                }
            }

            // The cart button opens NtiMallActivity rather than a dedicated cart screen.
            R.id.divGoToCart -> {
                NewIntentWithAnimation(
                    this,
                    NtiMallActivity::class.java, true, false
                )
            }
            R.id.btnDescription -> focusOnDescription()
            R.id.btnServices -> focusOnServices()
            R.id.btnProducts -> focusOnProducts()
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Logs the add-to-cart analytics event only once the server has confirmed the add.
     */
    override fun successAddToCart(data: String) {
        //logEvent firebase
        val firebaseAnalyticsLogEvent = FirebaseAnalyticsLogEvent
        firebaseAnalyticsLogEvent.firebaseAnalyticsLogEventAddToCartPackage(
            firebaseAnalytics,
            packagesResponse.name
        )

        val message = getString(R.string.success_add_cart)
        ToastMessage(this, message)
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
        val message = getString(R.string.success_place_order)
        ToastMessage(this, message)
    }

    /**
     * Every presenter failure is passed to onError as an ANError.
     */
    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    /**
     * The quantity has no upper bound here.
     */
    private fun onClickAdd() {
        qty += 1
        findViewById<TextView>(R.id.tvQty).text = qty.toString()
    }

    /**
     * The quantity never drops below 1; taps at 1 are ignored.
     */
    private fun onClickRemove() {
        if (qty > 1) {
            qty -= 1
            findViewById<TextView>(R.id.tvQty).text = qty.toString()
        }
    }

    /**
     * Merges this package into the local cart table. If a row with the same package id and
     * PACKAGES_TYPE exists, its quantity is increased; otherwise a new row is inserted.
     */
    private fun addToCart() {
        var Image = ""
        if (packagesResponse.image.isNotEmpty())
            Image = packagesResponse.image[0]

        val data = CartListData(
            packagesResponse.id,
            Image,
            qty,
            packagesResponse.name,
            PACKAGES_TYPE,
            packagesResponse.id,
            0,
            packagesResponse.price,
            packagesResponse.price * qty
        )

        val serviceArray = dbHelper.readAllPackageServiceCart(false)

        // A null or empty table skips the search and goes straight to insert.
        if (serviceArray != null && serviceArray.size != 0) {
            for (i in serviceArray.indices) {
                // A row matches only when both the mapping id equals this package id and its type
                // is PACKAGES_TYPE, so a service with the same id is not merged.
                if (serviceArray.get(i).lnkmappingid == packagesResponse.id && serviceArray.get(
                        i
                    ).type == PACKAGES_TYPE
                ) {
                    // Adds to the stored quantity rather than replacing it. For example, 2 stored
                    // plus 3 selected gives 5, and at a price of 250 the subtotal is recomputed as
                    // 1250.
                    data.qty = serviceArray.get(i).qty + qty
                    data.sub_total = packagesResponse.price * data.qty
                    dbHelper.updatePackageServiceCart(data, false)
                    manageCartCount()

                    // The return skips the insert below, so the stepper has to be reset here too.
                    qty = 1
                    findViewById<TextView>(R.id.tvQty).text = qty.toString()
                    return
                }
            }
            // Reached only when no stored row matched.
            dbHelper.insertPackageServiceCart(data, false)
            manageCartCount()
        } else {
            dbHelper.insertPackageServiceCart(data, false)
            manageCartCount()
        }
        // After any add the stepper goes back to 1 for the next selection.
        qty = 1
        findViewById<TextView>(R.id.tvQty).text = qty.toString()
    }

    /**
     * The badge shows how many rows are in the table, not the sum of their quantities. One package
     * stored with qty 5 shows 1. Any exception leaves the badge unchanged.
     */
    private fun manageCartCount() {
        try {
            val serviceArray =
                dbHelper.readAllPackageServiceCart(false)

            if (serviceArray.size > 0) {
                findViewById<TextView>(R.id.lblCartCount).visibility = View.VISIBLE
                findViewById<TextView>(R.id.lblCartCount).text = serviceArray.size.toString()
            } else {
                findViewById<TextView>(R.id.lblCartCount).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An inner class, so its click handler can launch screens with this@PackageDetails as the
     * context.
     */
    inner class ServicesAdapter(
        private val context: Context,
        private val AdapterList: List<ServicesResponse>
    ) : RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_package_service_product_cell,
                        parent,
                        false
                    )
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            //Set images
            try {
                // A service with no images throws here. The exception is logged and the picture
                // cleared.
                LoadImage(
                    context,
                    AdapterList[position].image[0],
                    holder.imgProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }

            //set data
            holder.lblServiceName.text = AdapterList[position].name
            holder.lblServiceCode.text = AdapterList[position].code
            // The price is formatted but its label is hidden, so package items show no individual
            // price.
            holder.lblServicePrice.visibility = View.GONE
            holder.lblServicePrice.text =
                getCurrencySymbol(context) + " " + AdapterList[position].price.toString()


            // The listener captures the bound position and passes the full ServicesResponse as
            // JSON. IsPackage true tells ServiceDetails that it was opened from a package.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val map = HashMap<String, Any>()
                    map.put(
                        "IsPackage",
                        true
                    )
                    map.put(
                        "Service",
                        Gson().toJson(
                            AdapterList[position]
                        ).toString()
                    )
                    NewIntentWithData(
                        this@PackageDetails,
                        ServiceDetails::class.java, map, false, false
                    )

                }
            })
        }

        /**
         * Caches the four views of the shared cell layout so binding avoids repeated lookups.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.findViewById(R.id.lblServiceName)
            var lblServiceCode: TextView = view.findViewById(R.id.lblServiceCode)
            var lblServicePrice: TextView = view.findViewById(R.id.lblServicePrice)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)
        }
    }

    /**
     * Reuses the service cell layout. The code label shows the product's unit name instead of a
     * code.
     */
    inner class ProductsAdapter(
        private val context: Context,
        private val AdapterList: List<ProductsResponse>
    ) : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_package_service_product_cell,
                        parent,
                        false
                    )
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            //Set images
            try {
                // The picture comes from the first image of the first variant. If either list is
                // empty, it throws and the picture is cleared.
                LoadImage(
                    context,
                    AdapterList[position].variant[0].image[0],
                    holder.imgProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }

            //set data
            holder.lblServiceName.text = AdapterList[position].product_name
            holder.lblServiceCode.text = AdapterList[position].unit_name
            holder.lblServicePrice.visibility = View.GONE
            // firstOrNull keeps a product with no variants from throwing here; the text is then
            // just the symbol and a space.
            holder.lblServicePrice.text =
                getCurrencySymbol(context) + " " + (AdapterList[position].variant.firstOrNull()?.sale_price?.toString() ?: "")


            // Opens the product screen with the product's JSON and IsPackage set to true.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val map = HashMap<String, Any>()
                    map.put(
                        "IsPackage",
                        true
                    )
                    map.put(
                        "Product",
                        Gson().toJson(
                            AdapterList[position]
                        ).toString()
                    )
                    NewIntentWithData(
                        this@PackageDetails,
                        ProductDetailsNewActivity::class.java, map, false, false
                    )

                }
            })
        }

        /**
         * Same field names as the service holder, because both bind the same layout.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.findViewById(R.id.lblServiceName)
            var lblServiceCode: TextView = view.findViewById(R.id.lblServiceCode)
            var lblServicePrice: TextView = view.findViewById(R.id.lblServicePrice)
            var imgProductImage: SquareImageView = view.findViewById(R.id.imgProductImage)
        }
    }

    /**
     * The scroll is posted so it runs after layout. Before layout the section's top would still be
     * 0 and the scroll would land at the wrong place.
     */
    fun focusOnDescription() {
        findViewById<NestedScrollView>(R.id.nestedScrollView).post(object : Runnable {
            override fun run() {
                findViewById<NestedScrollView>(R.id.nestedScrollView)
                    .scrollTo(0, findViewById<LinearLayout>(R.id.divDescription).top)
            }
        })
    }

    /**
     * Scrolls to the services section, which is hidden and has no height when the package has no
     * services.
     */
    fun focusOnServices() {
        findViewById<NestedScrollView>(R.id.nestedScrollView).post(object : Runnable {
            override fun run() {
                findViewById<NestedScrollView>(R.id.nestedScrollView)
                    .scrollTo(0, findViewById<LinearLayout>(R.id.divServices).top)
            }
        })
    }

    /**
     * Scrolls to the products section, which is hidden and has no height when the package has no
     * products.
     */
    fun focusOnProducts() {
        findViewById<NestedScrollView>(R.id.nestedScrollView).post(object : Runnable {
            override fun run() {
                findViewById<NestedScrollView>(R.id.nestedScrollView)
                    .scrollTo(0, findViewById<LinearLayout>(R.id.divProducts).top)
            }
        })
    }

    /**
     * Identifies the logged-in user to Freshchat and may post an inquiry naming this package
     * before opening the conversation list.
     */
    private fun SetFreshChat() {
        //set freshchat
        freshchatUser = getFreshchatInstance(context).getUser()
        freshchatUser.setFirstName(getUserName(this).toString())
        freshchatUser.setPhone(
            getCountryCode(this),
            getMobileNo(this)
        )
        // With no stored restore id the user is identified by mobile number alone; otherwise the
        // stored id is passed so the earlier conversation is restored.
        if (getRestoreId(this) == "") {
            getFreshchatInstance(context)
                .identifyUser(getMobileNo(context), null)
        } else {
            getFreshchatInstance(context)
                .identifyUser(getMobileNo(this), getRestoreId(this)).user
        }
        // setUser can throw MethodNotAllowedException; it is caught and printed so opening the
        // chat continues.
        try {
            getFreshchatInstance(this).setUser(freshchatUser)
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }

        // Splitting on commas gives a single tag here, and the conversation list is filtered to
        // it.
        val users = ("autocare")
        val tags: List<String> =
            convertStringToList(users, ",")
        val conversationOptions = ConversationOptions()
        conversationOptions.filterByTags(tags, "autocare")

        // Both branches send the inquiry only when the stored product name differs from this
        // package's name. Opening chat again on the same package therefore does not resend the
        // message.
        if (getproduct(this) == "") {
            if (getproduct(this) != packagesResponse.name) {
                // The timer is stopped before the product name is replaced and restarted after the
                // message is sent.
                StopTimer(this)
                setproduct(this, packagesResponse.name)
                var strings: String =
                    getString(R.string.product_inquiry_supportText) + " " + packagesResponse.name + "?"
                // The inquiry is the support text followed by the package name and a question
                // mark.
                Freshchat.sendMessage(
                    context,
                    FreshchatMessage().setTag("autocare")
                        .setMessage(strings)
                )
                // Saves the restore id Freshchat holds after the message, so later sessions can
                // restore this conversation.
                setRestoreID(
                    this,
                    getFreshchatInstance(context).getUser().restoreId
                )
                //If isLogin Call API
                if (packageDetails != null)
                    packageDetails.addChatId(getRestoreId(this), "autocare")
                StartTimer(this)
            }
        } else {
            if (getproduct(this) != packagesResponse.name) {
                StopTimer(this)
                setproduct(this, packagesResponse.name)
                var strings: String =
                    getString(R.string.product_inquiry_supportText) + " " + packagesResponse.name + "?"
                Freshchat.sendMessage(
                    context,
                    FreshchatMessage().setTag("autocare")
                        .setMessage(strings)
                )
                setRestoreID(
                    this,
                    getFreshchatInstance(context).getUser().restoreId
                )
                //If isLogin Call API
                if (packageDetails != null)
                    packageDetails.addChatId(getRestoreId(this), "autocare")
                StartTimer(this)
            }
        }

        //Open chat
        Freshchat.showConversations(
            applicationContext, conversationOptions
        )
    }

    /**
     * The server record replaces the intent copy before binding, so every label reflects the
     * fetched data.
     */
    override fun successPackagesDetails(data: PackagesResponse) {
        packagesResponse = data
        firstLoad()
        mainViewDisplay(true)
    }

    /**
     * These callbacks belong to the view interfaces but this screen has nothing to do for them.
     */
    override fun successServicesDetails(data: ServicesResponse) {
    }

    override fun successProductDetails(data: ProductsResponse) {
    }

    override fun successTopic(data: String) {
    }

    /**
     * Runs when returning from screens such as sign-in or chat. A logged-in user without a stored
     * restore id gets it from Freshchat and sent to the server.
     */
    override fun onResume() {
        super.onResume()

        if (getIsLoginSuccess(this) && getRestoreId(this) == "") {
            //getRestoreId
            setRestoreID(
                this,
                getFreshchatInstance(this).getUser().restoreId
            )
            //If isLogin Call API
            if (packageDetails != null)
                packageDetails.addChatId(getRestoreId(this), "autocare")
        }
        // Refreshes the badge because other screens may have changed the local cart.
        manageCartCount()
    }

    override fun successCartList(data: List<CartListData>) {
    }

    /**
     * Repeats the restore-id sync from onResume, so a chat started on this screen is recorded even
     * when leaving right away.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (getIsLoginSuccess(this) && getRestoreId(this) == "") {
            //getRestoreId
            setRestoreID(
                this,
                getFreshchatInstance(this).getUser().restoreId
            )
            //If isLogin Call API
            if (packageDetails != null)
                packageDetails.addChatId(getRestoreId(this), "autocare")
        }

        // Plays the transition after finishing has been requested by super.onBackPressed.
        NextPreviousAnimation(this, false, true)
    }

}
