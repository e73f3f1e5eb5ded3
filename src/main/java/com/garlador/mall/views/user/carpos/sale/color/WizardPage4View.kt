/*
 * Callbacks for a request that answers with a CommonResponse, plus loading and error signals.
 */
package com.garlador.mall.views.user.carpos.sale.color

import com.garlador.mall.model.car_sale.CommonResponse

interface WizardPage4View {
    fun showProgress()
    fun hideProgress()
    fun successCommon(data: CommonResponse)
    fun error(e: Throwable)
}
