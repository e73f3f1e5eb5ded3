/*
 * Requests payment history and hands the parsed list of PaymentHistoryData to the view. The call
 * is made on the IO scheduler and the view's callbacks run on the main thread. The progress
 * indicator is shown on subscribe and hidden once the stream completes or errors.
 */
package com.garlador.mall.presenter.user.paymenthistory

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.payment.PaymentHistoryData
import com.garlador.mall.views.user.paymenthistory.PaymentHistoryView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PaymentHistoryPresenter(internal var context: Context, internal var view: PaymentHistoryView) {

    fun getPaymentHistoryList() {
        API(context).getPaymentHistoryList(context)
            .getObjectListObservable(PaymentHistoryData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<PaymentHistoryData>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<PaymentHistoryData>) {
                    view.successPaymentHistoryList(data)
                }

                // The error is reported before the progress indicator is hidden, so the view
                // receives the failure while still in its loading state.
                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })

    }
}
