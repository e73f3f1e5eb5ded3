/*
 * Callbacks for progress and a UsedCarResponse result, with two separate failure paths: the
 * general error and errorTrendingCar.
 */
package com.garlador.mall.views

import com.garlador.mall.model.car_sale.UsedCarResponse

interface CarListView {

    fun showProgress()
    fun hideProgress()

    fun successCarListResponse(data: UsedCarResponse)

    fun error(e: Throwable)
    fun errorTrendingCar(e: Throwable)
}
