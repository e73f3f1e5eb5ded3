/*
 * Submits a one-time code for verification and passes the SiginResponse to a VerifyOTPView,
 * showing progress while the request is in flight. The call goes out on the io scheduler, and
 * results come back on the Android main thread.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.views.VerifyOTPView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VerifyOTPPresenter(internal var context: Context, internal var view: VerifyOTPView) {


    fun postVerifyOTP(sOtp: Long) {
        API(context).postVerifyOTP(context,sOtp)
                .getObjectObservable(SiginResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SiginResponse> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }
                    override fun onNext(data: SiginResponse) {
                        view.successVerifyOTPResponse(data)
                    }
                    // The error is reported before progress is hidden. On success, hiding waits
                    // for onComplete, after the view has already handled the response.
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
