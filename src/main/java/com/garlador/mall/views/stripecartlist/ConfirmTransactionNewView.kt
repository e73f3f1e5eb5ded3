/*
 * Payment intent callbacks whose New-suffixed names keep them apart from ConfirmTransactionView's
 * successPaymentIntent and error.
 */
package com.garlador.mall.views.stripecartlist

import com.garlador.mall.model.payment.PaymentIntentResponse

interface ConfirmTransactionNewView {

    fun showProgressNew()
    fun hideProgressNew()
    fun successPaymentIntentNew(data: PaymentIntentResponse)
    fun errorNew(e: Throwable)
}
