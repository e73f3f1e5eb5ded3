/*
 * Holds one service entry in a customer wallet, with its remaining quantity, unit price, expiry
 * date and image lists.
 */
package com.garlador.mall.model.customer

data class ServiceDetailData(
    val branch_name: String,
    val code: String,
    val expiry_date: String,
    val id: Int,
    val image: List<String>,
    val name: String,
    val price: Double,
    val remain_qty: Int,
    val thumb_image: List<String>,
    val unit: String,
    val wallet_detail_id: Int,
    val wallet_id: Int
)
