/*
 * Lists the customer's support chat topics and registers a new topic, reporting to SupportChatView
 * through its support-specific progress, success and error methods. Unlike the other presenters,
 * it is built with an Activity rather than a plain Context, and each API call receives that
 * Activity. Both methods run their request on RxJava's IO scheduler and call back on the main
 * thread. Each shows progress on subscribe and hides it when the stream completes or fails.
 */
package com.garlador.mall.presenter

import android.app.Activity
import com.apiclient.API
import com.garlador.mall.model.support.TopicListResponse
import com.garlador.mall.views.support.SupportChatView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SupportPresenterChat(internal var context: Activity, internal var view: SupportChatView) {

    /**
     * The reply is parsed into a list of TopicListResponse, and the whole list is handed to
     * successSupport in one call.
     */
    fun getSupportPresenter() {
        API(context)
            .getChatTopicOfCustomer(context)
            .getObjectListObservable(TopicListResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<TopicListResponse>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgressSupport()
                }

                override fun onNext(data: List<TopicListResponse>) {
                    view.successSupport(data)
                }

                override fun onComplete() {
                    view.hideProgressSupport()
                }

                // The error is reported before progress is hidden; onComplete is skipped on
                // failure, so this is where a failed fetch clears the spinner.
                override fun onError(e: Throwable) {

                    view.erroSupport(e)
                    view.hideProgressSupport()
                }
            })

    }

    /**
     * Makes the same request as StoreDetailPresenter.addChatId but routes it to the support view's
     * callbacks; the string reply reaches successTopic unparsed.
     */
    fun addChatId(id: String, topic: String) {

        API(context).addChatTopicOfCustomer(context, id, topic)
            .getStringObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgressSupport()
                }

                override fun onNext(data: String) {
                    view.successTopic(data)
                }

                override fun onComplete() {
                    view.hideProgressSupport()
                }

                // Report the failure, then hide progress, since onComplete is skipped when the
                // request fails.
                override fun onError(e: Throwable) {
                    view.erroSupport(e)
                    view.hideProgressSupport()
                }
            })
    }
}
