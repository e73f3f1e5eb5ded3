/*
 * Fetches showcase details and passes them to the ShowCaseView given at construction, running the
 * call on the IO scheduler and delivering it to the main thread.
 */
package com.garlador.mall.presenter.main

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.home.showcase.showCaseDetails
import com.garlador.mall.views.main.ShowCaseView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ShowCaseViewPresenter(internal var context :Context, internal var view: ShowCaseView) {
    fun showCaseView() {
        API(context)
            .getShowCase(context)
            .getObjectObservable(showCaseDetails::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<showCaseDetails> {
                // showShowCase is called at subscription and hideProgressShowCase on both terminal
                // events. Whatever showShowCase displays is therefore followed by that hide call
                // whether the request succeeds or fails.
                override fun onSubscribe(d: Disposable) {
                    view.showShowCase()
                }
                override fun onNext(data: showCaseDetails) {
                    view.successShowCase(data)
                }
                override fun onError(e: Throwable) {
                    view.errorShowCase(e)
                    view.hideProgressShowCase()
                }
                override fun onComplete() {
                    view.hideProgressShowCase()
                }
            })
    }
}
