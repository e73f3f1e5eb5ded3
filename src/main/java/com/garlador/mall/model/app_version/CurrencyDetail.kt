/*
 * Currency record nested inside AppVersionData and filled by Gson from the keys in each
 * SerializedName annotation.
 */
package com.garlador.mall.model.app_version

import com.google.gson.annotations.SerializedName

/**
 * Here is_base_currency is an Int rather than a Boolean, unlike is_hard_update.
 */
data class CurrencyDetail(
    @SerializedName("code")
    var code: String,
    @SerializedName("exchange_rate")
    var exchange_rate: Double,
    @SerializedName("id")
    var id: Int,
    @SerializedName("is_base_currency")
    var is_base_currency: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("symbol")
    var symbol: String
)
