// The app's stored settings and login session (SharedPreferences), each get/set pair on one key.
package com.garlador.mall.utils

import android.content.Context

private fun prefs(context: Context) = context.getSharedPreferences("garlador_mall", Context.MODE_PRIVATE)

private fun str(context: Context, key: String, default: String = "") = prefs(context).getString(key, default)!!

private fun bool(context: Context, key: String) = prefs(context).getBoolean(key, false)

private fun put(context: Context, key: String, value: Any?) = prefs(context).edit().apply {
    when (value) {
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        else -> putString(key, value?.toString())
    }
}.apply()

fun getLoginToken(context: Context) = str(context, "login_token")
fun setLoginToken(context: Context, value: String?) = put(context, "login_token", value)
fun getSocialToken(context: Context) = str(context, "social_token")
fun setSocialToken(context: Context, value: String?) = put(context, "social_token", value)
fun getSocialType(context: Context) = prefs(context).getInt("social_type", 0)
fun setSocialType(context: Context, value: Int) = put(context, "social_type", value)
fun getLoginPassword(context: Context) = str(context, "login_password")
fun setLoginPassword(context: Context, value: String?) = put(context, "login_password", value)
fun getIsLoginSuccess(context: Context) = bool(context, "is_login_success")
fun setIsLoginSuccess(context: Context, value: Boolean) = put(context, "is_login_success", value)
fun getIsRemember(context: Context) = bool(context, "is_remember")
fun setIsRemember(context: Context, value: Boolean) = put(context, "is_remember", value)
fun setIsSkip(context: Context, value: Boolean) = put(context, "is_skip", value)
fun getCustomerId(context: Context) = prefs(context).getInt("customer_id", 0)
fun setCustomerID(context: Context, value: Int) = put(context, "customer_id", value)
fun setStatus(context: Context, value: Int) = put(context, "status", value)
fun setStripeToken(context: Context, value: String?) = put(context, "stripe_token", value)
fun getUserName(context: Context) = str(context, "user_name")
fun setUserName(context: Context, value: String?) = put(context, "user_name", value)
fun getMobileNo(context: Context) = str(context, "mobile_no")
fun setMobileNo(context: Context, value: String?) = put(context, "mobile_no", value)
fun getCountryCode(context: Context) = str(context, "country_code")
fun setCountryCode(context: Context, value: String?) = put(context, "country_code", value)
fun getCountryRegion(context: Context) = str(context, "country_region")
fun setCountryRegion(context: Context, value: String?) = put(context, "country_region", value)
fun getProfilePic(context: Context) = str(context, "profile_pic")
fun setProfilePic(context: Context, value: String?) = put(context, "profile_pic", value)
fun getRestoreId(context: Context) = str(context, "restore_id")
fun setRestoreID(context: Context, value: String?) = put(context, "restore_id", value)
fun getproduct(context: Context) = str(context, "product")
fun setproduct(context: Context, value: String?) = put(context, "product", value)
fun getDefaultAddress(context: Context) = str(context, "default_address")
fun setDefaultAddress(context: Context, value: String?) = put(context, "default_address", value)
fun getCurrencySymbol(context: Context) = str(context, "currency_symbol")
fun setCurrencySymbol(context: Context, value: String?) = put(context, "currency_symbol", value)
fun setExchangeRate(context: Context, value: String?) = put(context, "exchange_rate", value)
fun getLanguageType(context: Context) = str(context, "language_type", "en")
fun setLanguageType(context: Context, value: String?) = put(context, "language_type", value)
fun setLanguageName(context: Context, value: String?) = put(context, "language_name", value)
fun getAllLanguage(context: Context) = str(context, "all_language",
    """[{"id":1,"is_selected":true,"language_key":"en","title":"English"},{"id":2,"is_selected":false,"language_key":"cn","title":"中文"}]""")
