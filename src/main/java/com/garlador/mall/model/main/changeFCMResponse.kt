/*
 * Single-string response whose fcm_success property is filled from the JSON key currency_detail.
 */
package com.garlador.mall.model.main

import com.google.gson.annotations.SerializedName

data class changeFCMResponse(


    @SerializedName("currency_detail")
    var fcm_success : String


)
