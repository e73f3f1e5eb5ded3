/*
 * Pairs an optional string value with a selection flag that defaults to false.
 */
package com.garlador.mall.model.product

data class ProductSizeModel (
    val value: String? = null,
    var isSelect : Boolean = false
)
