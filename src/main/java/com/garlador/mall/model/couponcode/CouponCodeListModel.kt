/*
 * Describes one listed coupon offer, keeping its amount, type and dates as strings and only id and
 * status as integers.
 */
package com.garlador.mall.model.couponcode

data class CouponCodeListModel(

    val coupon_code: String,
    val discount_amount: String,
    val discount_type: String,
    val end_date: String,
    val id: Int,
    val message: String,
    val offer_name: String,
    val start_date: String,
    val status: Int,
    val terms_and_condition: String
)
