/*
 * Loads service lists and hands them to the ServicesView: either a list filtered by name, offset,
 * category and the for_apnmt flag, or the trending list. Both requests decode a List of
 * ServicesResponse, run on the IO scheduler, call back on the main thread and report through the
 * same success and error callbacks. They also share listRequest, so starting either one cancels
 * whichever list request is still running, and the view receives results only from the newest.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.views.ServicesView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

class ServicesPresenter(internal var context: Context, internal var view: ServicesView) {

    /**
     * The list request still in flight. Setting a new list request disposes it, so an answer to
     * an earlier query never reaches the view after a later query was sent.
     */
    private val listRequest = SerialDisposable()


    /**
     * All four filters are forwarded unchanged to the API client. Nothing here validates or
     * converts them, and offset stays a String.
     */
    fun getServiceList(name: String, offset: String,category: String,for_apnmt:Boolean) {
        API(context).getServicesList(context, name, offset,category,for_apnmt)
            .getObjectListObservable(ServicesResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<ServicesResponse>> {
                override fun onSubscribe(d: Disposable) {
                    // set runs before showProgress, so a replaced request is disposed first. Its
                    // own hideProgress then never runs, and the spinner is closed by this
                    // request's onComplete or onError.
                    listRequest.set(d)
                    view.showProgress()
                }

                override fun onNext(data: List<ServicesResponse>) {
                    view.successServiceResponse(data)
                }

                override fun onError(e: Throwable) {
                    view.errorServicesThrowable(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }

    /**
     * Shares listRequest with getServiceList, so calling this while a filtered list loads cancels
     * that request, and the reverse also holds.
     */
    fun getTrendingServiceList(name: String, offset: String) {
        API(context).getTrendingServicesList(context, name, offset)
            .getObjectListObservable(ServicesResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<ServicesResponse>> {
                override fun onSubscribe(d: Disposable) {
                    listRequest.set(d)
                    view.showProgress()
                }

                override fun onNext(data: List<ServicesResponse>) {
                    view.successServiceResponse(data)
                }

                override fun onError(e: Throwable) {
                    view.errorServicesThrowable(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }
}
