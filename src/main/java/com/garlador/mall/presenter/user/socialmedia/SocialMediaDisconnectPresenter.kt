/*
 * Removes a linked social account. The openId and an integer queryPath go to the API client, and
 * the request runs on an IO thread. The string reply or the error comes back to the view on the
 * main thread, between show and hide progress calls.
 */
package com.garlador.mall.presenter.user.socialmedia

import android.app.Activity
import com.apiclient.API
import com.garlador.mall.views.user.socialmedia.SocialMediaDisconnectView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SocialMediaDisconnectPresenter( internal var context: Activity, internal var view: SocialMediaDisconnectView) {

    fun getSocialAccountDisConnectList(openId: String , queryPath: Int){
        API(context).removedSocialAccount(context ,  openId , queryPath).getStringObservable().subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgressDisconnect()
            }

            override fun onNext(data: String) {
                view.successDisconnect(data)
            }

            // The error is reported before the spinner is hidden, because onComplete does not
            // follow an error.
            override fun onError(e: Throwable) {
                view.errorDisconnect(e)
                view.hideProgressDisconnect()
            }

            override fun onComplete() {
                view.hideProgressDisconnect()

            }
        })
    }
}
