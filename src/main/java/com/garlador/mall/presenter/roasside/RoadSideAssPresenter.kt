/*
 * Fetches roadside-assistance data and registers a chat topic for a customer, handing each result
 * to a RoadSideAssView. Both methods build a fresh API client, run the request on the RxJava IO
 * scheduler and deliver callbacks on the Android main thread, so the view is only touched from the
 * UI thread. They share one progress indicator, so when two calls overlap, the first one to finish
 * hides it.
 */
package com.garlador.mall.presenter.roasside

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.roasside.RoadSideAssView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import unnamed.RoadSideAssResponse

class RoadSideAssPresenter (internal var context: Activity, internal var view: RoadSideAssView)  {
    /**
     * Progress is shown in onSubscribe, before any result can arrive; on success onNext delivers
     * the parsed response and onComplete then hides the progress.
     */
    fun getRoadSideAssPresenter() {
        API(context).getRoadAssistance(context)
                .getObjectObservable(RoadSideAssResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RoadSideAssResponse> {
                    override fun onComplete() {
                        view.hideProgressRoadSide()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressRoadSide()
                    }

                    override fun onNext(data: RoadSideAssResponse) {
                        view.successRoadSide(data)
                    }

                    override fun onError(e: Throwable) {
                        // The error is reported before progress is hidden; onComplete does not
                        // follow an error, so this is the only hide on the failure path.
                        view.errorRoadSide(e)
                        view.hideProgressRoadSide()
                    }

                })

    }
    /**
     * The reply arrives as a plain string for successTopic, while failures reuse errorRoadSide,
     * the same callback as the assistance request.
     */
    fun addChatId(id:String,topic:String){
        API(context).addChatTopicOfCustomer(context,id,topic)
                .getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        view.hideProgressRoadSide()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressRoadSide()
                    }

                    override fun onNext(data: String) {
                        view.successTopic(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorRoadSide(e)
                        view.hideProgressRoadSide()
                    }

                })

    }
}
