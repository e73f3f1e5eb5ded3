/*
 * Wraps one mutable profile_pic string in a data class.
 */
package com.garlador.mall.model.profile

data class UploadProfileResponse(
    var profile_pic: String
)
