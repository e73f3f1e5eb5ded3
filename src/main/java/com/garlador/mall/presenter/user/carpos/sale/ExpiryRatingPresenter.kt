/*
 * Requests an ExpiryRatingResponse through the API client and delivers it to an ExpiryRatingView.
 * The view's show and hide hooks surround the request, and any failure goes to its error hook.
 * Every callback after onSubscribe runs on the Android main thread.
 */
package com.garlador.mall.presenter.user.carpos.sale

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.user.carpos.sale.ExpiryRatingView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import unnamed.ExpiryRatingResponse

class ExpiryRatingPresenter(internal var context: Activity, internal var view: ExpiryRatingView) {

    /**
     * Takes no arguments, so the request depends only on the stored Activity, which is passed to
     * both API and getExpiryRating.
     */
    fun getExpiryRatingPresenter() {
        API(context).getExpiryRating(context)
            .getObjectObservable<ExpiryRatingResponse>(ExpiryRatingResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ExpiryRatingResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showExpiryRating()
                }

                override fun onNext(data: ExpiryRatingResponse) {
                    view.successExpiryRating(data)
                }

                // Hides the indicator here too, because an errored stream never reaches
                // onComplete.
                override fun onError(e: Throwable) {
                    view.errorExpiryRating(e)
                    view.hideExpiryRating()
                }

                override fun onComplete() {
                    view.hideExpiryRating()
                }
            })
    }
}
