/*
 * Gson maps the social sign-in JSON reply onto these fields: two mobile-number flags, a social
 * token, and the same currency detail, sign_in customer detail and token used elsewhere.
 */
package com.garlador.mall.model.social_sign_in

import com.google.gson.annotations.SerializedName
import com.garlador.mall.model.app_version.CurrencyDetail
import com.garlador.mall.model.sign_in.CustDetail

data class SocialLoginResponse(
    @SerializedName("is_mobile_no")
    var isMobileNo:Boolean=false,
    @SerializedName("mobile_exists")
    var isMobileExists:Boolean=false,
    @SerializedName("social_token")
    var socialToken:String,
    @SerializedName("currency_detail")
    var currencyDetail:CurrencyDetail,
    @SerializedName("cust_detail")
    var custDetail:CustDetail,
    @SerializedName("token")
    var token:String
)
