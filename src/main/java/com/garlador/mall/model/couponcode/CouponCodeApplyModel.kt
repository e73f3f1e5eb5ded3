/*
 * Holds the integer coupon id, discount amounts and discount type of an applied coupon.
 */
package com.garlador.mall.model.couponcode

data class CouponCodeApplyModel(

    val coupon_id: Int,
    val disc_amnt: Int,
    val discount_amount: Int,
    val discount_type: Int
)
