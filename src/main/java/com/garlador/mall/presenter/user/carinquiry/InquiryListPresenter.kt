/*
 * Fetches InquiryData records through the API client and hands them to an InquiryListView, with
 * the view's progress indicator shown during the request. The request runs on the RxJava io
 * scheduler, and results are delivered on the Android main thread so the view callbacks can update
 * the UI.
 */
package com.garlador.mall.presenter.user.carinquiry

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.customer.InquiryData
import com.garlador.mall.views.user.carinquiry.InquiryListView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InquiryListPresenter(internal var context: Context, internal var view: InquiryListView) {

    fun getInquiryList() {
        API(context).getInquiryList(context).getObjectListObservable<InquiryData>(InquiryData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer <List<InquiryData>> {

                // Runs synchronously on the caller's thread as soon as subscribe is invoked,
                // before any network work starts.
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<InquiryData>) {
                    view.successInquiryList(data)
                }

                // Reports the error first and then hides progress, because a stream that ends in
                // onError never calls onComplete.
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
