/*
 * Runs the checkout confirmation screen. It takes a serialized cart, an address or store and
 * cart-kind flags from the launching intent, totals the items, and shows shipping, discounts and
 * coupons. It also lets the user change the address and pick a saved Stripe payment method. Place
 * Order asks PaymentIntentPresenter for a payment intent and confirms it with Stripe; only when
 * Stripe reports the intent as succeeded is the order posted through payment(). The shared amount
 * fields are updated by presenter callbacks and activity results before showDiscountAndTotal
 * redraws them, and a placed order clears the local cart, logs analytics and opens the receipt.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.couponcode.ViewOfferCouponCodeActivity
import com.garlador.mall.activities.user.address.AddressActivity
import com.garlador.mall.activities.user.orderhistory.ReceiptActivity
import com.garlador.mall.common.CalculationPrice
import com.garlador.mall.common.FirebaseAnalyticsLogEvent
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.cart.UserCartData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.garlador.mall.presenter.placeorder.PaymentIntentPresenter
import com.garlador.mall.presenter.product.ConfirmTransactionPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.placeorder.CreatePaymentIntentView
import com.garlador.mall.views.product.ConfirmTransactionView
import com.stripe.android.ApiResultCallback
import com.stripe.android.CustomerSession
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeError
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.Customer
import com.stripe.android.model.PaymentMethod
import com.stripe.android.view.PaymentMethodsActivityStarter
import kotlinx.android.synthetic.main.confirm_transaction.*

import java.lang.ref.WeakReference
import java.util.Objects

/**
 * Acts as the view for both presenters, so network results arrive through the override callbacks
 * below rather than as return values, and each callback works directly on this activity's views
 * and amount fields.
 */
