/*
 * Mutable cart line; price, qty and sub_total are stored separately, and isSelect defaults to
 * true.
 */
package com.garlador.mall.model.cart

data class CartListData(
    var id: Int,
    var img: String,
    var qty: Int,
    var title: String,
    var type: Int,
    var lnkmappingid: Int,
    var product_id: Int,
    var price: Double,
    var sub_total: Double,
    var isSelect: Boolean = true
)
