/*
 * Holds the customer record that arrives inside a sign-in reply. Each property is bound by
 * @SerializedName to a snake_case JSON key, so Gson fills it by reflection whatever the Kotlin
 * name is. All properties are var, so code holding an instance can change them after parsing.
 */
package com.garlador.mall.model.sign_in

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without running the constructor because no parameter has a default. A key
 * missing from the JSON therefore leaves its property null or 0, even though every type here is
 * non-nullable.
 */
data class CustDetail(
    @SerializedName("address")
    var address: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("code")
    var code: String,
    @SerializedName("country_code")
    var countryCode: Int,
    @SerializedName("country_region")
    var countryRegion: String,
    @SerializedName("dis_per")
    var disPer: String,
    @SerializedName("email")
    var email: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("last_login")
    var lastLogin: String,
    @SerializedName("lnkbranchid")
    var lnkbranchid: Int,
    @SerializedName("lnkwalletid")
    var lnkwalletid: Int,
    @SerializedName("mobile_no")
    var mobileNo: Long,
    @SerializedName("name")
    var name: String,
    @SerializedName("remarks")
    var remarks: String,
    @SerializedName("secondary_mobile")
    var secondaryMobile: Long,
    @SerializedName("secondary_mobile_code")
    var secondaryMobileCode: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("type")
    var type: Int,
    @SerializedName("stripe_token")
    var stripe_token: String,
    @SerializedName("zipcode")
    var zipcode: String,
    @SerializedName("profile_image")
    var profileImage: String,
    @SerializedName("payment_method")
    var payment_method: String,
    @SerializedName("restore_id")
    var restore_id: String
)
