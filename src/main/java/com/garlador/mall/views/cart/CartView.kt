/*
 * Cart screen callbacks: separate success methods for adding, listing and ordering share one
 * progress pair and one error method.
 */
package com.garlador.mall.views.cart

import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.order.PlaceOrderResponse

interface CartView {

    fun showProgress()
    fun hideProgress()

    fun successAddToCart(data: String)
    fun successCartList(data: List<CartListData>)
    fun successPlaceOrder(data: PlaceOrderResponse)
    fun error(e: Throwable)
}
