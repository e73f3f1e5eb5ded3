/*
 * Fetches the customer's profile picture data and hands the outcome to a GetProfilePickView. The
 * request runs on the io scheduler and its callbacks arrive on the Android main thread. The view
 * sees show progress first, then either the ProfilePickResponse or the error, then hide progress.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.views.authentication.GetProfilePickView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import unnamed.ProfilePickResponse

class GetUserProfilePresenterNew(internal var context: Context, internal var view: GetProfilePickView) {

    lateinit var getUserProfileData: GetUserProfilePresenterNew

    fun getUserProfile() {

        API(context).getCustomerProfilePic(context)
            .getObjectObservable(ProfilePickResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ProfilePickResponse> {

                override fun onSubscribe(d: Disposable) {

                    view.showProgressGetProfile()

                }

                override fun onNext(data: ProfilePickResponse) {

                    view.successGetProfile(data)

                }

                // onError and onComplete are mutually exclusive in RxJava, so progress must be
                // hidden here as well as in onComplete.
                override fun onError(e: Throwable) {

                    view.errorGetProfile(e)
                    view.hideProgressGetProfile()

                }

                override fun onComplete() {

                    view.hideProgressGetProfile()

                }

            })

    }

}
