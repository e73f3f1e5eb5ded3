/*
 * Loads trim and year entries for a chosen brand and model. getCarTrimYearWiseList sends both ids
 * to the API, turns the reply into a list of CarTrimYearWise on the IO scheduler, and hands it to
 * CarTrimYearView on the main thread.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.car_sale.CarTrimYearWise
import com.garlador.mall.views.CarTrimYearView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CarTrimYearPresenter(internal var context: Context, internal var view: CarTrimYearView) {

    fun getCarTrimYearWiseList(brandId: String,modelId: String) {
        API(context).getCarTrimYearWiseList(context,brandId,modelId).getObjectListObservable(CarTrimYearWise::class.java)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CarTrimYearWise>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    // Each emitted list is passed on unchanged, including an empty one, so the
                    // view must handle a result with no entries.
                    override fun onNext(data: List<CarTrimYearWise>) {
                        view.successCarTrimYear(data)
                    }

                    // Failures go to the view's general error callback, and progress is hidden
                    // after it.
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
