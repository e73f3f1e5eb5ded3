/*
 * Progress and error callbacks plus successAddToCart, which takes a String, and successPlaceOrder,
 * which takes a PlaceOrderResponse.
 */
package com.garlador.mall.views

import com.garlador.mall.model.order.PlaceOrderResponse

interface StripeView {

    fun showProgress()

    fun hideProgress()

    fun successAddToCart(data: String)

    fun successPlaceOrder(data: PlaceOrderResponse)

    fun error(e: Throwable)
}
