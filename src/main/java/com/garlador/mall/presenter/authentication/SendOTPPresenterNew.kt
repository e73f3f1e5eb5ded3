/*
 * Requests a one-time password for a mobile number and country code and routes the outcome to a
 * SendOTPNewView. Each postSendOTP call issues a fresh API request on the io scheduler. Progress,
 * the SendOTPResponse or the error are delivered on the main thread.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.otp.SendOTPObject
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.views.authentication.SendOTPNewView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

class SendOTPPresenterNew(internal var context: Context, internal var view: SendOTPNewView) {

    lateinit var mSendOTPObject: SendOTPObject;

    fun postSendOTP(sCountryCode: Int, sMobile: Long) {

        // The Long mobile number is wrapped with BigInteger.valueOf for the API, so 9876543210L is
        // sent as the BigInteger 9876543210; in this call it goes before the country code.
        API(context)
            .postSendOTP(context,
                BigInteger.valueOf(sMobile), sCountryCode)
            .getObjectObservable(SendOTPResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SendOTPResponse> {

                override fun onSubscribe(d: Disposable) {

                    view.showProgressSendOtp()
                }

                override fun onNext(data: SendOTPResponse) {
                    view.successSendOTPResponse(data)

                }

                override fun onError(e: Throwable) {

                    view.errorSendOtp(e)
                    view.hideProgressSendOtp()

                }

                override fun onComplete() {

                    view.hideProgressSendOtp()

                }

            })

    }

}
