/*
 * Links a social account to the user. One call sends the account's openid, username, email and
 * profile image through the API client on an IO thread. The reply comes back to the view on the
 * main thread, with show and hide progress calls around the request.
 */
package com.garlador.mall.presenter.user.socialmedia

import android.app.Activity
import com.apiclient.API
import com.garlador.mall.views.user.socialmedia.SocialMediaConnectView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SocialMediaConnectPresenter( internal var context: Activity, internal var view: SocialMediaConnectView) {

    /**
     * Each call builds its own API client and starts an independent request. The spinner is hidden
     * in onError or onComplete, whichever ends the stream.
     */
    fun addSocialAccountConnectList(openid: String, username: String , email: String , profileImage: String ){
        API(context).bindSocialAccount(context , openid , username , email ,profileImage  ).getStringObservable().subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgressConnect()
            }

            override fun onNext(data: String) {
                view.successConnect(data)
            }

            override fun onError(e: Throwable) {
                view.errorConnect(e)
                view.hideProgressConnect()
            }

            override fun onComplete() {
                view.hideProgressConnect()

            }
        })
    }
}
