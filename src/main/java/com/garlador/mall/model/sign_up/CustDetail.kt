/*
 * Holds one customer's account record, with the primary phone split into an Int country code and a
 * Long number, and the secondary phone and its code kept as strings.
 */
package com.garlador.mall.model.sign_up

/**
 * Only payment_method and restore_id can be reassigned; other fields change only through copy().
 */
data class CustDetail(
    val address: String,
    val city: String,
    val code: String,
    val country_code: Int,
    val country_region: String,
    val dis_per: String,
    val email: String,
    val id: Int,
    val last_login: String,
    val lnkbranchid: Int,
    val lnkwalletid: Int,
    val mobile_no: Long,
    val name: String,
    val remarks: String,
    val secondary_mobile: String,
    val secondary_mobile_code: String,
    val state: String,
    val status: Int,
    val type: Int,
    val zipcode: String,
    var payment_method:String,
    var restore_id:String
)
