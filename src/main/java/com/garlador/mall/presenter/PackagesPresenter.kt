package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.views.PackagesView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads package lists, both filtered and trending, into the same view callbacks.
 */
class PackagesPresenter(internal var context: Context, internal var view: PackagesView) {

    /**
     * The list request still in flight. Setting a new list request disposes it, so an answer to
     * an earlier query never reaches the view after a later query was sent.
     */
    private val listRequest = SerialDisposable()

    /**
     * The offset is a String and is sent unchanged. Paging through results is up to the caller.
     */
    fun getPackageList(name: String, offset: String,category: String) {
        API(context).getPackagesList(context, name, offset,category)
            .getObjectListObservable(PackagesResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<PackagesResponse>> {
                // This runs on the calling thread, not the main thread, because observeOn does not
                // move onSubscribe.
                override fun onSubscribe(d: Disposable) {
                    listRequest.set(d)
                    view.showProgress()
                }

                override fun onNext(data: List<PackagesResponse>) {
                    view.successPackageResponse(data)
                }

                // An error ends the stream without onComplete, so progress is hidden here as well.
                override fun onError(e: Throwable) {
                    view.errorPackageThrowable(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }

    /**
     * This shares successPackageResponse and errorPackageThrowable with getPackageList, so the
     * view cannot tell which request a result belongs to; only the latest one is answered.
     */
    fun getTrendingPackageList(name: String, offset: String) {
        API(context).getTrendingPackagesList(context, name, offset)
            .getObjectListObservable(PackagesResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<PackagesResponse>> {
                override fun onSubscribe(d: Disposable) {
                    listRequest.set(d)
                    view.showProgress()
                }

                override fun onNext(data: List<PackagesResponse>) {
                    view.successPackageResponse(data)
                }

                override fun onError(e: Throwable) {
                    view.errorPackageThrowable(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }
}
