/*
 * Pairs a list of OrderData rows with one year_month string.
 */
package com.garlador.mall.model.order

data class OrderResponse(
    val data: List<OrderData>,
    val year_month: String
)
