/*
 * Progress callbacks, one onSuccessDisclaimer callback that receives a DisclaimerResponse, and a
 * Throwable error callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.car_sale.DisclaimerResponse

interface DisclaimerView {

    fun showProgress()

    fun hideProgress()

    fun onSuccessDisclaimer(data: DisclaimerResponse)

    fun error(e: Throwable)

}
