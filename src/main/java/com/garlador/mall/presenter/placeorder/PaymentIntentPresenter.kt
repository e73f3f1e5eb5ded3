/*
 * Sends payment-intent and place-order requests through the API client and reports each outcome to
 * a CreatePaymentIntentView. Each method builds a new API from the stored context and turns the
 * request into an Observable parsed into a response class. That Observable runs on the io
 * scheduler and delivers its callbacks on the Android main thread. All three payment-intent
 * methods drive the same view callbacks for progress, success and error, so the view cannot tell
 * which variant answered; postPlaceOrder has its own PlaceOrder set. The presenter holds no state
 * between calls beyond the context and view.
 */
package com.garlador.mall.presenter.placeorder

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.cart.UserCartData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.views.placeorder.CreatePaymentIntentView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.json.JSONException

class PaymentIntentPresenter(internal var context: Context, internal var view: CreatePaymentIntentView) {

    /**
     * This variant sends only amount and paymentMethodId to api.createPaymentIntent; the overload
     * below also passes the cart list.
     */
    fun createPaymentIntent(amount: Double, paymentMethodId: String) {
        val api = API(context)
        api.createPaymentIntent(context, amount, paymentMethodId).getObjectObservable(PaymentIntentResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<PaymentIntentResponse> {
                    override fun onComplete() {
                        view.hideProgressPaymentIntent()
                    }

                    // onSubscribe runs when subscribe is called, before the request is sent, so
                    // the progress indicator is up before any result can arrive.
                    override fun onSubscribe(d: Disposable) {
                        view.showProgressPaymentIntent()
                    }

                    override fun onNext(data: PaymentIntentResponse) {
                        view.successPaymentIntent(data)
                    }

                    // An Observable ends with either onComplete or onError, never both, so
                    // progress is hidden once per request either way; the error reaches the view
                    // while the indicator is still showing.
                    override fun onError(e: Throwable) {
                        view.errorPaymentIntent(e)
                        view.hideProgressPaymentIntent()
                    }

                })
    }

    /**
     * Same callbacks as the overload above, but the request goes through
     * createPaymentIntentWithPSP and also carries saveList.
     */
    fun createPaymentIntent(amount: Double, paymentMethodId: String, saveList: ArrayList<UserCartData>) {
        val api = API(context)
        api.createPaymentIntentWithPSP(context, amount, paymentMethodId, saveList).getObjectObservable(PaymentIntentResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<PaymentIntentResponse> {
                    override fun onComplete() {
                        view.hideProgressPaymentIntent()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressPaymentIntent()
                    }

                    override fun onNext(data: PaymentIntentResponse) {
                        view.successPaymentIntent(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorPaymentIntent(e)
                        view.hideProgressPaymentIntent()
                    }

                })
    }

    @Throws(JSONException::class)
    fun createPaymentIntentAliPay(amount: Double, alipay: String, saveList: ArrayList<UserCartData>) {
        val api = API(context)
        api.createPaymentIntentWithPSPAliPay(context, amount, alipay, saveList).getObjectObservable(PaymentIntentResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<PaymentIntentResponse> {
                    override fun onComplete() {
                        view.hideProgressPaymentIntent()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressPaymentIntent()
                    }

                    override fun onNext(data: PaymentIntentResponse) {
                        view.successPaymentIntent(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorPaymentIntent(e)
                        view.hideProgressPaymentIntent()
                    }

                })
    }

    /**
     * Every argument is passed unchanged to api.postPlaceOrder, and nothing here validates or
     * converts them; cart_total stays an Int while shippingCharge and discount are Doubles.
     * Progress and result go to the PlaceOrder callbacks, so a place-order request does not share
     * an indicator with a payment-intent request.
     */
    fun postPlaceOrder(orderList: ArrayList<UserCartData>, stripeJson: String, addressId: Int, storeId: Int, shippingCharge: Double, discount: Double,
                       coupon_code: String, cart_total: Int) {
        val api = API(context)
        api.postPlaceOrder(context, orderList, stripeJson, addressId, storeId, shippingCharge, discount, coupon_code, cart_total).
                getObjectObservable(PlaceOrderResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<PlaceOrderResponse> {
                    override fun onComplete() {
                        view.hideProgressPlaceOrder()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressPlaceOrder()
                    }

                    override fun onNext(data: PlaceOrderResponse) {
                        view.successPlaceOrder(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorPlaceOrder(e)
                        view.hideProgressPlaceOrder()
                    }

                })
    }

}
