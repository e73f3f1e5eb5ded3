/*
 * Sends a logout request and reports the server's raw string reply to a LogoutView. Work runs on
 * the IO scheduler and the view is called on the main thread; progress is shown on subscribe and
 * hidden when the stream completes or fails.
 */
package com.garlador.mall.presenter.user

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.user.LogoutView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LogOutPresenter (internal var context: Activity, internal var view: LogoutView) {

    fun postLogout(){
        API(context).logoutNew(context)
                .getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        view.hideProgressLogout()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressLogout()
                    }

                    // The reply is passed through as an unparsed string, so any interpretation of
                    // it happens in the view.
                    override fun onNext(data: String) {
                        view.successLogout(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorLogout(e)
                        view.hideProgressLogout()
                    }
                })
    }
}
