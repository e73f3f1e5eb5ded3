/*
 * Gson fills these three properties from the sign-up JSON reply's currency_detail, cust_detail and
 * token keys.
 */
package com.garlador.mall.model.sign_up

import com.google.gson.annotations.SerializedName
import com.garlador.mall.model.app_version.CurrencyDetail

data class SignUpResponse(
    @SerializedName("currency_detail")
    var currencyDetail: CurrencyDetail,
    @SerializedName("cust_detail")
    var cust_detail: CustDetail,
    @SerializedName("token")
    var token: String
)
