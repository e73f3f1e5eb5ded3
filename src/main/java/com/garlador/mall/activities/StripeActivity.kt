/*
 * Runs the card payment screen of checkout. It reads a payment intent, the cart items, the
 * address, store, shipping and discount values from a serialized map in the launching intent, then
 * builds a Stripe client from the intent's publishable key. FirstLoad has to run after the layout
 * is set, because it looks up views and creates the database helper and the presenter. Results of
 * Stripe authentication come back through onActivityResult to an inner callback. When the
 * presenter reports a placed order, the screen clears the matching cart table, sends the remaining
 * cart to the server and opens the receipt screen.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.user.orderhistory.ReceiptActivity
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.cart.UserCartData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.presenter.StripePresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.views.StripeView
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentAuthConfig
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent
import java.lang.ref.WeakReference
import java.util.HashMap

class StripeActivity : AppCompatActivity(), View.OnClickListener, StripeView {

    /**
     * Set only in FirstLoad and only when a payment intent was parsed. onActivityResult
     * dereferences it and expects it to be set.
     */
    private var stripe: Stripe? = null
    private var context: Context? = null
    var paymentIntentResponse: PaymentIntentResponse? = null
    /**
     * Copied from the intent extras, and chooses which cart table successPlaceOrder clears. Both
     * flags can be true, which clears both tables.
     */
    var isPackageServiceCart: Boolean = false
    var isProductCart: Boolean = false
    lateinit var dbHelper: DBHelper
    private var presenter: StripePresenter? = null
    var orderList: ArrayList<UserCartData>? = null
    /**
     * These four values stay at zero when their keys are missing from the extras map.
     */
    var addressId: Int = 0
    var storeId: Int = 0
    var shippingCharge = 0.0
    var discount = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe)
        context = this

        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.payment)

        FirstLoad()

    }

    fun FirstLoad() {

        // context is assigned in onCreate before FirstLoad runs, so the non-null assertion holds
        // on this path.
        dbHelper = DBHelper(context!!)

        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE

        presenter = StripePresenter(this, this)

        initStripe3D()

        orderList = ArrayList()

        // With no extra, paymentIntentResponse stays null, and the check further down shows the
        // failure toast and leaves the screen.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {

            @Suppress("UNCHECKED_CAST")
            val hashMapUserModel: HashMap<String, Any> =
                (intent.getSerializableExtra(INTENT_DATA)) as HashMap<String, Any>

            val gson = Gson()
            // The map value's toString is parsed as JSON, so the sender must store the intent as a
            // JSON string.
            paymentIntentResponse = gson.fromJson(
                hashMapUserModel["PAYMENT_INTENT"].toString(),
                PaymentIntentResponse::class.java
            )

            // The TypeToken keeps the generic element type, so Gson builds UserCartData objects
            // rather than maps. Gson creates an ArrayList for a List type, which is what the cast
            // relies on.
            val listData = object : TypeToken<List<UserCartData>>() {}.type
            orderList = Gson().fromJson<List<UserCartData>>(
                hashMapUserModel["ITEM_LIST"].toString(),
                listData
            ) as ArrayList<UserCartData>

            if (hashMapUserModel.containsKey("ADDRESS_ID")) {
                // The cast needs a boxed Integer here. A Long or a String under this key would
                // throw ClassCastException.
                addressId = hashMapUserModel["ADDRESS_ID"] as Int
            }

            if (hashMapUserModel.containsKey("STORE_ID")) {
                storeId = hashMapUserModel["STORE_ID"] as Int
            }

            if (hashMapUserModel.containsKey("SHIPPING_CHARGE")) {
                // The cast needs a boxed Double here. For example, an Int 50 stored under this key
                // would throw instead of becoming 50.0.
                shippingCharge = hashMapUserModel["SHIPPING_CHARGE"] as Double
            }

            if (hashMapUserModel.containsKey("DISCOUNT_AMOUNT")) {
                discount = hashMapUserModel["DISCOUNT_AMOUNT"] as Double
            }

            // Both key and pk must be non-empty. If either is null or "", the user sees the
            // failure toast.
            if (TextUtils.isEmpty(paymentIntentResponse!!.key) || TextUtils.isEmpty(
                    paymentIntentResponse!!.pk
                )
            ) {
                ToastMessage(this, getString(R.string.payment_fail))
                onBackPressed()
                // Returning here skips creating the Stripe client and wiring the click listeners,
                // so the screen does nothing until it finishes.
                return
            } else {

                if (hashMapUserModel.containsKey("IS_PACKAGE_SERVICE")) {
                    isPackageServiceCart = hashMapUserModel["IS_PACKAGE_SERVICE"] as Boolean
                }
                if (hashMapUserModel.containsKey("IS_PRODUCT")) {
                    isProductCart = hashMapUserModel["IS_PRODUCT"] as Boolean
                }
            }
        }

        if (paymentIntentResponse != null) {

            // pk is passed as the publishable key that the Stripe client is constructed with.
            stripe = Stripe(context!!, paymentIntentResponse!!.pk!!)

            findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
            findViewById<Button>(R.id.btnPay).setOnClickListener(this)
            findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llCancel).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llPay).setOnClickListener(this)

        } else {
            ToastMessage(this, getString(R.string.payment_fail))
            onBackPressed()
        }

    }

    private fun initStripe3D() {
        // Sets the label text size to 12 in the 3DS2 authentication UI.
        val customization = PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
            .setLabelCustomization(
                PaymentAuthConfig.Stripe3ds2LabelCustomization.Builder()
                    .setTextFontSize(12)
                    .build()
            )
            .build()

        // PaymentAuthConfig.init sets process-wide settings, so it has to run before any
        // authentication starts for the timeout and UI customization to apply.
        PaymentAuthConfig.init(
            PaymentAuthConfig.Builder()
                .set3ds2Config(
                    PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(customization)
                        .build()
                )
                .build()
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back icon and both cancel controls leave the screen the same way, including its
            // exit animation.
            R.id.imgBack, R.id.llCancel, R.id.btnCancel -> {
                onBackPressed()
            }

        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
        ToastMessage(this, getString(R.string.success_place_order))

        if (isPackageServiceCart) {
            // The argument false selects the package/service cart and true selects the product
            // cart, matching the two flags.
            dbHelper.clearAllCartItem(false)
        }
        if (isProductCart) {
            dbHelper.clearAllCartItem(true)
        }
        // These lists are read after clearing, so only the cart that was not cleared still has
        // items. For example, a product-only order leaves the package/service items to be re-sent.
        val listPackageService = dbHelper.readAllPackageServiceCart(false)
        val listProduct = dbHelper.readAllPackageServiceCart(true)

        presenter!!.postAddToCartWithLogin(listPackageService, listProduct)

        val hashMapData = HashMap<String, Any?>()
        // ReceiptActivity gets the new order id and a flag marking the order as paid.
        hashMapData["ORDER_ID"] = data.order_id
        hashMapData["IS_PAYMENT"] = true
        NewIntentWithData(context as Activity,ReceiptActivity::class.java, hashMapData, false, false)
    }

    override fun successAddToCart(data: String) {

    }

    override fun error(e: Throwable) {
        // The cast assumes the presenter always reports network errors as ANError.
        val error = e as ANError
        onError(this,error)
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Stripe checks whether requestCode belongs to a payment flow and, if it does, reports the
        // outcome to a new PaymentResultCallback.
        stripe!!.onPaymentResult(requestCode, data, PaymentResultCallback(this))
    }

    /**
     * Receives the result of confirming or authenticating a [PaymentIntent].
     */
    private inner class PaymentResultCallback(activity: StripeActivity) :
        ApiResultCallback<PaymentIntentResult> {
        private val activityRef: WeakReference<StripeActivity> = WeakReference(activity)
        override fun onSuccess(result: PaymentIntentResult) {
            val paymentIntent = result.intent
            val status = paymentIntent.status
            // Status codes are compared as strings. The non-null assertion assumes Stripe always
            // returns a status with the intent.
            if (status!!.code == StripeIntent.Status.Succeeded.code) {
                val gson = GsonBuilder().setPrettyPrinting().create()
                gson.toJson(paymentIntent)
            }
        }

        override fun onError(e: Exception) {
            // Reports a failed confirmation or authentication on the outer activity, which stays
            // open.
            ToastMessage(this@StripeActivity, getString(R.string.payment_fail))
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes or pops the screen first, and the exit transition is
        // applied after that.
        super.onBackPressed()

        NextPreviousAnimation(this,false,true)
    }

}
