/*
 * Groups one order's detail rows and OrderData entries with its pickup, QR, card and charge
 * fields, all held as strings except two pickup flags.
 */
package com.garlador.mall.model.order

import unnamed.OrderDetailData

data class OrderByIdResponse(
    val order_detail: List<OrderDetailData>,
    val order_info: List<OrderData>,
    val discount_amount: String,
    val qr_code: String,
    val shipping_charge: String,
    val is_pickedup_from_store: Boolean,
    val is_store_pickup: Boolean,
    val pickedup_datetime: String,
    val store_pickup_address: String,
    val store_pickup_name: String,
    val card_data: String,
    val type: String
)