fun setAllLanguage(context: Context, value: String?) = put(context, "all_language", value)
fun getIsLanguageChanged(context: Context) = bool(context, "is_language_changed")
fun setIsLanguageChanged(context: Context, value: Boolean) = put(context, "is_language_changed", value)
fun setIsSetManual(context: Context, value: Boolean) = put(context, "is_set_manual", value)
fun getIsLocation(context: Context) = bool(context, "is_location")
fun setIsLocation(context: Context, value: Boolean) = put(context, "is_location", value)
fun getIsAppOpenFirstTime(context: Context) = str(context, "is_app_open_first_time")
fun isAppOpenFirstTime(context: Context, value: String?) = put(context, "is_app_open_first_time", value)
fun getShowCaseViewSkip(context: Context) = str(context, "show_case_view_skip")
fun setShowCaseViewSkip(context: Context, value: String?) = put(context, "show_case_view_skip", value)
fun getAdsView(context: Context) = prefs(context).getInt("ads_view", 2) // 2 = LIST
fun setAdsView(context: Context, value: Int) = put(context, "ads_view", value)
fun getNotificationToken(context: Context) = str(context, "notification_token")
fun getNotificationTokenFirstTime(context: Context) = str(context, "notification_token_first_time")
fun setNotificationTokenFirstTime(context: Context, value: String?) = put(context, "notification_token_first_time", value)
fun getIMEI(context: Context) = str(context, "imei")
fun setIMEI(context: Context, value: String?) = put(context, "imei", value)
fun setDeviceID(context: Context, value: String?) = put(context, "device_id", value)
fun setManufacturer(context: Context, value: String?) = put(context, "manufacturer", value)
fun setModel(context: Context, value: String?) = put(context, "model", value)
fun setBoard(context: Context, value: String?) = put(context, "board", value)
fun setBrand(context: Context, value: String?) = put(context, "brand", value)
fun setSDK(context: Context, value: Int) = put(context, "sdk", value)
fun setAndroidVersion(context: Context, value: String?) = put(context, "android_version", value)

/** Signs out locally: drops the stored session; the mobile number and country stay when "remember me" is on. */
fun ClearData(context: Context) = prefs(context).edit().apply {
    listOf("login_token", "social_token", "social_type", "login_password", "is_login_success", "is_skip", "customer_id", "status",
        "stripe_token", "user_name", "profile_pic", "default_address").forEach { remove(it) }
    if (!getIsRemember(context)) listOf("mobile_no", "country_code", "country_region").forEach { remove(it) }
}.apply()

// The same helpers called on a Context (the code calls both forms).
@JvmName("getIsLoginSuccessOf") fun Context.getIsLoginSuccess() = getIsLoginSuccess(this)
@JvmName("setIsLoginSuccessOf") fun Context.setIsLoginSuccess(value: Boolean) = setIsLoginSuccess(this, value)
@JvmName("setCustomerIDOf") fun Context.setCustomerID(value: Int) = setCustomerID(this, value)
@JvmName("setStatusOf") fun Context.setStatus(value: Int) = setStatus(this, value)
@JvmName("getUserNameOf") fun Context.getUserName() = getUserName(this)
@JvmName("setUserNameOf") fun Context.setUserName(value: String?) = setUserName(this, value)
@JvmName("getMobileNoOf") fun Context.getMobileNo() = getMobileNo(this)
@JvmName("setMobileNoOf") fun Context.setMobileNo(value: String?) = setMobileNo(this, value)
@JvmName("getCountryCodeOf") fun Context.getCountryCode() = getCountryCode(this)
@JvmName("setCountryCodeOf") fun Context.setCountryCode(value: String?) = setCountryCode(this, value)
@JvmName("setCountryRegionOf") fun Context.setCountryRegion(value: String?) = setCountryRegion(this, value)
@JvmName("getProfilePicOf") fun Context.getProfilePic() = getProfilePic(this)
@JvmName("setProfilePicOf") fun Context.setProfilePic(value: String?) = setProfilePic(this, value)
@JvmName("getRestoreIdOf") fun Context.getRestoreId() = getRestoreId(this)
@JvmName("setRestoreIDOf") fun Context.setRestoreID(value: String?) = setRestoreID(this, value)
@JvmName("getproductOf") fun Context.getproduct() = getproduct(this)
@JvmName("setproductOf") fun Context.setproduct(value: String?) = setproduct(this, value)
@JvmName("getCurrencySymbolOf") fun Context.getCurrencySymbol() = getCurrencySymbol(this)
@JvmName("setCurrencySymbolOf") fun Context.setCurrencySymbol(value: String?) = setCurrencySymbol(this, value)
@JvmName("setExchangeRateOf") fun Context.setExchangeRate(value: String?) = setExchangeRate(this, value)
@JvmName("getIMEIOf") fun Context.getIMEI() = getIMEI(this)
@JvmName("ClearDataOf") fun Context.ClearData() = ClearData(this)
