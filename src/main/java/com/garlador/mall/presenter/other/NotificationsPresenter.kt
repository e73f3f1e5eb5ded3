/*
 * Loads the available notification type categories and changes a device token's subscription to
 * one topic, reporting progress, results and failures to two view interfaces. Both methods build a
 * new API from the held Activity, do the work on the RxJava IO scheduler and deliver callbacks on
 * the Android main thread. Progress shows at subscription and is hidden on completion or after the
 * error callback.
 */
package com.garlador.mall.presenter.other

import android.app.Activity
import com.apiclient.API
import com.garlador.mall.model.other.NotificationsTypeList
import com.garlador.mall.views.other.NotificationsStatusChangedView
import com.garlador.mall.views.other.NotificationsTypesView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationsPresenter(internal var context: Activity) {

    fun getNotificationsListPresenter(view: NotificationsTypesView) {

        API(context).getTypeOfNotificationListCategory(context)
                .getObjectListObservable(NotificationsTypeList::class.java)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<NotificationsTypeList>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgressNotifications()
                    }

                    override fun onComplete() {
                        view.hideProgressNotifications()
                    }

                    override fun onNext(data: List<NotificationsTypeList>) {
                        view.successNotifications(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorNotifications(e)
                        view.hideProgressNotifications()
                    }
                })

    }

    /**
     * The token, topic id and subscription flag are passed on unchanged to
     * notificationSubscriptions; nothing here validates them.
     */
    fun notificationSubscriptionsStatus(view: NotificationsStatusChangedView, notification_token: String
                                        , topic_id: Int, subscription: Boolean) {

        API(context).notificationSubscriptions(context, notification_token
                , topic_id, subscription).getStringObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgressNotificationsStatus()
                    }

                    override fun onComplete() {
                        view.hideProgressNotificationsStatus()
                    }

                    override fun onNext(data: String) {
                        // The response string is ignored: success only signals that a value was
                        // emitted, and the view gets no payload.
                        view.successNotificationsStatus()
                    }

                    override fun onError(e: Throwable) {
                        view.errorNotificationsStatus(e)
                        // Progress is hidden after the error callback because onComplete is not
                        // called after onError.
                        view.hideProgressNotificationsStatus()
                    }
                })

    }
}
