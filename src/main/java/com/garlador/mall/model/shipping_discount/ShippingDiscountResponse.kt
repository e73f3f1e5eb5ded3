/*
 * Groups the shipping charge entries and discount entries into one response value.
 */
package com.garlador.mall.model.shipping_discount

data class ShippingDiscountResponse(
        val shippping_data: List<ShippingChargeData>,
        val discount_data: List<DiscountData>
)
