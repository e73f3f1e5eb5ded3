/*
 * Checkout confirmation callbacks: five success methods cover addresses, shipping charge, payment
 * intent, add to cart and order placement, sharing one progress pair.
 */
package com.garlador.mall.views.product

import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse

interface ConfirmTransactionView {

    fun showProgress()
    fun hideProgress()

    fun successAddressList(data: List<AddressData>)

    fun successShippingCharge(data: ShippingDiscountResponse)

    fun successPaymentIntent(data: PaymentIntentResponse)

    fun successAddToCart(data: String)

    fun successPlaceOrder(data: PlaceOrderResponse)

    /**
     * Every request above shares this one error method, so the Throwable alone has to tell its
     * source apart.
     */
    fun error(e: Throwable)

}
