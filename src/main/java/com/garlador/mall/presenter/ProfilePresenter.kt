/*
 * Requests the current profile from the API client, decodes it as ProfileData and hands it to the
 * ProfileView on the main thread. The network work runs on the IO scheduler. The view sees
 * showProgress first, then either successGetProfile followed by hideProgress, or error followed by
 * hideProgress.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.profile.ProfileData
import com.garlador.mall.views.user.ProfileView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProfilePresenter(internal var context: Context, internal var view: ProfileView) {

    fun getProfile() {

        API(context).getProfile(context)
            .getObjectObservable(ProfileData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ProfileData> {
                override fun onSubscribe(d: Disposable) {
                    // Called as soon as subscribe runs, before the request has produced any
                    // result.
                    view.showProgress()
                }

                override fun onNext(data: ProfileData) {
                    view.successGetProfile(data)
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
