/*
 * Appointment list callbacks: List<AppointmentResponse> on success or a Throwable through the
 * shared error method.
 */
package com.garlador.mall.views.user.appoinment

import com.garlador.mall.model.customer.AppointmentResponse

interface AppointmentView {
    fun showProgress()
    fun hideProgress()

    fun successAppointmentList(data: List<AppointmentResponse>)
    fun error(e: Throwable)
}
