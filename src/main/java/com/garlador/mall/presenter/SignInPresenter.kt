/*
 * Sends sign-in requests and reports their progress and results back to SignInView. Each of its
 * two methods builds a fresh API client from the held context and parses the reply into a typed
 * model. The request runs on RxJava's IO scheduler and callbacks arrive on the Android main
 * thread, so the view can update widgets directly. The view gets showProgress when the
 * subscription starts, success for each parsed reply, and hideProgress once the stream ends either
 * way.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse
import com.garlador.mall.views.SignInView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger

/**
 * Presenter for Sign In module calls Get sign in api
 */
class SignInPresenter(internal var context: Context, internal var view: SignInView) {


    /**
     * Phone sign-in: the mobile number is carried as a BigInteger rather than a primitive and is
     * passed unchanged, together with the country code and password.
     */
    fun setSignIn(country_code: Int, mobile: BigInteger, password: String) {

        API(context).postSignIn(context, country_code, mobile, password)
            .getObjectObservable(SiginResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SiginResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: SiginResponse) {
                    view.success(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                // The error is reported before the spinner is hidden. RxJava calls either
                // onComplete or onError, never both, so hideProgress runs once per request.
                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }

    /**
     * Social sign-in sends the open id and profile fields. Its reply is parsed into
     * SocialLoginResponse, a different model from phone sign-in, though both reach view.success.
     */
    fun setSocialSignIn(openid: String, username: String, email: String, profileImage: String) {

        API(context).postSocialSignIn(context, openid, username, email, profileImage)
            .getObjectObservable(SocialLoginResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SocialLoginResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: SocialLoginResponse) {
                    view.success(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }
}
