/*
 * Fetches the notification count through the API client and passes the decoded NotificationCount
 * to the NotificationCountView. The request runs on the IO scheduler and its callbacks on the main
 * thread. A progress indicator is shown on subscription and hidden when the stream completes or
 * fails.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.notification.NotificationCount
import com.garlador.mall.views.NotificationCountView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationCountPresenter(internal var context: Context, internal var view: NotificationCountView) {

    fun getNotificationCount(){
        API(context).getNotificationCount(context)
            .getObjectObservable(NotificationCount::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotificationCount> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: NotificationCount) {
                    view.successCount(data)
                }

                override fun onError(e: Throwable) {
                    // After a failure onComplete is never called, so the spinner must be hidden
                    // here as well.
                    view.error(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }
}
