/*
 * Version data read through Gson, with each property bound to the JSON key in its SerializedName
 * and currency details nested as a CurrencyDetail.
 */
package com.garlador.mall.model.app_version

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave these non-null properties null when their keys are absent.
 */
data class AppVersionData(
    @SerializedName("currency_detail")
    var currency_detail: CurrencyDetail,
    @SerializedName("file_name")
    var file_name: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("is_hard_update")
    var is_hard_update: Boolean,
    @SerializedName("version_code")
    var version_code: Int,
    @SerializedName("version_name")
    var version_name: String
)
