/*
 * Requests the customer's saved card list and passes it to StripeCardView. The reply is parsed
 * into a list of PaymentHistoryData. Each emitted list reaches successStripeCardList on the main
 * thread after the request runs on the IO scheduler.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.payment.PaymentHistoryData
import com.garlador.mall.views.StripeCardView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for Stripe Card module calls Get stripe card list api
 */
class StripeCardPresenter(internal var context: Context, internal var view: StripeCardView) {


    /**
     * No parameters are sent from this method; the call receives only the held context.
     */
    fun getStripeCardList() {
        API(context)
            .getStripeCardList(context)
            .getObjectListObservable(PaymentHistoryData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<PaymentHistoryData>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<PaymentHistoryData>) {
                    view.successStripeCardList(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                // Report the failure, then hide the spinner. RxJava calls exactly one of
                // onComplete or onError, so progress is cleared once per request.
                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }

}
