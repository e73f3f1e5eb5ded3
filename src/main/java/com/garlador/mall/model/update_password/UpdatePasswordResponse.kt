/*
 * Holds the message text that Gson maps from a password-update response's "message" field.
 */
package com.garlador.mall.model.update_password

import com.google.gson.annotations.SerializedName

data class UpdatePasswordResponse(

        @SerializedName("message")
        var message: String

)
