/*
 * Submits a new appointment. postAddAppointment forwards the vehicle, date-time text, branch,
 * remark and chosen services to the API, keeps the server reply as a raw string and passes it to
 * BookingView. The request runs on the IO scheduler and its callbacks on the main thread, with
 * progress shown at the start and hidden at the end.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.services.SelectServices
import com.garlador.mall.views.BookingView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class BookingPresenter(internal var context: Context, internal var view: BookingView) {

    /**
     * appointmentDateTime and remark are sent as given, with no formatting or checking here, so
     * callers must supply values in whatever form the API expects.
     */
    fun postAddAppointment(vehicleID:Int,appointmentDateTime:String,branchid:Int,remark:String,list: ArrayList<SelectServices>) {
        API(context).postAddAppointment(context,vehicleID,appointmentDateTime,branchid,remark,list).getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: String) {
                        view.successAddAppointment(data)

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
}
