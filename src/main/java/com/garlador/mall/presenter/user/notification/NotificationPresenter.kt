/*
 * Fetches notifications and delivers them to the view as a list of NotificationResponse. The work
 * runs on the IO scheduler, and results, errors and progress changes reach the view on the main
 * thread. On success the view sees showProgress, then successNotification, then hideProgress. On
 * failure it sees showProgress, then error, then hideProgress.
 */
package com.garlador.mall.presenter.user.notification

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.notification.NotificationResponse
import com.garlador.mall.views.user.notification.NotificationView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationPresenter(internal var context: Context, internal var view: NotificationView) {

    fun getNotificationList() {
        API(context).getNotification(context)
            .getObjectListObservable(NotificationResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<NotificationResponse>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<NotificationResponse>) {
                    view.successNotification(data)
                }

                // Rx ends a stream with either onError or onComplete, never both, so each terminal
                // callback hides the progress indicator itself.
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
