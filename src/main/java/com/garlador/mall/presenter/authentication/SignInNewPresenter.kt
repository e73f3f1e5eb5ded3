/*
 * Signs a user in either with mobile number and password or with social account details, reporting
 * to one SignInNewView. Both methods build the same pipeline: a new API request subscribed on the
 * io scheduler, with callbacks observed on the main thread. Progress is shown on subscribe and
 * hidden on error or completion. Because both flows share the view's sign-in callbacks, the view
 * has one progress indicator for both.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse
import com.garlador.mall.views.authentication.SignInNewView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger

class SignInNewPresenter(internal var context: Context, internal var view: SignInNewView) {

    /**
     * The mobile number arrives already as a BigInteger and is passed after the country code and
     * before the password.
     */
    fun setSignIn(country_code: Int, mobile: BigInteger, password: String) {

        API(context)
                .postSignIn(context, country_code, mobile, password)
                .getObjectObservable(SiginResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SiginResponse> {

                    override fun onSubscribe(d: Disposable) {

                        view.showProgressSign()

                    }

                    override fun onNext(data: SiginResponse) {

                        view.successSign(data)

                    }

                    override fun onError(e: Throwable) {

                        view.errorSign(e)
                        view.hideProgressSign()

                    }

                    override fun onComplete() {

                        view.hideProgressSign()

                    }

                })

    }

    /**
     * Parses a SocialLoginResponse rather than a SiginResponse, yet hands it to the same
     * successSign callback, so the view receives either type there.
     */
    fun setSocialSignInNew(openid: String, username: String, email: String, profileImage: String) {

        API(context)
                .postSocialSignIn(context, openid, username, email, profileImage)
                .getObjectObservable(SocialLoginResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SocialLoginResponse> {

                    override fun onSubscribe(d: Disposable) {

                        view.showProgressSign()
                    }

                    override fun onNext(data: SocialLoginResponse) {

                        view.successSign(data)
                    }

                    override fun onError(e: Throwable) {

                        // The error is reported before progress is hidden, in the same order as in
                        // setSignIn.
                        view.errorSign(e)
                        view.hideProgressSign()
                    }

                    override fun onComplete() {

                        view.hideProgressSign()

                    }

                })

    }


}
