/*
 * Callbacks for two requests, payment intent creation and order placement, each with its own
 * progress and error methods.
 */
package com.garlador.mall.views.placeorder

import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse

interface CreatePaymentIntentView {

    fun showProgressPaymentIntent()
    fun hideProgressPaymentIntent()
    fun successPaymentIntent(data: PaymentIntentResponse)
    fun errorPaymentIntent(e: Throwable)

    /**
     * This group is separate from the intent group, so an order failure reaches errorPlaceOrder,
     * not errorPaymentIntent.
     */
    fun showProgressPlaceOrder()
    fun hideProgressPlaceOrder()
    fun successPlaceOrder(data: PlaceOrderResponse)
    fun errorPlaceOrder(e: Throwable)


}
