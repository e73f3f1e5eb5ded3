/*
 * Loads insurance data and registers a chat topic for a customer, and both report through the
 * single InsuranceAssView given at construction. Each call builds a new API client from the
 * Activity, runs on the IO scheduler and delivers to the main thread. Progress is shown on
 * subscription and hidden on completion or error.
 */
package com.garlador.mall.presenter.insurance

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.insurance.InsuranceAssView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import unnamed.InsuranceResponse

class InsurancesPresenter(
    internal var context: Activity,
    internal var view: InsuranceAssView) {
    fun getInsurancesPresenter() {
        API(context)
            .getInsurance(context)
            .getObjectObservable(InsuranceResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<InsuranceResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgressInsurance()
                }
                override fun onNext(data: InsuranceResponse) {
                    view.successInsurance(data)
                }
                override fun onError(e: Throwable) {
                    view.erroInsurance(e)
                    view.hideProgressInsurance()
                }
                override fun onComplete() {
                    view.hideProgressInsurance()
                }
            })
    }
    /**
     * This shares the insurance progress and error callbacks with getInsurancesPresenter, so those
     * view calls do not tell which of the two requests is running or has failed. Only a success
     * has its own callback, successTopic.
     */
    fun addChatId(id:String,topic:String) {
        API(context)
            .addChatTopicOfCustomer(context,id,topic)
            .getStringObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgressInsurance()
                }
                override fun onNext(data: String) {
                    view.successTopic(data)
                }
                // An error ends the stream without onComplete, so progress has to be hidden here
                // as well.
                override fun onError(e: Throwable) {
                    view.erroInsurance(e)
                    view.hideProgressInsurance()
                }
                override fun onComplete() {
                    view.hideProgressInsurance()
                }
            })
    }
}
