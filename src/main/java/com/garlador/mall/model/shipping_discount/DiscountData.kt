/*
 * Immutable value holding one discount entry: its start and end amounts, charge amount, id and
 * type.
 */
package com.garlador.mall.model.shipping_discount

data class DiscountData(
        val charge_amount: Double,
        val end_amount: Double,
        val id: String,
        val start_amount: Double,
        val type: String
)
