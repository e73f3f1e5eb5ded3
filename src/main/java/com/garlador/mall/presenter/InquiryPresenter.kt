/*
 * Sends a used-car inquiry together with its one-time code, and requests that code, through the
 * API client. Each request's progress and outcome go to the CarInquiryVerifyView. Both methods run
 * the request on the RxJava IO scheduler and deliver callbacks on the Android main thread, so the
 * view is only touched from the UI thread. Progress is shown on subscription and hidden on
 * completion or error.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.views.CarInquiryVerifyView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

class InquiryPresenter(internal var context: Context, internal var view: CarInquiryVerifyView) {

    fun postInquiryVerify(
        name: String,
        email: String,
        remark: String,
        countryCode: Int,
        mobileNo: Long,
        otp: Long,
        adId: String
    ) {

        // A fresh API client is built for each call, and the otp is sent with the inquiry fields
        // in the same request.
        API(context).postInquiryVerify(context, name, email, remark, countryCode, mobileNo, otp, adId)
            .getObjectObservable(UsedCarInquiryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UsedCarInquiryResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: UsedCarInquiryResponse) {
                    view.successCarInquiryResponse(data)
                }

                override fun onError(e: Throwable) {
                    // After an error RxJava never calls onComplete, so this is where the spinner
                    // closes on failure.
                    view.error(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }


    fun postSendOTP(sCountryCode: Int, sMobile: Long) {
        // BigInteger.valueOf keeps the Long mobile number exact. A ten-digit value such as
        // 9876543210 is above Int's 2147483647 limit, so it must stay a Long until here.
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
