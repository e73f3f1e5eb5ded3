/*
 * Progress and error callbacks plus a success callback that receives a list of PaymentHistoryData.
 */
package com.garlador.mall.views

import com.garlador.mall.model.payment.PaymentHistoryData

interface StripeCardView {
    fun showProgress()

    fun hideProgress()

    fun successStripeCardList(data: List<PaymentHistoryData>)

    fun error(e: Throwable)
}
