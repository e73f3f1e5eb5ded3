/*
 * Marks a notification as read through the API client and hands the server's raw string reply to
 * the view. The request runs on the IO scheduler and the view callbacks are delivered on the
 * Android main thread. A progress indicator is shown for the duration of the call.
 */
package com.garlador.mall.presenter.user.notification

import android.content.Context

import com.apiclient.API
import com.garlador.mall.views.user.notification.NotificationDetailsView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationDetailsPresenter(internal var context: Context, internal var view: NotificationDetailsView) {

    /**
     * Each call builds a fresh API client and subscription, so calling it twice sends two requests
     * and shows progress twice. The type argument is passed to the client unchanged.
     */
    fun readNotification(type: String) {
        API(context).putNotificationRead(context, type)
            .stringObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: String) {
                    view.successNotificationDetails(data)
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
