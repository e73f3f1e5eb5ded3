/*
 * Checks a mobile number for the forgot-password flow and reports the reply through SendOTPView as
 * a SendOTPResponse. The request runs on the IO scheduler with results on the main thread;
 * progress is shown on subscribe and hidden when the stream ends by error or completion.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.views.SendOTPView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger

class ForgotPasswordPresenter(internal var context: Context, internal var sendOTPView: SendOTPView) {

    /**
     * mobile is a BigInteger, so numbers too long for a Long still pass whole; country_code goes
     * to the API as a separate argument.
     */
    fun sendCheckMobileNumber(mobile : BigInteger, country_code: Int) {

        val api = API(context)
        api.getCheckMobileNumber(context, mobile, country_code).getObjectObservable(SendOTPResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SendOTPResponse> {
                override fun onSubscribe(d: Disposable) {
                    sendOTPView.showProgress()
                }

                // onError is declared before onNext here, but RxJava still delivers any data first
                // and then exactly one terminal event.
                override fun onError(e: Throwable) {
                    sendOTPView.error(e)
                    sendOTPView.hideProgress()
                }

                override fun onNext(data: SendOTPResponse) {
                    sendOTPView.successSendOTPResponse(data)
                }

                override fun onComplete() {
                    sendOTPView.hideProgress()
                }
            })
    }
}
