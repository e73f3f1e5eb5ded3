/*
 * Asks the server about a mobile number during sign-up and reports back to a
 * SignUpCheckMobileView. The reply is parsed as a SendOTPResponse, the same type the OTP flow
 * uses. The request runs on the io scheduler and the view callbacks run on the main thread.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.views.authentication.SignUpCheckMobileView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

class SignUpCheckMobileNumberPresenter(internal var context: Context,
                                       internal var signUpCheckMobileView: SignUpCheckMobileView) {

    /**
     * Unlike the other presenters here, this one takes the mobile number before the country code,
     * and the API call keeps that order.
     */
    fun sendCheckMobileNumber(mobile: BigInteger, country_code: Int) {

        API(context)
            .getCheckMobileNumber(context, mobile, country_code)
            .getObjectObservable(SendOTPResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SendOTPResponse> {

                override fun onSubscribe(d: Disposable) {

                    signUpCheckMobileView.showProgressCheckMobileNo()

                }

                override fun onNext(data: SendOTPResponse) {

                    signUpCheckMobileView.successCheckMobileNo(data)

                }

                // Progress is hidden after the error is reported, since onComplete will not follow
                // an error.
                override fun onError(e: Throwable) {

                    signUpCheckMobileView.errorCheckMobileNo(e)
                    signUpCheckMobileView.hideProgressCheckMobileNo()

                }

                override fun onComplete() {

                    signUpCheckMobileView.hideProgressCheckMobileNo()

                }

            })

    }

}
