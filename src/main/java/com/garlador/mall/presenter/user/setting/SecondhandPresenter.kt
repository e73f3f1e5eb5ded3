/*
 * Retrieves the secondhand terms as a single SecondhandTermsResponse and routes them to
 * SecondhandView. It uses that view's Secondhand-suffixed progress, success and error callbacks
 * rather than generic names. The request runs on the IO scheduler and every callback arrives on
 * the main thread. The presenter holds an Activity, which it passes to the API client both when
 * constructing it and for the request.
 */
package com.garlador.mall.presenter.user.setting

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.model.other.SecondhandTermsResponse
import com.garlador.mall.views.user.setting.SecondhandView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Gets the secondhand terms
 *
 * */
class SecondhandPresenter(internal var context: Activity, internal var view: SecondhandView) {
    /**
     * Each call starts a new request. Progress is shown at subscribe and hidden by whichever
     * terminal event arrives, not after onNext.
     */
    fun getSecondhandPresenter() {
        API(context).getSecondhand(context).getObjectObservable(SecondhandTermsResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SecondhandTermsResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgressSecondhand()
                }

                override fun onNext(data: SecondhandTermsResponse) {
                    view.successSecondhand(data)
                }

                override fun onError(e: Throwable) {
                    view.errorSecondhand(e)
                    view.hideProgressSecondhand()
                }

                override fun onComplete() {
                    view.hideProgressSecondhand()
                }

            })
    }
}
