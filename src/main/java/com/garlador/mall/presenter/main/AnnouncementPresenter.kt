/*
 * Requests the home announcement and hands it to the AnnouncementView fixed at construction, with
 * the network call on the IO scheduler and the callbacks on the main thread.
 */
package com.garlador.mall.presenter.main

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.home.AnnouncementResponse
import com.garlador.mall.views.main.AnnouncementView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AnnouncementPresenter(internal var context: Context, internal var view : AnnouncementView) {
    fun getAnnouncementPresenter() {
        API(context)
            .getAnnouncement(context)
            .getObjectObservable(AnnouncementResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AnnouncementResponse> {
                // showAnnouncement is called at subscription, before any data arrives.
                // hideAnnouncement ends both the error path and the completion path, so the two
                // calls bracket the request.
                override fun onSubscribe(d: Disposable) {
                    view.showAnnouncement()
                }
                override fun onNext(data: AnnouncementResponse) {
                    view.successAnnouncement(data)
                }
                override fun onError(e: Throwable) {
                    view.errorAnnouncement(e)
                    view.hideAnnouncement()
                }
                override fun onComplete() {
                    view.hideAnnouncement()
                }
            })
    }
}
