/*
 * Submits a previewed car ad along with the user's disclaimer and terms-of-service choices, and
 * reports the outcome to a PreviewCarPostSubmitView. The response body arrives as a raw String and
 * is passed to the view unparsed. The request runs on the io scheduler, and the callbacks run on
 * the main thread.
 */
package com.garlador.mall.presenter.user.carpos.sale

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.user.carpos.sale.PreviewCarPostSubmitView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CarPreviewSubmitPresenter(internal var context: Activity, internal var view: PreviewCarPostSubmitView) {

    /**
     * Both boolean flags are forwarded exactly as given, and this method does not require either
     * flag to be true before sending.
     */
    fun postCarPreviewSubmit(ad_id: String, checked_disclaimer: Boolean, checked_terms_of_service: Boolean) {
        API(context).postPreviewCarPostSubmit(context, ad_id, checked_disclaimer, checked_terms_of_service)
        .stringObservable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String> {
            // Shows the submit-specific indicator instead of a generic progress bar, and runs on
            // the calling thread as soon as subscribe is invoked.
            override fun onSubscribe(d: Disposable) {
                view.showPreviewCarPostSubmit()
            }

            override fun onNext(data: String) {
                view.successPreviewCarPostSubmit(data)
            }

            override fun onError(e: Throwable) {
                view.errorPreviewCarPostSubmit(e)
                view.hidePreviewCarPostSubmit()
            }

            override fun onComplete() {
                view.hidePreviewCarPostSubmit()
            }
        })
    }
}
