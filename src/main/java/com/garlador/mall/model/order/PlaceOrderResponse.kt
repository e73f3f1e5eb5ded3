/*
 * Carries only an order_id, typed String, whereas OrderData.order_id is Int.
 */
package com.garlador.mall.model.order

data class PlaceOrderResponse(
    val order_id: String
)
