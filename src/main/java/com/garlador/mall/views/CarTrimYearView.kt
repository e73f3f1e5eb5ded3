/*
 * Progress callbacks, a success callback that takes a list of CarTrimYearWise, and a Throwable
 * error callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.car_sale.CarTrimYearWise

interface CarTrimYearView {

    fun showProgress()
    fun hideProgress()

    fun successCarTrimYear(data: List<CarTrimYearWise>)

    fun error(e: Throwable)
}
