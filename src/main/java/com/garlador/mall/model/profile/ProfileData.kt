/*
 * Holds profile fields as mutable vars without defaults, so each value is passed at construction;
 * mobile is a BigInteger, separate from the Int mobile_code.
 */
package com.garlador.mall.model.profile

import java.math.BigInteger

data class ProfileData(
    var card: String,
    var city: String,
    var city_id: String,
    var district: String,
    var district_id: String,
    var email: String,
    var id: Int,
    var mobile: BigInteger,
    var mobile_code: Int,
    var name: String,
    var state: String,
    var walletno: String,
    var address: String,
    var remarks: String,
    var zipcode: String
)