class ConfirmTransaction : AppCompatActivity(), View.OnClickListener, ConfirmTransactionView,
    CreatePaymentIntentView {
    lateinit var context: Context
    lateinit var dbHelper: DBHelper
    lateinit var orderList: ArrayList<CartListData>
    lateinit var presenter: ConfirmTransactionPresenter
    lateinit var paymentIntentPresenter: PaymentIntentPresenter
    var addressData: AddressData? = null
    /**
     * Request code for AddressActivity; onActivityResult matches it to reload the stored default
     * address.
     */
    val REQUEST_CHANGE_ADDRESS = 111
    /**
     * Raw JSON strings from the intent, kept alongside their parsed forms.
     */
    var addressJson: String? = ""
    var storeDataJson: String? = ""
    var orderListJson: String? = ""
    var storeData: StoreListResponse? = null
    /**
     * Amounts in the cart currency: shippingCharge and discount come from the shipping-band
     * response, couponDiscount and couponCode from the coupon screen, and totalAmount is the item
     * sum before any of them.
     */
    var shippingCharge = 0.0
    var discount = 0.0
    var couponCode = ""
    var couponDiscount = 0.0
    var totalAmount = 0.0
    /**
     * Cart-kind flags from the intent; they decide whether shipping is fetched, whether an address
     * or a store is shown, and which local cart table is cleared after ordering.
     */
    var isProductCart = false
    var isStore = false
    var isPackageServiceCart = false
    /**
     * Filled just before posting the order: addressId for home delivery of products, storeId for
     * store pickup.
     */
    var addressId = 0
    var storeId = 0
    /**
     * Analytics labels that callEventPlaceOrder compares against "PackageService", "Product",
     * "Package" and "Service".
     */
    var CHECk_FROM_BUY: String? = ""
    var CHECk_PACKAGE: String? = ""
    var CHECk_SERVICE: String? = ""
    var CHECk_PRODUCT: String? = ""
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var stripe: Stripe? = null
    private lateinit var paymentIntentClientSecret: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirm_transaction)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.confirm_payment)
        dbHelper = DBHelper(context)
        orderList = ArrayList()
        // Analytics is set up before any order callback can reach callEventPlaceOrder.
        firebasedAnalyticsInit()
        // The launch extra is a HashMap of JSON strings and flags. JSON_DATA is read without a
        // containsKey check, and Gson builds an ArrayList for a List type, which is why the cast
        // holds.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val data = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            orderList = Gson().fromJson<List<CartListData>>(
                data["JSON_DATA"].toString(),
                object : TypeToken<List<CartListData>>() {
                }.type
            ) as ArrayList<CartListData>
            orderListJson = data["JSON_DATA"].toString()

            if (data.containsKey("ADDRESS")) {
                addressJson = data["ADDRESS"].toString()
                addressData =
                    Gson().fromJson(data["ADDRESS"].toString(), AddressData::class.java)
            }
            // Each flag is cast directly, so a present key must hold a Boolean; without the key
            // the field keeps its false default.
            if (data.containsKey("IS_STORE")) {
                isStore = data["IS_STORE"] as Boolean
            }
            if (data.containsKey("STORE_DETAILS")) {
                storeDataJson = data["STORE_DETAILS"].toString()
                storeData = Gson().fromJson(
                    data["STORE_DETAILS"].toString(),
                    StoreListResponse::class.java
                )
            }
            if (data.containsKey("IS_PACKAGE_SERVICE")) {
                isPackageServiceCart = data["IS_PACKAGE_SERVICE"] as Boolean
            }
            if (data.containsKey("IS_PRODUCT")) {
                isProductCart = data["IS_PRODUCT"] as Boolean
            }
            if (data.containsKey("CHECk_FROM_BUY")) {
                CHECk_FROM_BUY = data["CHECk_FROM_BUY"] as String
            }
            if (data.containsKey("CHECk_PACKAGE")) {
                CHECk_PACKAGE = data["CHECk_PACKAGE"] as String
            }
            if (data.containsKey("CHECk_SERVICE")) {
                CHECk_SERVICE = data["CHECk_SERVICE"] as String
            }
            if (data.containsKey("CHECk_PRODUCT")) {
                CHECk_PRODUCT = data["CHECk_PRODUCT"] as String
            }
        }
        // init must run after the extras are parsed, because it reads isProductCart, isStore,
        // storeData and orderList.
        init()
        initStripe()
        initStripe3D()
    }

    /**
     * With "PackageService", every matching kind label fires its own event, so a mixed cart can
     * log up to three events. Any other value logs at most one.
     */
    private fun callEventPlaceOrder() {
        Log.e("AddEvent_Main", CHECk_FROM_BUY.toString())
        if (TextUtils.equals(CHECk_FROM_BUY, "PackageService")) {
            if (TextUtils.equals(CHECk_PRODUCT, "Product")) {
                addEventProduct()
            }
            if (TextUtils.equals(CHECk_PACKAGE, "Package")) {
                addEventPackage()
            }
            if (TextUtils.equals(CHECk_SERVICE, "Service")) {
                addEventService()
            }

        } else if (TextUtils.equals(CHECk_FROM_BUY, "Product")) {
            addEventProduct()
        } else if (TextUtils.equals(CHECk_FROM_BUY, "Package")) {
            addEventPackage()
        } else if (TextUtils.equals(CHECk_FROM_BUY, "Service")) {
            addEventService()
        }
    }

    private fun firebasedAnalyticsInit() {
        firebaseAnalytics = Firebase.analytics

    }

    /**
     * Reuses a shared cart layout: the add-to-cart button becomes Place Order and the place-order
     * button becomes Cancel. That is why onClick sends btnAddToCart to payment and btnPlaceOrder
     * to back.
     */
    private fun init() {
        imgMenu.visibility = View.GONE
        btnAddToCart.text = getString(R.string.place_order)
        btnPlaceOrder.text = getString(R.string.cancel)
        divGoToCart.visibility = View.GONE
        llMainCart.visibility = View.GONE
        divChat.visibility = View.GONE
        presenter = ConfirmTransactionPresenter(context, this)
        paymentIntentPresenter = PaymentIntentPresenter(context, this)
        // Totals are computed before the shipping request, because successShippingCharge matches
        // totalAmount against bands.
        getTotalAmount(orderList)
        if (isProductCart) {
            // For product carts the stored default address replaces any ADDRESS value that came
            // with the intent.
            addressData = Gson().fromJson(
                getDefaultAddress(this@ConfirmTransaction),
                AddressData::class.java
            )
            // Store pickup needs no shipping. Home delivery fetches the bands and leaves the
            // totals to successShippingCharge.
            if (!isStore) presenter.getShippingCharge()

            if (isStore) {
                llStore.visibility = View.VISIBLE
                tvUserNameStore.text = getUserName(this)
                // storeData must have come through STORE_DETAILS whenever IS_STORE is true, since
                // it is dereferenced with !!.
                tvStoreName.text = storeData!!.name
                tvStoreAddress.text = storeData!!.address
            } else if (addressData != null) {
                val addressData = addressData!!
                llAddress.visibility = View.VISIBLE
                tvUserName.text = getUserName(this)
                tvMobile.text = addressData.mobileno.toString()
                tvAddress.text = (addressData.address + ", "
                        + addressData.district + ", "
                        + addressData.city)
            } else {
                // With no stored default address, the fetched list lets successAddressList choose
                // one and show it.
                presenter.getAddressList()
            }
        } else {
            // Package and service carts show neither an address nor shipping charges.
            llAddress.visibility = View.GONE
            llShippingCharges.visibility = View.GONE
        }
        setLinearLayoutManager(this, recyclerView, 0)
        val cartListAdapter = CartListAdapter(orderList)
        recyclerView.adapter = cartListAdapter

        imgBack.setOnClickListener(this)
        btnPlaceOrder.setOnClickListener(this)
        btnAddToCart.setOnClickListener(this)
        tvChange.setOnClickListener(this)
        llAddNewCard.setOnClickListener(this)
        llAddress.setOnClickListener(this)
        tvViewOffer.setOnClickListener(this)
        ivAliPay.setOnClickListener(this)
        ivWeChat.setOnClickListener(this)
        ivOther.setOnClickListener(this)
    }

    /**
     * Asks the view model to retrieve the current Stripe customer from CustomerSession.
     */
    fun initStripe() {
        viewModel.retrieveCustomer()
    }

    /**
     * Runs on every return to this screen, so a card chosen earlier and saved as JSON is shown
     * again. With none saved, the add-card row is shown instead.
     */
    override fun onResume() {
        super.onResume()
        if (getSelectedCard(this@ConfirmTransaction).isNotEmpty()) {
            val card = Gson().fromJson(
                getSelectedCard(this@ConfirmTransaction),
                PaymentMethod.Card::class.java
            )
            displayDefaultCard(card)
        } else {
            llSelectedCard.visibility = View.GONE
            llAddNewCard.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the brand name, the brand icon and the last four digits, for example "ending 4242",
     * and swaps the add-card row for the selected-card row.
     */
    private fun displayDefaultCard(card: PaymentMethod.Card) {
        tvPaymentMethod.text = card.brand.displayName
        LoadImage(this, card.brand.icon, imgCard)
        tvCardNumber.text = getString(R.string.ending) + " " + card.last4
        llSelectedCard.visibility = View.VISIBLE
        llAddNewCard.visibility = View.GONE
    }

    /**
     * Created on first use. NewInstanceFactory works because ActivityViewModel has a no-argument
     * constructor, and the provider keeps the same instance across configuration changes.
     */
    private val viewModel: ActivityViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        )[ActivityViewModel::class.java]
    }


    /**
     * Wraps CustomerSession's callback in LiveData. CustomerSession.getInstance throws if the
     * session has not been initialised before this view model is created.
     */
    class ActivityViewModel : ViewModel() {
        private val customerSession = CustomerSession.getInstance()

        /**
         * Each call returns a new LiveData that receives one Result: success with the customer, or
         * a failure wrapping Stripe's error message.
         */
        fun retrieveCustomer(): LiveData<Result<Customer>> {
            val data = MutableLiveData<Result<Customer>>()
            customerSession.retrieveCurrentCustomer(
                object : CustomerSession.CustomerRetrievalListener {
                    override fun onCustomerRetrieved(customer: Customer) {
                        data.value = Result.success(customer)
                    }

                    override fun onError(
                        errorCode: Int, errorMessage: String,
                        stripeError: StripeError?
                    ) {
                        data.value = Result.failure(RuntimeException(errorMessage))
                    }
                }
            )
            return data
        }
    }

    /**
     * An inner class, so it can use the activity's context for the currency symbol and image
     * loading.
     */
    inner class CartListAdapter(var AdapterList: ArrayList<CartListData>) :
        RecyclerView.Adapter<CartListAdapter.ViewHolder>() {


        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblItemName: TextView = view.findViewById(R.id.lblItemName)
            var tvQty: TextView = view.findViewById(R.id.tvQty)
            var lblPrice: TextView = view.findViewById(R.id.lblPrice)
            var img: SquareImageView = view.findViewById(R.id.img)
            var lblSubTotal: TextView = view.findViewById(R.id.lblSubTotal)
            var tvType: TextView = view.findViewById(R.id.tvType)
            var llSubTotal: LinearLayout = view.findViewById(R.id.llSubTotal)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_confirm_transaction_cell,
                parent, false
            )
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        /**
         * Type codes map to display tags; an unmatched type leaves a recycled holder's tvType text
         * unchanged.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]
            holder.lblItemName.text = data.title
            holder.tvQty.text = data.qty.toString()
            holder.lblPrice.text = getCurrencySymbol(context) + " " + data.price
            if (data.img != null) {
                LoadImage(context, data.img, holder.img)
            }
            holder.itemView.setOnClickListener {
            }
            if (data.type == SERVICES_TYPE) {
                holder.tvType.text = SERVICES_TAG
            } else if (data.type == PRODUCTS_TYPE) {
                holder.tvType.text = PRODUCTS_TAG
            } else if (data.type == PACKAGES_TYPE) {
                holder.tvType.text = PACKAGES_TAG
            }
            // A single-item cart hides the per-line subtotal. Otherwise sub_total is recomputed,
            // for example price 25 and qty 3 give 75.
            if (AdapterList.size == 1) {
                holder.llSubTotal.visibility = View.GONE
            } else {
                holder.llSubTotal.visibility = View.VISIBLE
                data.sub_total = data.price * data.qty
                holder.lblSubTotal.text =
                    getCurrencySymbol(context) + " " + data.sub_total.toString()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Place Order only creates the payment intent here; the order itself is posted later
            // from PaymentResultCallback, once Stripe confirms the charge.
            R.id.btnAddToCart -> {
                onTwiceClickForPlaceOrder(view)
                // Each cart line is sent as mapping id, quantity and type only.
                val userCartDataList = ArrayList<UserCartData>()
                if (orderList != null && orderList.size > 0) {
                    for (i in orderList.indices) {
                        val lnkMappingId: Int = orderList[i].lnkmappingid
                        val qty: Int = orderList[i].qty
                        val type: Int = orderList[i].type
                        val cartData = UserCartData(
                            lnkMappingId,
                            qty,
                            type
                        )
                        userCartDataList.add(cartData)
                    }
                }
                if (getSelectedPaymentMethodId(this@ConfirmTransaction).isNotEmpty()) {
                    // The amount shown without the currency symbol
                    val getAmount = findViewById<TextView>(R.id.tvTotalAmount)
                        .text.toString().trim()
                        .replace(getCurrencySymbol(this), "").trim().toDouble()
                    paymentIntentPresenter
                        .createPaymentIntent(
                            getAmount,
                            getSelectedPaymentMethodId(this@ConfirmTransaction),
                            userCartDataList
                        )
                } else {
                    ToastMessage(this, getString(R.string.please_select_payment_method))
                }
            }
            R.id.llAddress -> {
                // The chosen address comes back through onActivityResult under
                // REQUEST_CHANGE_ADDRESS.
                onTwiceClick(view)
                startActivityforResult(
                    this,
                    AddressActivity::class.java,
                    REQUEST_CHANGE_ADDRESS, false
                )
            }
            R.id.tvViewOffer -> {
                // Sends the currently displayed payable total, as a string, to the coupon screen;
                // its result returns under BACk_CODE_COUPON_APPLY.
                val getAmount = findViewById<TextView>(R.id.tvTotalAmount)
                    .text.toString().trim()
                    .replace(getCurrencySymbol(this), "").trim()
                val map = HashMap<String, Any>()
                map["total_amount"] = getAmount
                startActivityforResultWithData(
                    this,
                    ViewOfferCouponCodeActivity::class.java,
                    BACk_CODE_COUPON_APPLY, map, false
                )
            }
            // Both entries open Stripe's payment method picker.
            R.id.llAddNewCard -> launchWithCustomer()
            R.id.tvPaymentMethod -> launchWithCustomer()
            R.id.ivAliPay -> callSelectPayment("ivAliPay")
            R.id.ivWeChat -> callSelectPayment("ivWeChat")
            R.id.ivOther -> callSelectPayment("ivOther")
            R.id.imgBack -> onBackPressed()
            R.id.btnPlaceOrder -> onBackPressed()
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this@ConfirmTransaction)
    }

    override fun hideProgress() {
        HideProgressDialog(this@ConfirmTransaction)
    }

    override fun showProgressPaymentIntent() {
        ShowProgressDialog(this@ConfirmTransaction)
    }

    /**
     * data.pk is used as the publishable key and data.key as the client secret, paired with the
     * saved payment method id. Stripe then runs any needed authentication and returns the outcome
     * to onActivityResult. requireNonNull throws if pk is null.
     */
    override fun successPaymentIntent(data: PaymentIntentResponse) {
        stripe = Stripe(context, Objects.requireNonNull(data.pk))
        val confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(
            getSelectedPaymentMethodId(this@ConfirmTransaction),
            data.key
        )
        stripe!!.confirmPayment(this@ConfirmTransaction, confirmParams)
        // Stores the same publishable key in Stripe's global PaymentConfiguration.
        PaymentConfiguration.init(this@ConfirmTransaction, Objects.requireNonNull(data.pk))
    }

    /**
     * Closes the dialog opened by showProgressPaymentIntent. The cast expects the presenter to
     * report failures as ANError.
     */
    override fun errorPaymentIntent(e: Throwable) {
        HideProgressDialog(this@ConfirmTransaction)
        onError(this@ConfirmTransaction, e as ANError)
    }

    /**
     * Reached only after Stripe reported success and the order was posted, so this is where the
     * purchase is logged and the cart is emptied.
     */
    override fun successPlaceOrder(data: PlaceOrderResponse) {
        HideProgressDialog(this@ConfirmTransaction)
        callEventPlaceOrder()
        ToastMessage(this@ConfirmTransaction, getString(R.string.success_place_order))
        // Clears only the local cart tables for the ordered kinds; whatever remains in the
        // database is then re-posted to the server cart through postAddToCartWithLogin.
        if (isPackageServiceCart) {
            dbHelper.clearAllCartItem(false)
        }
        if (isProductCart) {
            dbHelper.clearAllCartItem(true)
        }
        val productData = dbHelper.readAllPackageServiceCart(false)
        val packageData = dbHelper.readAllPackageServiceCart(true)
        presenter.postAddToCartWithLogin(productData, packageData)

        val map = HashMap<String, Any>()
        // The receipt screen opens with the new order id and IS_PAYMENT set to true.
        map["ORDER_ID"] = data.order_id
        map["IS_PAYMENT"] = true
        NewIntentWithData(context as Activity, ReceiptActivity::class.java, map, false, false)
    }

    override fun successAddToCart(data: String) {

    }

    override fun hideProgressPlaceOrder() {

    }

    override fun showProgressPlaceOrder() {

    }

    override fun errorPlaceOrder(e: Throwable) {
        HideProgressDialog(this@ConfirmTransaction)
        onError(this@ConfirmTransaction, e as ANError)
    }

    override fun hideProgressPaymentIntent() {

    }

    override fun error(e: Throwable) {
        onError(this@ConfirmTransaction, e as ANError)
    }

    override fun successShippingCharge(data: ShippingDiscountResponse) {
        //shipping charges
        for (i in data.shippping_data.indices) {
            if (data.shippping_data[i].start_amount <= totalAmount &&
                data.shippping_data[i].end_amount >= totalAmount
            ) {
                shippingCharge = data.shippping_data[i].charge_amount
                break
            }
        }

        //discount
        for (i in data.discount_data.indices) {
            if (data.discount_data[i].start_amount <= totalAmount &&
                data.discount_data[i].end_amount >= totalAmount
            ) {
                //Calculation
                if (data.discount_data[i].type.toLowerCase() == "flat") {
                    discount = data.discount_data[i].charge_amount
                    break
                } else {
                    val amount = data.discount_data[i].charge_amount / 100
                    val finalDiscount = totalAmount * amount
                    Log.e("finalDiscount", finalDiscount.toString())
                    discount = finalDiscount
                }
            }
        }
        // Products value shows the item sum before shipping and discounts.
        tvProductValue.text = getCurrencySymbol(context) + " " + totalAmount
        tvShippingCharges.text = "+ " + getCurrencySymbol(context) + " " + shippingCharge
        showDiscountAndTotal()
    }

    /** The band discount and the applied coupon come off the products' value plus shipping. */
    private fun showDiscountAndTotal() {
        tvDiscount.text = "- " + getCurrencySymbol(context) + " " +
                CalculationPrice.discountCalculationFloat(discount + couponDiscount)
        // For example 120 + 10 shipping − 6 discount − 4 coupon gives 120.0. This label is also
        // what onClick parses for the payment amount and for the coupon screen.
        val pTotalAmount = totalAmount + shippingCharge - discount - couponDiscount
        tvTotalAmount.text = getCurrencySymbol(context) + " " + pTotalAmount
    }

    /**
     * Saves every address flagged as default, so if several are flagged the last one stays stored.
     * If nothing is stored afterwards, the first address is marked default and saved. An empty
     * list changes nothing.
     */
    override fun successAddressList(data: List<AddressData>) {
        if (data.isNotEmpty()) {
            for (i in data.indices) {
                if (data[i].is_default_delivery_address) {
                    setDefaultAddress(
                        this@ConfirmTransaction,
                        Gson().toJson(data[i]).toString()
                    )
                }
            }
            if (TextUtils.isEmpty(getDefaultAddress(this@ConfirmTransaction)))
                if (data.isNotEmpty()) {
                    data[0].is_default_delivery_address = true
                    setDefaultAddress(
                        this@ConfirmTransaction,
                        Gson().toJson(data[0]).toString()
                    )
                }

            addressData = Gson().fromJson(
                getDefaultAddress(this@ConfirmTransaction), AddressData::class.java
            )
            if (addressData != null) {
                val addressData = addressData!!
                llAddress.visibility = View.VISIBLE
                tvUserName.text = getUserName(this)
                tvMobile.text = addressData.mobileno.toString()
                tvAddress.text = (addressData.address + ", "
                        + addressData.district + ", "
                        + addressData.city)
            }
        }
    }

    /**
     * Writes each line's sub_total and sums them, for example 10 × 2 and 5 × 1 give 25.0.
     */
    private fun getTotalAmount(data: ArrayList<CartListData>) {
        totalAmount = 0.0
        for (i in data.indices) {
            data[i].sub_total = data[i].price * data[i].qty
            totalAmount += data[i].sub_total
        }
        // Store pickup and non-product carts have no shipping request, so their totals are final
        // here; home-delivery product carts are completed by successShippingCharge.
        if (isStore || !isProductCart) {
            tvProductValue.text = getCurrencySymbol(context) + " " + totalAmount

            tvDiscount.text = "- " + getCurrencySymbol(context) + "  0"

            tvTotalAmount.text = getCurrencySymbol(context) + " " + totalAmount

            llShippingCharges.visibility = View.GONE
        }
    }


    /**
     * Id of the payment method last returned by the Stripe picker, also saved to preferences.
     */
    var paymentMethodId = ""

    /**
     * Sets Stripe's global 3-D Secure 2 settings, a 12-size label font and a timeout of 5, which
     * apply to any challenge that confirmPayment triggers.
     */
    private fun initStripe3D() {
        val uiCustomization = PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
            .setLabelCustomization(
                PaymentAuthConfig.Stripe3ds2LabelCustomization
                    .Builder()
                    .setTextFontSize(12)
                    .build()
            )
            .build()

        val stripe3ds2Config = PaymentAuthConfig.Stripe3ds2Config.Builder()
            .setTimeout(5)
            .setUiCustomization(uiCustomization)
            .build()

        PaymentAuthConfig.init(
            PaymentAuthConfig.Builder()
                .set3ds2Config(stripe3ds2Config)
                .build()
        )
    }

    /**
     * Called from PaymentResultCallback after a succeeded intent. json is the pretty-printed
     * PaymentIntent, sent along with the order.
     */
    fun payment(json: String) {
        val userCartDataList = ArrayList<UserCartData>()
        if (orderList != null && orderList.size > 0) {
            for (i in orderList.indices) {
                val lnkMappingId: Int = orderList[i].lnkmappingid
                val qty: Int = orderList[i].qty
                val type: Int = orderList[i].type
                val cartData = UserCartData(
                    lnkMappingId,
                    qty,
                    type
                )
                userCartDataList.add(cartData)
            }
        }
        // Product home delivery sends the loaded address id and keeps the previous addressId when
        // none is loaded. Store pickup sends the branch id, and other carts send address 0.
        if (isProductCart) {
            if (!isStore) {
                if (addressData != null)
                    addressId = addressData!!.id

            } else {
                storeId = storeData!!.branch_id
            }
        } else {
            addressId = 0
        }
        // The discount sent is band discount plus coupon. totalAmount is the item sum without
        // shipping, truncated to Int, so 120.75 becomes 120.
        paymentIntentPresenter
            .postPlaceOrder(
                userCartDataList,
                json, addressId, storeId,
                shippingCharge, discount + couponDiscount, couponCode, totalAmount.toInt()
            )
    }

    /**
     * imgBack and the Cancel button both come here, so every exit plays the back transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this@ConfirmTransaction, false, true)
    }

    /**
     * Opens Stripe's saved payment methods with the current selection preselected and deletion
     * allowed; the choice returns under PaymentMethodsActivityStarter.REQUEST_CODE.
     */
    private fun launchWithCustomer() {
        PaymentMethodsActivityStarter(this).startForResult(
            PaymentMethodsActivityStarter.Args.Builder()
                .setCanDeletePaymentMethods(true)
                .setInitialPaymentMethodId(
                    getSelectedPaymentMethodId(context as Activity)
                )
                .build()
        )
    }

    /**
     * Each event helper writes a log line and forwards to the shared analytics helper with this
     * activity's FirebaseAnalytics instance.
     */
    private fun addEventProduct() {
        Log.e("AddEvent", "Product")
        FirebaseAnalyticsLogEvent.firebaseAnalyticsBuyProduct(firebaseAnalytics)
    }

    private fun addEventService() {
        Log.e("AddEvent", "Service")
        FirebaseAnalyticsLogEvent.firebaseAnalyticsBuyService(firebaseAnalytics)
    }

    private fun addEventPackage() {
        Log.e("AddEvent", "Package")

        FirebaseAnalyticsLogEvent.firebaseAnalyticsBuyPackage(firebaseAnalytics)
    }

    private fun callSelectPayment(value: String) {
    }


    private fun aliPayWithStripeNew(data: PaymentIntentResponse) {
        stripe = Stripe(context, Objects.requireNonNull(data.pk))
        paymentIntentClientSecret = data.key
        val confirmParams = ConfirmPaymentIntentParams
            .createAlipay(paymentIntentClientSecret)

        stripe!!.confirmPayment(this, confirmParams)
    }

    private fun weChatPaymentIntigration(data: PaymentIntentResponse) {
        stripe = Stripe(context, Objects.requireNonNull(data.pk))
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == BACk_CODE_COUPON_APPLY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The coupon map must hold discount_amount as an Int, which is widened to
                    // Double (4 becomes 4.0) before the totals are redrawn.
                    data.getSerializableExtra(COUPON_DATA).let {
                        val finalData = it as HashMap<String, Any>
                        couponCode = finalData["coupon_code"].toString()
                        couponDiscount = (finalData["discount_amount"] as Int).toDouble()
                        showDiscountAndTotal()
                    }
                }
            }
        } else if (requestCode == REQUEST_CHANGE_ADDRESS && resultCode == Activity.RESULT_OK) {
            // CHANGE_DEFAULT_ADDRESS true means AddressActivity changed the stored default, so it
            // is read again and shown.
            var changeAddress: Boolean? = null
            if (data != null) {
                changeAddress =
                    data.getBooleanExtra("CHANGE_DEFAULT_ADDRESS", false)
            }
            if (changeAddress!!) {
                addressData = Gson()
                    .fromJson(getDefaultAddress(this), AddressData::class.java)
                if (addressData != null) {
                    val addressData = addressData!!
                    llAddress.visibility = View.VISIBLE
                    tvUserName.text = getUserName(this)
                    tvMobile.text = addressData.mobileno.toString()
                    tvAddress.text = (addressData.address + ", "
                            + addressData.district + ", "
                            + addressData.city)
                }
            }
        } else if (requestCode == PaymentMethodsActivityStarter.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The picked method's id and card are saved to preferences, so onResume and the next
            // Place Order both use them.
            val result = PaymentMethodsActivityStarter.Result.fromIntent(data)
            val card: PaymentMethod? = result?.paymentMethod

            if (card != null) {
                paymentMethodId = card.id!!
                setSelectedPaymentMethodId(this, paymentMethodId)
                // Handle the selected payment method.
                val cardData = card.card
                if (cardData != null) {
                    displayDefaultCard(cardData)
                    setSelectedCard(this, Gson().toJson(cardData).toString())
                    callSelectPayment("ivOther")
                }
            }
        } else {
            // Handle the result of stripe.confirmPayment
            if (resultCode == Activity.RESULT_OK) {
                // Any other request code with RESULT_OK goes to Stripe. Stripe decodes the
                // confirmPayment result with the instance built in successPaymentIntent and calls
                // PaymentResultCallback.
                stripe!!.onPaymentResult(requestCode, data, PaymentResultCallback(this))
            }
        }
    }

    private fun alipayWithSdk(data: PaymentIntentResponse) {
    }

    /**
     * Holds the activity weakly. A succeeded status leads to payment(); any other status only
     * closes the progress dialog.
     */
    private inner class PaymentResultCallback(
        activity: ConfirmTransaction
    ) :
        ApiResultCallback<PaymentIntentResult> {
        private val activityRef: WeakReference<ConfirmTransaction> = WeakReference(activity)

        override fun onSuccess(result: PaymentIntentResult) {
            val activity = activityRef.get()
            if (activity != null) {
                val paymentIntent = result.intent
                val status = paymentIntent.status!!
                if (status.code.equals("succeeded")) {
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    // The whole PaymentIntent is serialized, so the order request carries Stripe's
                    // record of the charge.
                    val json = gson.toJson(paymentIntent)
                    payment(json)
                } else {
                    HideProgressDialog(this@ConfirmTransaction)
                }
            }
        }

        /**
         * When Stripe cannot deliver a result, the payment-failure toast is shown, the dialog is
         * closed and no order is posted.
         */
        override fun onError(e: Exception) {
            ToastMessage(
                this@ConfirmTransaction,
                getString(R.string.payment_fail)
            )
            HideProgressDialog(this@ConfirmTransaction)
        }
    }
}
