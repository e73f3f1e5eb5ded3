/*
 * Callbacks for progress, a plain String result from successAddAppointment, and failures passed as
 * a Throwable.
 */
package com.garlador.mall.views

interface BookingView {

    fun showProgress()

    fun hideProgress()

    fun successAddAppointment(data: String)

    fun error(e: Throwable)
}
