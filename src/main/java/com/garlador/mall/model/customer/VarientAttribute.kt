/*
 * Pairs an attribute with one value and that value's id.
 */
package com.garlador.mall.model.customer

data class VarientAttribute(
    val attribute: String,
    val attribute_value: String,
    val attribute_value_id: Int
)
