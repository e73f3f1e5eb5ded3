/*
 * Requests a payment intent for a given amount and key and passes the parsed PaymentIntentResponse
 * to a ConfirmTransactionNewView. The request runs on the IO scheduler and results come back on
 * the main thread, with progress shown on subscribe and hidden on completion or error.
 */
package com.garlador.mall.presenter.stripe

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.views.stripecartlist.ConfirmTransactionNewView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CreatePaymentIntentNewPresenter(internal var context: Activity, internal var view: ConfirmTransactionNewView) {

    /**
     * amount and stripeKey are forwarded unchanged to the API call, with no check here on the
     * amount's sign or on an empty key.
     */
    fun createPaymentIntentNew (amount : Double, stripeKey : String){
        API(context).createPaymentIntentNew(context,amount, stripeKey)
                .getObjectObservable(PaymentIntentResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PaymentIntentResponse> {
                    override fun onComplete() {
                        view.hideProgressNew()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressNew()
                    }

                    override fun onNext(data: PaymentIntentResponse) {
                        view.successPaymentIntentNew(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorNew(e)
                        view.hideProgressNew()
                    }
                })
    }
}
