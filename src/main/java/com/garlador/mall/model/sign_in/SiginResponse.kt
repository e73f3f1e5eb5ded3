/*
 * Wraps the sign-in reply that Gson parses into three parts: a currency record, the CustDetail
 * customer record and a token string.
 */
package com.garlador.mall.model.sign_in

import com.google.gson.annotations.SerializedName
import com.garlador.mall.model.app_version.CurrencyDetail

data class SiginResponse(
    @SerializedName("currency_detail")
    var currencyDetail: CurrencyDetail,
    @SerializedName("cust_detail")
    var custDetail: CustDetail,
    @SerializedName("token")
    var token: String
)
