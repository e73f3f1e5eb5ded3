/*
 * Fetches four trending or recent listings for a TrendingView and hands each result back through
 * that view's own success and error callbacks. Every method follows one path: a new API built from
 * the context sends the request, and the response is read as a list of one model class. The work
 * runs on the io scheduler, and the callbacks arrive on the Android main thread. The methods share
 * only the context and view fields, so they can be called in any order or together, and their
 * results may come back in any order.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.products.RecommendedProducts
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.views.TrendingView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TrendingPresenter(internal var context: Context, internal var view: TrendingView) {


    /**
     * Passes name, limit and offset through unchanged. No progress callback is sent, so the view
     * sees only the success or the error call.
     */
    fun getPackagesTrendingList(name:String,limit:Int,offset:Int) {

        API(context)
            .getPackagesTrendingList(context,name,limit,offset)
            .getObjectListObservable(PackagesResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<PackagesResponse>> {
                override fun onSubscribe(d: Disposable) {}
                // The anonymous observer reads the presenter's view property when it fires, so a
                // view assigned after the call still receives this list.
                override fun onNext(data: List<PackagesResponse>) {
                    view.successTrendingPackage(data)
                }
                // Any error the chain signals ends the stream here, and by the Rx contract
                // onComplete is not called afterwards.
                override fun onError(e: Throwable) {
                    view.errorTrendingPackage(e)
                }
                // Nothing is left to do on completion, because the list was already delivered in
                // onNext.
                override fun onComplete() {}
            })
    }

    /**
     * Same flow as the packages request, but the items are ServicesResponse and the results go to
     * the service callbacks.
     */
    fun getServiceTrendingList(name:String,limit:Int,offset:Int) {
        API(context)
            .getServiceTrendingList(context,name,limit,offset)
            .getObjectListObservable(ServicesResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<ServicesResponse>> {
                override fun onSubscribe(d: Disposable) {

                }
                override fun onNext(data: List<ServicesResponse>) {
                    view.successTrendingService(data)
                }
                override fun onError(e: Throwable) {
                    view.errorTrendingService(e)
                }
                override fun onComplete() {
                }
            })
    }

    /**
     * Same flow again for ProductsResponse items, reported through the product callbacks.
     */
    fun getProductTrendingList(name:String,limit:Int,offset:Int) {
        API(context).getProductTrendingList(context,name,limit,offset)
            .getObjectListObservable(ProductsResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<ProductsResponse>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(data: List<ProductsResponse>) {
                    view.successTrendingProduct(data)
                }
                override fun onError(e: Throwable) {
                    view.errorTrendingProduct(e)
                }
                override fun onComplete() {}
            })
    }

    /**
     * Takes only an offset, as a String rather than an Int, and reports RecommendedProducts
     * through the recent-product callbacks.
     */
    fun getRecentHistory(offset:String){
        API(context).getRecentHistory(context,offset)
            .getObjectListObservable(RecommendedProducts::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<RecommendedProducts>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(data: List<RecommendedProducts>) {
                    view.successRecentProduct(data)
                }
                override fun onError(e: Throwable) {
                    view.errorRecentProduct(e)
                }
                override fun onComplete() {}
            })
    }
}
