/*
 * Immutable value holding one shipping charge entry, with fields identical to DiscountData.
 */
package com.garlador.mall.model.shipping_discount

data class ShippingChargeData(
        val charge_amount: Double,
        val end_amount: Double,
        val id: String,
        val start_amount: Double,
        val type: String
)
