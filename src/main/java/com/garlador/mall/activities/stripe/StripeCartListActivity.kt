/*
 * Lists the entries returned by StripeCartListPresenter and hands the checkout state on to
 * StripeActivity when one is tapped. initComponent reads a HashMap extra (items, ids, shipping,
 * discount, amount, flags, address or store JSON) into fields. clickValue and successPaymentIntent
 * both copy those fields back into a new HashMap and launch StripeActivity; clickValue then also
 * asks CreatePaymentIntentNewPresenter for a payment intent. The three view interfaces each get
 * their own progress and error callbacks, which all route to the same ShowProgressDialog,
 * HideProgressDialog and onError helpers.
 */
package com.garlador.mall.activities.stripe

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.StripeActivity
import com.garlador.mall.adapter.stripecartlist.StripeCartListAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.model.cart.UserCartData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.garlador.mall.presenter.product.ConfirmTransactionPresenter
import com.garlador.mall.presenter.stripe.CreatePaymentIntentNewPresenter
import com.garlador.mall.presenter.stripe.StripeCartListPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.views.product.ConfirmTransactionView
import com.garlador.mall.views.stripecartlist.CartListView
import com.garlador.mall.views.stripecartlist.ConfirmTransactionNewView
import unnamed.DataCartList

class StripeCartListActivity : AppCompatActivity(), View.OnClickListener, CartListView,
    StripeCartListAdapter.ClickCartList, ConfirmTransactionView, ConfirmTransactionNewView {
    private var stripeCartListPresenter: StripeCartListPresenter? = null
    private var activity: Activity? = null
    /**
     * Backs the adapter; it is created empty in initComponent and only ever appended to by
     * successCartList.
     */
    private var dataCartList: ArrayList<DataCartList>? = null
    private var stripeCartListAdapter: StripeCartListAdapter? = null
    private var title = ""
    /**
     * Parsed from ITEM_LIST; it stays null when the launch intent carries no INTENT_DATA extra,
     * which the copy loops in clickValue and successPaymentIntent check for.
     */
    var orderList: ArrayList<UserCartData>? = null
    var addressId = 0
    var storeId = 0
    var isStore = false
    lateinit var presenter: ConfirmTransactionPresenter
    var isPackageServiceCart = false
    var isProductCart = false
    var amount = ""
    var shippingCharge = 0.0
    var discount = 0.0
    var addressData: AddressData? = null
    var storeData: StoreListResponse? = null
    lateinit var createPaymentIntentNewPresenter: CreatePaymentIntentNewPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe_cart_list)
        // Assigned before initToolBar and initComponent because the presenters and the adapter are
        // built with activity!!.
        activity = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // supportActionBar is only non-null after setSupportActionBar on the line above, so this
        // order must be kept.
        supportActionBar!!.title = getString(R.string.payment_nethod)
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    private fun initComponent() {
        dataCartList = ArrayList()
        // Both presenters are built before the extras are read, so they exist even when the launch
        // intent has no data.
        presenter = ConfirmTransactionPresenter(activity!!, this)
        createPaymentIntentNewPresenter =
            CreatePaymentIntentNewPresenter(activity!!, this as ConfirmTransactionNewView)
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val hashMap =
                intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            // ITEM_LIST arrives as a JSON string; Gson builds an ArrayList for a List type, which
            // the cast depends on.
            orderList = Gson().fromJson<List<UserCartData>>(
                hashMap["ITEM_LIST"].toString(),
                object : TypeToken<List<UserCartData>>() {}.type
            ) as ArrayList<UserCartData>
            // Each value is cast to an exact boxed type, so an entry stored as, say, an Int where
            // Double is expected throws ClassCastException; a missing key keeps the field's
            // default.
            if (hashMap.containsKey("ADDRESS_ID")) {
                addressId = hashMap["ADDRESS_ID"] as Int
            }

            if (hashMap.containsKey("STORE_ID")) {
                storeId = hashMap["STORE_ID"] as Int
            }

            if (hashMap.containsKey("SHIPPING_CHARGE")) {
                shippingCharge = hashMap["SHIPPING_CHARGE"] as Double
            }
            if (hashMap.containsKey("DISCOUNT_AMOUNT")) {
                discount = hashMap["DISCOUNT_AMOUNT"] as Double
            }


            if (hashMap.containsKey("IS_PACKAGE_SERVICE")) {
                isPackageServiceCart = hashMap["IS_PACKAGE_SERVICE"] as Boolean
            }

            if (hashMap.containsKey("IS_PRODUCT")) {
                isProductCart = hashMap["IS_PRODUCT"] as Boolean
            }

            if (hashMap.containsKey("AMOUNT")) {
                amount = hashMap["AMOUNT"] as String
            }

            if (hashMap.containsKey("IS_STORE")) {
                isStore = hashMap["IS_STORE"] as Boolean
            }

            // ADDRESS and STORE_DETAILS arrive as JSON strings and are decoded into model objects
            // here.
            if (hashMap.containsKey("ADDRESS")) {
                addressData =
                    Gson().fromJson(hashMap["ADDRESS"].toString(), AddressData::class.java)
            }

            if (hashMap.containsKey("STORE_DETAILS")) {
                storeData = Gson().fromJson(
                    hashMap["STORE_DETAILS"].toString(),
                    StoreListResponse::class.java
                )
            }
        }
        findViewById<LinearLayout>(R.id.llAddNewCart).setOnClickListener(this)
        // The layout manager is set before the fetch starts, so successCartList only has to attach
        // an adapter.
        findViewById<RecyclerView>(R.id.rvStripeCartList).layoutManager = LinearLayoutManager(this)
        stripeCartListPresenter = StripeCartListPresenter(
            activity!!,
            this as CartListView
        )
        // The result arrives asynchronously through showProgressCartList, successCartList or
        // errorCartList.
        stripeCartListPresenter!!.getStripeCartList()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun showProgressCartList() {
        ShowProgressDialog(this)
    }

    override fun hideProgressCartList() {
        HideProgressDialog(this)
    }

    /**
     * The cast assumes the presenter only reports ANError; any other Throwable raises
     * ClassCastException here.
     */
    override fun errorCartList(e: Throwable) {
        onError(this, e as ANError)
    }

    override fun successCartList(dataCart: List<DataCartList>) {
        // Results are appended, and each call builds and attaches a fresh adapter over the whole
        // accumulated list.
        dataCartList!!.addAll(dataCart)
        dataCartList!!.size
        stripeCartListAdapter = StripeCartListAdapter(activity!!, dataCartList!!)
        stripeCartListAdapter!!.registerInterface(this)
        findViewById<RecyclerView>(R.id.rvStripeCartList).adapter = stripeCartListAdapter
    }

    /**
     * Records the tapped id in Constant.CLICK_CART, launches StripeActivity with a
     * PaymentIntentResponse built from two empty strings, then requests a payment intent for the
     * amount and this id.
     */
    override fun clickValue(clickData: DataCartList) {
        val id = clickData!!.id
        Log.e("lastId", id.toString())
        Constant.CLICK_CART = id
        val mIntentData1: HashMap<String, Any?> = HashMap()
        val response = PaymentIntentResponse("", "")
        // This local list shadows the field and copies only id, qty and type of each item; 3 items
        // in produce 3 trimmed items out.
        val orderList: ArrayList<UserCartData?> = ArrayList()
        if (this.orderList != null) {
            if (this.orderList!!.size > 0) {
                for (i: Int in 0 until this.orderList!!.size) {
                    orderList.add(
                        UserCartData(
                            this.orderList!![i].id,
                            this.orderList!![i].qty,
                            this.orderList!![i].type
                        )
                    )
                }
            }
        }
        mIntentData1["ITEM_LIST"] = Gson().toJson(orderList)
        mIntentData1["PAYMENT_INTENT"] = Gson().toJson(response).toString()
        mIntentData1["IS_PACKAGE_SERVICE"] = isPackageServiceCart
        mIntentData1["IS_PRODUCT"] = isProductCart
        mIntentData1["SHIPPING_CHARGE"] = shippingCharge
        mIntentData1["DISCOUNT_AMOUNT"] = discount
        // A non-product cart always sends ADDRESS_ID 0. For a product cart, the delivery case
        // sends the address id only when addressData was supplied, and the store case sends
        // STORE_ID and requires storeData to be non-null.
        if (!isProductCart) {
            mIntentData1["ADDRESS_ID"] = 0
        } else {
            if (!isStore) {
                if (addressData != null) {
                    mIntentData1["ADDRESS_ID"] = addressData!!.id
                }
            } else {
                mIntentData1["STORE_ID"] = storeData!!.branch_id
            }
        }
        NewIntentWithData(activity as Activity, StripeActivity::class.java, mIntentData1, false, false)

        // Runs after the launch call, so the intent request is made while StripeActivity is
        // already starting.
        createPaymentIntentNewPresenter.createPaymentIntentNew(amount.toDouble(), id)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    /**
     * Builds the same map as clickValue, but PAYMENT_INTENT carries the response received here
     * rather than an empty one.
     */
    override fun successPaymentIntent(data: PaymentIntentResponse) {

        val mIntentData: HashMap<String, Any?> = HashMap()
        val orderList: ArrayList<UserCartData?> = ArrayList()
        if (this.orderList != null) {
            if (this.orderList!!.size > 0) {
                for (i: Int in 0 until this.orderList!!.size) {
                    orderList.add(
                        UserCartData(
                            this.orderList!![i].id,
                            this.orderList!![i].qty,
                            this.orderList!![i].type
                        )
                    )
                }
            }
        }
        mIntentData["ITEM_LIST"] = Gson().toJson(orderList)
        mIntentData["PAYMENT_INTENT"] = Gson().toJson(data).toString()
        mIntentData["IS_PACKAGE_SERVICE"] = isPackageServiceCart
        mIntentData["IS_PRODUCT"] = isProductCart
        mIntentData["SHIPPING_CHARGE"] = shippingCharge
        mIntentData["DISCOUNT_AMOUNT"] = discount
        if (!isProductCart) {
            mIntentData["ADDRESS_ID"] = 0
        } else {
            if (!isStore) {
                if (addressData != null) {
                    mIntentData["ADDRESS_ID"] = addressData!!.id
                }
            } else {
                // As in clickValue, a product cart with isStore set needs storeData, or the !!
                // throws.
                mIntentData["STORE_ID"] = storeData!!.branch_id
            }
        }
        NewIntentWithData(
            activity as Activity,
            StripeActivity::class.java,
            mIntentData,
            false,
            false
        )
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Shares the ANError cast of errorCartList, with the same ClassCastException for other
     * Throwable types.
     */
    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    /**
     * These ConfirmTransactionView callbacks are not used by this screen, so their bodies are
     * empty.
     */
    override fun successAddressList(data: List<AddressData>) {
        //empty
    }

    override fun successAddToCart(data: String) {
        //empty
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
        //empty
    }

    override fun successShippingCharge(data: ShippingDiscountResponse) {
        //empty
    }

    /**
     * The response of the new intent request is not read here, so nothing happens when it arrives.
     */
    override fun successPaymentIntentNew(data: PaymentIntentResponse) {
        //empty
    }

    /**
     * The ConfirmTransactionNewView progress and error callbacks reuse the same dialog and error
     * helpers as the other two interfaces.
     */
    override fun showProgressNew() {
        ShowProgressDialog(this)
    }

    override fun hideProgressNew() {
        HideProgressDialog(this)
    }

    override fun errorNew(e: Throwable) {
        onError(this, e as ANError)
    }

}
