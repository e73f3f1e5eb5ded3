/*
 * Fetches legal text for DisclaimerView, either the disclaimer or the terms of service, both
 * parsed as DisclaimerResponse. Each call builds a new API client, requests on the IO scheduler
 * and delivers results on the main thread, wrapping the request in showProgress and hideProgress.
 * Both methods report to the same onSuccessDisclaimer and error callbacks, so the view cannot tell
 * from the callback which request answered.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.car_sale.DisclaimerResponse
import com.garlador.mall.views.DisclaimerView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DisclaimerPresenter(internal var context: Context, internal var view: DisclaimerView) {
    fun getDisclaimer() {

        val api = API(context)
        api.getDisclaimer(context).getObjectObservable(DisclaimerResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DisclaimerResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: DisclaimerResponse) {
                    view.onSuccessDisclaimer(data)
                }

                // A stream ends with onError or onComplete, not both, so hideProgress is needed in
                // each.
                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }


    /**
     * If both methods run at once, the stream that ends first calls hideProgress while the other
     * may still be loading.
     */
    fun getTermsOfService() {

        val api = API(context)
        api.getTermsOfService(context).getObjectObservable(DisclaimerResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DisclaimerResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: DisclaimerResponse) {
                    view.onSuccessDisclaimer(data)
                }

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
