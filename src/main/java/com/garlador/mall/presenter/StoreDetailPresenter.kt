/*
 * Loads one store's details and registers a chat topic for the customer, pushing both results into
 * StoreDetailView. The two methods share the view's showProgress, hideProgress and error callbacks
 * but report success separately. success receives the parsed StoreDetailData and successTopic
 * receives the string reply. Both run their request on RxJava's IO scheduler and call back on the
 * main thread.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.store_detils.StoreDetailData
import com.garlador.mall.views.StoreDetailView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for Store Detail module calls Get store details and add chat topic api
 */
class StoreDetailPresenter(internal var context: Context, internal var view: StoreDetailView) {


    /**
     * The store id is sent as a string. The reply is parsed into StoreDetailData before it reaches
     * the view.
     */
    fun getStoreDetail(id: String) {

        API(context).getStoreDetails(context, id)
            .getObjectObservable(StoreDetailData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<StoreDetailData> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: StoreDetailData) {
                    view.success(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }

    /**
     * The reply is not mapped to a model here: the string the observable emits goes straight to
     * successTopic, and the view interprets it.
     */
    fun addChatId(id: String, topic: String) {

        API(context).addChatTopicOfCustomer(context, id, topic)
            .getStringObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: String) {
                    view.successTopic(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                // The failure is reported before the spinner is hidden, since onComplete does not
                // run once onError has.
                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }
}
