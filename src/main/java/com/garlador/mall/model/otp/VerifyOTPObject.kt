/*
 * Bundles country code, mobile number and a numeric otp, all mutable.
 */
package com.garlador.mall.model.otp

data class VerifyOTPObject(
    var country_code: Int,
    var mobile_no: Long,
    var otp: Long
)
