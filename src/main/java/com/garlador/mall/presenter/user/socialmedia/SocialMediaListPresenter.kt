/*
 * Fetches the user's linked social accounts. The API client's response is parsed into a list of
 * SocialMediaList objects off the main thread. The whole list is then handed to the view on the
 * main thread, with show and hide progress calls around it.
 */
package com.garlador.mall.presenter.user.socialmedia

import android.app.Activity
import com.apiclient.API
import com.garlador.mall.views.user.socialmedia.SocialMediaListView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import unnamed.SocialMediaList

class SocialMediaListPresenter( internal var context: Activity,  internal var view: SocialMediaListView) {

    fun getSocialAccountList(){
        API(context).getSocialAccountList(context).getObjectListObservable(SocialMediaList::class.java).subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<List<SocialMediaList>> {
            override fun onSubscribe(d: Disposable) {
                view.showProgressSocialMediaList()
            }

            // The view gets the parsed list as a whole for each emission. An empty list is passed
            // through as is, not treated as an error.
            override fun onNext(data: List<SocialMediaList>) {
                view.successSocialMediaList(data)
            }

            override fun onError(e: Throwable) {
                view.errorSocialMediaList(e)
                view.hideProgressSocialMediaList()
            }

            override fun onComplete() {
                view.hideProgressSocialMediaList()

            }
        })
    }

}
