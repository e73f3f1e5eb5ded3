/*
 * Registers a new account by posting the country code, mobile number, password and username, then
 * drives SignUpView through its progress, success and error callbacks. The request runs on
 * RxJava's IO scheduler and results come back on the main thread.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.sign_up.SignUpObject
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.views.SignUpView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SignUpPresenter(internal var context: Context, internal var view: SignUpView) {

    lateinit var mSignUpObject: SignUpObject;

    /**
     * Unlike sign-in, the mobile number here is a Long. The parsed SignUpResponse goes to
     * successResponse rather than to a generic success method.
     */
    fun setSignUp(
        sCountryCode: Int,
        sMobile: Long,
        sPassword: String,
        sUsername: String
    ) {
        API(context)
            .postSignUp(context, sCountryCode, sMobile, sPassword, sUsername)
            .getObjectObservable(SignUpResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SignUpResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: SignUpResponse) {
                    view.successResponse(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                // Report the failure first, then hide progress. onComplete is skipped after an
                // error, so this is the only place the spinner is cleared for a failed request.
                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }

}
