/*
 * Asks the API client to send a one-time code to a mobile number, and reports the SendOTPResponse
 * or the failure to the SendOTPView. The call runs on the IO scheduler with callbacks on the main
 * thread. Progress is shown on subscription and hidden on completion or error.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.otp.SendOTPObject
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.views.SendOTPView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

class SendOTPPresenter (internal var context: Context, internal var view: SendOTPView){
    lateinit var mSendOTPObject: SendOTPObject

    fun postSendOTP(sCountryCode: Int, sMobile: Long) {
        // The mobile number goes over as a BigInteger built from the Long, so a value like
        // 9876543210, above Int's 2147483647 limit, keeps every digit. The country code is passed
        // as a plain Int.
        API(context).postSendOTP(context, BigInteger.valueOf(sMobile), sCountryCode)
            .getObjectObservable(SendOTPResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SendOTPResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: SendOTPResponse) {
                    view.successSendOTPResponse(data)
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
