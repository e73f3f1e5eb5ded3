/*
 * Fetches the customer's appointments as a list of AppointmentResponse for successAppointmentList.
 */
package com.garlador.mall.presenter.user.appoinment

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.customer.AppointmentResponse
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.appoinment.AppointmentView

class AppointmentPresenter(internal var context: Context, internal var view: AppointmentView) {

    /**
     * Sends no paging argument, so one call asks for the whole list.
     */
    fun getAppointment() =
        API(context).getAppointmentList(context).getObjectListObservable(AppointmentResponse::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successAppointmentList)
}
