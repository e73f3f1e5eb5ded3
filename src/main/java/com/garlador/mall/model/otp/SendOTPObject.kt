/*
 * Pairs a mutable country code with a mobile number and implements java.io.Serializable.
 */
package com.garlador.mall.model.otp

import java.io.Serializable

class SendOTPObject(
    var country_code: Int,
    var mobile_no: Long
): Serializable
