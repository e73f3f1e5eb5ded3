/*
 * Fetches used-car listings in two ways, a filtered search and a trending list, both parsed into
 * UsedCarResponse and delivered to the same CarListView. Each method builds its own API client,
 * runs the request on the IO scheduler, and calls the view on the main thread. It shows progress
 * at subscription and hides it on completion or error. The two paths share the success callback
 * but report failures through different view methods.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.car_sale.UsedCarResponse
import com.garlador.mall.views.CarListView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CarListPresenter(internal var context: Context, internal var view: CarListView) {

    /**
     * Every filter arrives as a string and is passed through unchanged, in the same order. No
     * value is parsed or validated here, so ranges such as a min_year above max_year reach the API
     * as given.
     */
    fun getCarList(min_year: String,  max_year: String,  min_sell_price: String,  max_sell_price: String,  min_kms_driven: String,
                   max_kms_driven: String,  fuel_type: String,  transmission_type: String,  car_type: String,  brand_id: String,
                   model_id: String,city_name:String) {
        API(context).getCarList(context,min_year,max_year,min_sell_price,max_sell_price,min_kms_driven,max_kms_driven,fuel_type,
                transmission_type,car_type,brand_id,model_id,city_name).getObjectObservable(UsedCarResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UsedCarResponse> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: UsedCarResponse) {
                        view.successCarListResponse(data)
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

    fun getCarTrendingList() {
        API(context).getTrendingCarList(context).getObjectObservable(UsedCarResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UsedCarResponse> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: UsedCarResponse) {
                        // Trending results reuse successCarListResponse, so the view cannot tell
                        // them apart from a filtered search by this callback alone.
                        view.successCarListResponse(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorTrendingCar(e)
                        view.hideProgress()

                    }

                    override fun onComplete() {
                        view.hideProgress()
                    }
                })
    }


}
