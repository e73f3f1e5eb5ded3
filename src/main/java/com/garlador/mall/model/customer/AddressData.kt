/*
 * Holds one customer's address record. Only the default-delivery and selection flags are vars, so
 * they can change after the object is built.
 */
package com.garlador.mall.model.customer

import java.math.BigInteger

/**
 * Generated equals and hashCode use all thirteen fields, including both mutable flags.
 */
data class AddressData(
    val address: String,
    val city: String,
    val city_id: String,
    val country_code: Int,
    val default_val: Int,
    val district: String,
    val district_id: String,
    val id: Int,
    var is_default_delivery_address: Boolean,
    val mobileno: BigInteger,
    val pincode: String,
    val state: String,
    var isSelect: Boolean
)
