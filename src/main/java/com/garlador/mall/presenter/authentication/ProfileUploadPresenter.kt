/*
 * Uploads a profile picture file with a name and a path string and reports the result to a
 * ProfileUploadView. Each postUploadPicName call subscribes once. The upload runs on the io
 * scheduler, and the view's success, error and progress callbacks run on the main thread.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.profile.UploadProfileResponse
import com.garlador.mall.views.authentication.ProfileUploadView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class ProfileUploadPresenter(internal var context: Context, internal var view: ProfileUploadView) {


    fun postUploadPicName(file: File, name: String, Path: String) {


        API(context)
            .postUploadPicName(context, file, name, Path)
            .getObjectObservable(UploadProfileResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UploadProfileResponse> {

                // Called synchronously on the thread that invoked postUploadPicName, before the
                // upload is handed to the io scheduler.
                override fun onSubscribe(d: Disposable) {

                    view.showProgressProfileUpload()
                }

                override fun onNext(data: UploadProfileResponse) {
                    view.successProfileUpload(data)

                }

                override fun onError(e: Throwable) {

                    // The view gets the error before the progress indicator is hidden.
                    view.errorProfileUpload(e)
                    view.hideProgressProfileUpload()

                }

                override fun onComplete() {

                    view.hideProgressProfileUpload()

                }

            })


    }


}
