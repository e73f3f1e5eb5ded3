/*
 * Sends a changed FCM token through putFcmToken, reporting progress, the string response and any
 * error to a view passed with each call.
 */
package com.garlador.mall.presenter.main

import android.content.Context

import com.apiclient.API
import com.garlador.mall.views.main.changeFCMView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FCMTokenChangedPresenter {

    /**
     * The class holds no state, because the context, view and token all arrive with the call and a
     * new API client is built each time. The request runs on the IO scheduler, callbacks arrive on
     * the main thread, and progress is hidden on either error or completion.
     */
    fun TokenUpdateFCM(context: Context,view: changeFCMView, fireBasedFcmToken: String) {
        API(context)
            .putFcmToken(context,fireBasedFcmToken)
            .getStringObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgressFcm()
                }
                override fun onNext(data: String) {
                    view.successFcm(data);
                }
                override fun onError(e:Throwable) {
                    view.errorFcm(e)
                    view.hideProgressFcm()
                }
                override fun onComplete() {
                    view.hideProgressFcm()
                }
            })
    }
}
