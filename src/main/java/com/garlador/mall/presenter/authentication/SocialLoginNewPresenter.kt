/*
 * Registers a mobile number with a password, reports through SocialLoginNewView callbacks and
 * parses the reply as a SignUpResponse. setMobileRegisterNew runs the request on the io scheduler.
 * It reports progress, the response or the error on the main thread.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.views.authentication.SocialLoginNewView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

class SocialLoginNewPresenter(internal var context: Context, internal var view: SocialLoginNewView) {

    fun setMobileRegisterNew(country_code: Int, mobile: BigInteger, password: String) {

        // The country code goes first, then the BigInteger mobile number and the password, the
        // same order as in SignInNewPresenter.setSignIn.
        API(context)
                .postMobileRegisterNew(context, country_code, mobile, password)
                .getObjectObservable(SignUpResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SignUpResponse> {

                    override fun onSubscribe(d: Disposable) {

                        view.showProgressSocialLogin()

                    }

                    override fun onNext(data: SignUpResponse) {

                        view.successSocialLogin(data)

                    }

                    // The view's error callback runs before progress is hidden; onComplete is not
                    // called after an error.
                    override fun onError(e: Throwable) {

                        view.errorSocialLogin(e)
                        view.hideProgressSocialLogin()

                    }

                    override fun onComplete() {

                        view.hideProgressSocialLogin()

                    }

                })

    }

}
