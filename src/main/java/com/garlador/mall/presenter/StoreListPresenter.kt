/*
 * Fetches stores and hands the parsed list to StoreListView, using view-specific success and error
 * methods rather than the generic ones. The request runs on RxJava's IO scheduler and results come
 * back on the main thread.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.views.StoreListView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for Store List module calls Get store list api
 */
class StoreListPresenter(internal var context: Context, internal var view: StoreListView) {


    /**
     * offset goes to the request as a String, unchecked. The reply is parsed as a list of
     * StoreListResponse, so onNext receives the whole list at once.
     */
    fun getStoreList(offset: String) {
        API(context).getStoreList(context, offset)
            .getObjectListObservable(StoreListResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<StoreListResponse>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<StoreListResponse>) {
                    view.successStoreListResponse(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                // Errors go to errorStoreThrowable, then the spinner is hidden, because onComplete
                // does not run after a failure.
                override fun onError(e: Throwable) {
                    view.errorStoreThrowable(e)
                    view.hideProgress()
                }

            })
    }

}
