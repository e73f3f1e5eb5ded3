/*
 * Sends a new password together with a one-time code and reports the outcome to an
 * UpdatePasswordView, with a progress indicator shown while the request runs. The request runs on
 * the io scheduler, and the view is called on the Android main thread.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.update_password.UpdatePasswordResponse
import com.garlador.mall.views.UpdatePasswordView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UpdatePasswordPresenter(internal var context: Context, internal var view: UpdatePasswordView) {


    fun sendForgotPassword(sOtp: Long,newPass:String) {
        API(context).postForgotPassword(context,sOtp,newPass)
                .getObjectObservable(UpdatePasswordResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UpdatePasswordResponse> {
                    // RxJava calls onSubscribe on the calling thread before the io work starts, so
                    // the progress indicator shows at once.
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }
                    override fun onNext(data: UpdatePasswordResponse) {
                        view.successUpdatePassword(data)
                    }
                    // onError and onComplete never both fire, so progress is hidden exactly once
                    // per call.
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
