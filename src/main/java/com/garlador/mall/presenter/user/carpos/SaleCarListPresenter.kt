/*
 * Drives a SaleCarListView with two independent requests: one for the list of posted sale ads and
 * one for a single car's details by id. Each method builds a new API client from the stored
 * context, runs the call on the io scheduler and delivers results on the main thread. Both methods
 * show and hide the same progress indicator on the view.
 */
package com.garlador.mall.presenter.user.carpos

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.PostAdsData
import com.garlador.mall.views.user.carpos.SaleCarListView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SaleCarListPresenter(internal var context: Context, internal var view: SaleCarListView) {

    /**
     * The ad list is parsed into one List of PostAdsData by getObjectListObservable and reaches
     * the view through successCarSalePost.
     */
    fun getSaleCarList() {
        API(context).getPostAdsList(context).getObjectListObservable<PostAdsData>(PostAdsData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer <List<PostAdsData>> {

                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<PostAdsData>) {
                    view.successCarSalePost(data)
                }

                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }

    /**
     * The id is passed unchanged to getCarDetails, and the single parsed CarDetailsResponse goes
     * to successCarSaleDetails.
     */
    fun getCarDetails(id: String) {
        API(context).getCarDetails(context, id).getObjectObservable<CarDetailsResponse>(CarDetailsResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer <CarDetailsResponse> {

                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: CarDetailsResponse) {
                    view.successCarSaleDetails(data)
                }

                // Hides progress here as well, since RxJava ends an errored stream with onError
                // alone and skips onComplete.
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
