/*
 * Registers a new account from country code, mobile number, password and username and reports the
 * outcome to a SignUpNewView. setSignUpNew sends the request on the io scheduler and shows
 * progress on subscribe. On the main thread it then delivers the SignUpResponse or the error and
 * hides progress.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.sign_up.SignUpObject
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.views.authentication.SignUpNewView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SignUpNewPresenter(internal var context: Context, internal var view: SignUpNewView) {


    lateinit var mSignUpObject: SignUpObject;

    fun setSignUpNew(sCountryCode: Int, sMobile: Long, sPassword: String, sUsername: String) {


        // Unlike postSendOTP, the Long mobile number is passed to the API as it is, without
        // conversion to BigInteger.
        API(context)
            .postSignUpNew(
                context, sCountryCode, sMobile,
                sPassword,
                sUsername
            )
            .getObjectObservable(SignUpResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SignUpResponse> {
                override fun onSubscribe(d: Disposable) {

                    view.showProgressSignUp()

                }

                override fun onNext(data: SignUpResponse) {
                    view.successResponseSignUp(data)

                }

                override fun onError(e: Throwable) {

                    view.errorSignUp(e)

                    view.hideProgressSignUp()

                }

                // Reached only after a successful stream, so the error path must hide progress
                // itself.
                override fun onComplete() {
                    view.hideProgressSignUp()

                }

            })

    }
}
