/*
 * Carries a sign-up's credentials, phone, notification token and device details together in one
 * data class.
 */
package com.garlador.mall.model.sign_up

/**
 * Every property is var, so any field can be set or changed after construction.
 */
data class SignUpObject(
    var username: String,
    var country_code: Int,
    var mobile_no: Long,
    var password: String,
    var notification_token: String,
    var mobile_type: Int,
    var IMEI:String,
    var MODEL: String,
    var DEVICE_ID: String,
    var MANUFACTURER: String,
    var BOARD: String,
    var SDK: String,
    var ANDROID_VERSION: String,
    var BRAND: String
)
