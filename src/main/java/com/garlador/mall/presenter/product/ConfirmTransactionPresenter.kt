/*
 * Loads what a transaction-confirmation screen needs and forwards each result to a
 * ConfirmTransactionView: a payment intent, the shipping charge, the customer's address list, and
 * a cart save. Every method creates a fresh API from the stored context, subscribes on the io
 * scheduler and delivers callbacks on the main thread. The requests are independent: nothing
 * orders them or feeds one result into another. The presenter keeps no state besides the context
 * and view.
 */
package com.garlador.mall.presenter.product

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.garlador.mall.views.product.ConfirmTransactionView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * All calls share error; all except postAddToCartWithLogin share showProgress and hideProgress. With
 * overlapping requests, the first one to finish hides the indicator while others are still
 * running, and error does not say which request failed.
 */
class ConfirmTransactionPresenter(internal var context: Context, internal var view: ConfirmTransactionView) {

    /**
     * This is the same API request as the two-argument createPaymentIntent in
     * PaymentIntentPresenter. Here, progress and failure go through this view's shared
     * showProgress, hideProgress and error rather than payment-specific callbacks.
     */
    fun createPaymentIntent(amount: Double, paymentMethodId: String) {
        val api = API(context)
        api.createPaymentIntent(context, amount, paymentMethodId).
                getObjectObservable(PaymentIntentResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<PaymentIntentResponse> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    // This runs as subscribe is called and before the request is sent, so the
                    // indicator shows before any later callback.
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: PaymentIntentResponse) {
                        view.successPaymentIntent(data)
                    }

                    // error runs before hideProgress, so the view handles the failure while the
                    // indicator is still up.
                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })
    }

    /**
     * Takes no arguments; the ShippingDiscountResponse is passed whole to successShippingCharge,
     * and nothing here reads its fields.
     */
    fun getShippingCharge() {
        val api = API(context)
        api.getShippingCharge(context).
                getObjectObservable(ShippingDiscountResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<ShippingDiscountResponse> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: ShippingDiscountResponse) {
                        view.successShippingCharge(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })
    }

    /**
     * getObjectListObservable parses the body as a list, so each onNext receives a whole List of
     * AddressData rather than one address at a time.
     */
    fun getAddressList() {
        val api = API(context)
        api.getAddressList(context).
                getObjectListObservable(AddressData::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<List<AddressData>> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<AddressData>) {
                        view.successAddressList(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })
    }

    /**
     * No progress is shown, and the view is not told when the cart was saved. A failure is
     * passed to the view's error handler rather than reaching the global RxJava error handler.
     */
    fun postAddToCartWithLogin(cartList: ArrayList<CartListData>, productCartList: ArrayList<CartListData>) {
        val api = API(context)
        // Both lists are sent exactly as given, and the String that onNext receives is dropped.
        api.postAddToCartWithLogin(context, cartList, productCartList).getStringObservable().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<String> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(data: String) {
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                    }

                })
    }

}
