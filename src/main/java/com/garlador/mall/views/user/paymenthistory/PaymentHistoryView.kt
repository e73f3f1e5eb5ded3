/*
 * Callbacks for loading the payment history list, with loading and error signals.
 */
package com.garlador.mall.views.user.paymenthistory

import com.garlador.mall.model.payment.PaymentHistoryData

interface PaymentHistoryView {
    fun showProgress()
    fun hideProgress()
    fun successPaymentHistoryList(data: List<PaymentHistoryData>)
    fun error(e: Throwable)
}
