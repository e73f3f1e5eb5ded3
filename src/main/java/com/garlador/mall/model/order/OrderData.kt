/*
 * One order's summary row, listed by OrderResponse and OrderByIdResponse.
 */
package com.garlador.mall.model.order

data class OrderData(
    val amount: Int,
    val app_date: String,
    val order_at: String,
    val order_by: Int,
    val order_id: Int,
    val orderno: String ,
    val address: String
)
