// Convention: each method is POST {API.baseUrl}/api/{method name}; its parameters (except context) go as form fields named as here (multipart/form-data where files go, as parts named after the parameter), values toString(), lists as Gson JSON, nulls left out; headers Authorization: Bearer <login token> (when stored), Accept-Language, Device-Id, Device-Type: android.
package com.apiclient

import android.content.Context
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.cart.UserCartData
import com.garlador.mall.model.services.SelectServices
import com.garlador.mall.utils.getIMEI
import com.garlador.mall.utils.getLanguageType
import com.garlador.mall.utils.getLoginToken
import com.garlador.mall.utils.getSocialToken
import com.garlador.mall.utils.getSocialType
import com.google.gson.Gson
import com.rx2androidnetworking.Rx2ANRequest
import java.io.File
import java.math.BigInteger

/**
 * Every public method returns a ready-built request made by post or upload. Headers and the stored
 * social values come from the constructor's context, not from the context argument each method
 * takes, so that argument has no effect on the request.
 */
class API(private val context: Context) {

    /**
     * baseUrl lives on the companion, so every API instance shares one value. It is read each time
     * a request is built, so changing it affects only requests built afterwards.
     */
    companion object {
        /** The server's base URL; system property garlador.server, else http://localhost:8080. */
        @JvmStatic
        var baseUrl: String = System.getProperty("garlador.server") ?: "http://localhost:8080"
    }

    /**
     * Differs from upload only in the multipart flag handed to request. A List of Files passed
     * here is therefore not sent as file parts but as one Gson JSON string.
     */
    private fun post(method: String, vararg params: Pair<String, Any?>) = request(method, false, params)

    /**
     * Every method whose arguments include a File or a list of Files uses this. Only with this
     * flag does a list of Files become repeated file parts.
     */
    private fun upload(method: String, vararg params: Pair<String, Any?>) = request(method, true, params)

    /**
     * Builds in a fixed order: the URL, then an optional bearer token, then the three device
     * headers, then one field or part per non-null argument in the order given. Nothing goes over
     * the network here.
     */
    private fun request(method: String, multipart: Boolean, params: Array<out Pair<String, Any?>>): Rx2ANRequest {
        val builder = Rx2ANRequest.Builder("$baseUrl/api/$method", multipart)
        // The token is read from preferences on every call. A login or logout therefore changes
        // the headers of requests built afterwards, but not of a request already built.
        val token = getLoginToken(context)
        // An empty stored token means no Authorization header at all, rather than "Bearer " with
        // nothing after it.
        if (token.isNotEmpty()) builder.addHeaders("Authorization", "Bearer $token")
        builder.addHeaders("Accept-Language", getLanguageType(context))
            .addHeaders("Device-Id", getIMEI(context))
            .addHeaders("Device-Type", "android")
        // The branches are tried top to bottom and the first match wins, so their order decides
        // how a value is encoded.
        for ((name, value) in params) when {
            // Nulls add nothing. Among these methods, only postCarSellPreview's two country-code
            // arguments can be null. Empty strings are not null and are still sent as empty
            // fields.
            value == null -> {}
            // A File is matched here whatever the multipart flag is. A file that does not exist is
            // dropped without error, so the request still goes out, just without that part.
            value is File -> if (value.exists()) builder.addMultipartFile(name, value)
            // This must come before the Collection branch, since a List is a Collection. Each
            // existing file becomes its own part under the same name: files = [a.jpg exists, b.jpg
            // missing, c.jpg exists] gives two parts, both named "files". An empty list in an
            // upload also matches here, because all on an empty list is true, and adds nothing.
            value is List<*> && multipart && value.all { it is File } -> value.forEach { if ((it as File).exists()) builder.addMultipartFile(name, it) }
            // Lists and maps that are not file lists become one JSON text field, using a new Gson
            // instance per value. For example, an empty cart list is sent as "[]", and a List of
            // Files passed to post also ends up here.
            value is Collection<*> || value is Map<*, *> -> builder.addBodyParameter(name, Gson().toJson(value))
            else -> builder.addBodyParameter(name, value.toString())
        }
        // Returns the built, unsent request. As MyApplication shows, the caller gets an observable
        // from it and subscribes.
        return builder.build()
    }

    // app start, home
    fun getAppVersion(context: Context) = post("getAppVersion")
    fun getShowCase(context: Context) = post("getShowCase")
    fun getAnnouncement(context: Context) = post("getAnnouncement")
    /**
     * The three Ints are sent as decimal text, e.g. site 1, page 0, location 2 give the fields
     * site=1, page=0, location=2.
     */
    fun getMallBanner(context: Context, site: Int, page: Int, location: Int) = post("getMallBanner", "site" to site, "page" to page, "location" to location)
    fun getMenu(context: Context) = post("getMenu")
    /**
     * limit and offset are Ints here, whereas getRecentHistory and most list calls below take
     * offset as a String and send it unchanged.
     */
    fun getProductTrendingList(context: Context, name: String, limit: Int, offset: Int) = post("getProductTrendingList", "name" to name, "limit" to limit, "offset" to offset)
    fun getPackagesTrendingList(context: Context, name: String, limit: Int, offset: Int) = post("getPackagesTrendingList", "name" to name, "limit" to limit, "offset" to offset)
    fun getServiceTrendingList(context: Context, name: String, limit: Int, offset: Int) = post("getServiceTrendingList", "name" to name, "limit" to limit, "offset" to offset)
    fun getRecentHistory(context: Context, offset: String) = post("getRecentHistory", "offset" to offset)
    fun getTrendingCarList(context: Context) = post("getTrendingCarList")

    // auth, OTP, account (social_type and social_token come from the preferences)
    fun postSignIn(context: Context, country_code: Int, mobile: BigInteger, password: String) = post("postSignIn", "country_code" to country_code, "mobile" to mobile, "password" to password)
    /**
     * social_type is read from the constructor's preferences when this request is built, so it
     * reflects whatever was stored before the call.
     */
    fun postSocialSignIn(context: Context, openid: String, username: String, email: String, profileImage: String) = post("postSocialSignIn", "openid" to openid, "username" to username, "email" to email, "profileImage" to profileImage, "social_type" to getSocialType(this.context))
    /**
     * postSignUpNew, on the next line, sends the same four fields and differs only in method name.
     * sMobile is a Long here, whereas the sign-in and register calls take a BigInteger.
     */
    fun postSignUp(context: Context, sCountryCode: Int, sMobile: Long, sPassword: String, sUsername: String) = post("postSignUp", "sCountryCode" to sCountryCode, "sMobile" to sMobile, "sPassword" to sPassword, "sUsername" to sUsername)
    fun postSignUpNew(context: Context, sCountryCode: Int, sMobile: Long, sPassword: String, sUsername: String) = post("postSignUpNew", "sCountryCode" to sCountryCode, "sMobile" to sMobile, "sPassword" to sPassword, "sUsername" to sUsername)
    /**
     * social_token comes from stored preferences at build time, like social_type above. Both
     * register calls add it after the caller's own fields.
     */
    fun postMobileRegister(context: Context, country_code: Int, mobile: BigInteger) = post("postMobileRegister", "country_code" to country_code, "mobile" to mobile, "social_token" to getSocialToken(this.context))
    fun postMobileRegisterNew(context: Context, country_code: Int, mobile: BigInteger, password: String) = post("postMobileRegisterNew", "country_code" to country_code, "mobile" to mobile, "password" to password, "social_token" to getSocialToken(this.context))
    /**
     * The argument order is mobile then country_code, the reverse of postSignIn. Because the two
     * types differ, a swapped call fails to compile.
     */
    fun getCheckMobileNumber(context: Context, mobile: BigInteger, country_code: Int) = post("getCheckMobileNumber", "mobile" to mobile, "country_code" to country_code)
    fun postSendOTP(context: Context, mobile: BigInteger, country_code: Int) = post("postSendOTP", "mobile" to mobile, "country_code" to country_code)
    /**
     * The OTP is a Long, so leading zeros are not sent: a code typed as 012345 goes as "12345".
     * The same holds for postVerifyOTPNew, postForgotPassword and postInquiryVerify.
     */
    fun postVerifyOTP(context: Context, sOtp: Long) = post("postVerifyOTP", "sOtp" to sOtp)
    fun postVerifyOTPNew(context: Context, otp: Long, countryCode: Int, mobile: BigInteger) = post("postVerifyOTPNew", "otp" to otp, "countryCode" to countryCode, "mobile" to mobile)
    fun postForgotPassword(context: Context, sOtp: Long, newPass: String) = post("postForgotPassword", "sOtp" to sOtp, "newPass" to newPass)
    fun postSetPassword(context: Context, password: String) = post("postSetPassword", "password" to password)
    fun postChangePassword(context: Context, oldPassword: String, newPassword: String) = post("postChangePassword", "oldPassword" to oldPassword, "newPassword" to newPassword)
    fun getCustomerProfilePic(context: Context) = post("getCustomerProfilePic")
    /**
     * Multipart: file becomes a part, while name and Path are plain fields. The field is named
     * "Path" with a capital P, exactly as the parameter is.
     */
    fun postUploadPicName(context: Context, file: File, name: String, Path: String) = upload("postUploadPicName", "file" to file, "name" to name, "Path" to Path)
    fun logoutNew(context: Context) = post("logoutNew")
    fun putFcmToken(context: Context, fireBasedFcmToken: String) = post("putFcmToken", "fireBasedFcmToken" to fireBasedFcmToken)

    // profile, geo lookups
    fun getProfile(context: Context) = post("getProfile")
    fun putUpdateProfile(context: Context, name: String, address: String, mobile_code: Int, mobile: BigInteger, city: String, districtId: String, email: String, zipcode: String, remarks: String, img_url: String) =
        post("putUpdateProfile", "name" to name, "address" to address, "mobile_code" to mobile_code, "mobile" to mobile, "city" to city, "districtId" to districtId, "email" to email, "zipcode" to zipcode, "remarks" to remarks, "img_url" to img_url)
    /**
     * If file does not exist, the request is still sent, just with no file part.
     */
    fun postUploadPic(context: Context, file: File) = upload("postUploadPic", "file" to file)
    fun getState(context: Context) = post("getState")
    fun getCity(context: Context, stateId: String) = post("getCity", "stateId" to stateId)
    fun getDistrict(context: Context, stateId: String, districtId: String) = post("getDistrict", "stateId" to stateId, "districtId" to districtId)

    // social accounts
    fun getSocialAccountList(context: Context) = post("getSocialAccountList")
    /**
     * Sends the same fields as postSocialSignIn, including social_type read from preferences,
     * under a different method name.
     */
    fun bindSocialAccount(context: Context, openid: String, username: String, email: String, profileImage: String) = post("bindSocialAccount", "openid" to openid, "username" to username, "email" to email, "profileImage" to profileImage, "social_type" to getSocialType(this.context))
    /**
     * The field here is openId in camel case, whereas the sign-in and bind calls send openid.
     * queryPath goes as its decimal text.
     */
    fun removedSocialAccount(context: Context, openId: String, queryPath: Int) = post("removedSocialAccount", "openId" to openId, "queryPath" to queryPath)

    // mall catalogue, products, services, packages
    fun getMallCategoryList(context: Context) = post("getMallCategoryList")
    fun getMallSubCategoryList(context: Context, id: String) = post("getMallSubCategoryList", "id" to id)
    fun getProductByCategory(context: Context, cateId: String, subId: String, offset: String) = post("getProductByCategory", "cateId" to cateId, "subId" to subId, "offset" to offset)
    fun getTrendingProductsList(context: Context, name: String, offset: String) = post("getTrendingProductsList", "name" to name, "offset" to offset)
    fun getProductsList(context: Context, name: String, offset: String, category: String) = post("getProductsList", "name" to name, "offset" to offset, "category" to category)
    /**
     * isOffsetLimit is sent as "true" or "false". offset is an Int here, though the neighbouring
     * list calls take it as a String.
     */
    fun getProductCategoryList(context: Context, name: String, offset: Int, isOffsetLimit: Boolean) = post("getProductCategoryList", "name" to name, "offset" to offset, "isOffsetLimit" to isOffsetLimit)
    fun getServiceCategoryList(context: Context, name: String, offset: Int, isOffsetLimit: Boolean) = post("getServiceCategoryList", "name" to name, "offset" to offset, "isOffsetLimit" to isOffsetLimit)
    fun getPackagesCategoryList(context: Context, name: String, offset: Int, isOffsetLimit: Boolean) = post("getPackagesCategoryList", "name" to name, "offset" to offset, "isOffsetLimit" to isOffsetLimit)
    /**
     * for_apnmt is likewise sent as "true" or "false".
     */
    fun getServicesList(context: Context, name: String, offset: String, category: String, for_apnmt: Boolean) = post("getServicesList", "name" to name, "offset" to offset, "category" to category, "for_apnmt" to for_apnmt)
    fun getTrendingServicesList(context: Context, name: String, offset: String) = post("getTrendingServicesList", "name" to name, "offset" to offset)
    fun getPackagesList(context: Context, name: String, offset: String, category: String) = post("getPackagesList", "name" to name, "offset" to offset, "category" to category)
    fun getTrendingPackagesList(context: Context, name: String, offset: String) = post("getTrendingPackagesList", "name" to name, "offset" to offset)
    fun getProductDetailsByID(context: Context, id: String) = post("getProductDetailsByID", "id" to id)
    fun getServiceDetailsByID(context: Context, id: String) = post("getServiceDetailsByID", "id" to id)
    fun getPackagesDetailsByID(context: Context, id: String) = post("getPackagesDetailsByID", "id" to id)

    // stores
    fun getStoreList(context: Context, offset: String) = post("getStoreList", "offset" to offset)
    fun getStoreDetails(context: Context, id: String) = post("getStoreDetails", "id" to id)

    // cart, checkout, payments, coupons, addresses, wallet
    fun postAddToCartWithLogin(context: Context, cartList: ArrayList<CartListData>, productCartList: ArrayList<CartListData>) = post("postAddToCartWithLogin", "cartList" to cartList, "productCartList" to productCartList)
    /**
     * imei is sent as a form field, alongside the Device-Id header that request fills from
     * getIMEI. The two values are supplied independently.
     */
    fun postAddToCartWithoutLogin(context: Context, cartList: ArrayList<CartListData>, productCartList: ArrayList<CartListData>, imei: String) = post("postAddToCartWithoutLogin", "cartList" to cartList, "productCartList" to productCartList, "imei" to imei)
    fun getCartDetailList(context: Context, mode: String) = post("getCartDetailList", "mode" to mode)
    fun getShippingCharge(context: Context) = post("getShippingCharge")
    fun getAddressList(context: Context) = post("getAddressList")
    fun setDefaultAddress(context: Context, id: String) = post("setDefaultAddress", "id" to id)
    fun deleteAddress(context: Context, id: String) = post("deleteAddress", "id" to id)
    /**
     * isDefault is sent as "true" or "false". putUpdateAddress below sends the same fields plus
     * id.
     */
    fun postAddAddress(context: Context, address: String, countryCode: Int, mobile: BigInteger, cityId: String, districtId: String, postalCode: String, isDefault: Boolean) =
        post("postAddAddress", "address" to address, "countryCode" to countryCode, "mobile" to mobile, "cityId" to cityId, "districtId" to districtId, "postalCode" to postalCode, "isDefault" to isDefault)
    fun putUpdateAddress(context: Context, address: String, countryCode: Int, mobile: BigInteger, cityId: String, districtId: String, postalCode: String, id: String, isDefault: Boolean) =
        post("putUpdateAddress", "address" to address, "countryCode" to countryCode, "mobile" to mobile, "cityId" to cityId, "districtId" to districtId, "postalCode" to postalCode, "id" to id, "isDefault" to isDefault)
    /**
     * amount uses Double's toString: 12.5 becomes "12.5", but values of 10000000 or more switch to
     * exponent form, e.g. 12345678.0 becomes "1.2345678E7". This applies to every Double amount
     * below.
     */
    fun createPaymentIntent(context: Context, amount: Double, paymentMethodId: String) = post("createPaymentIntent", "amount" to amount, "paymentMethodId" to paymentMethodId)
    /**
     * saveList is encoded by Gson as one JSON array field, next to the plain amount and
     * paymentMethodId fields.
     */
    fun createPaymentIntentWithPSP(context: Context, amount: Double, paymentMethodId: String, saveList: ArrayList<UserCartData>) = post("createPaymentIntentWithPSP", "amount" to amount, "paymentMethodId" to paymentMethodId, "saveList" to saveList)
    fun createPaymentIntentWithPSPAliPay(context: Context, amount: Double, alipay: String, saveList: ArrayList<UserCartData>) = post("createPaymentIntentWithPSPAliPay", "amount" to amount, "alipay" to alipay, "saveList" to saveList)
    fun createPaymentIntentNew(context: Context, amount: Double, stripeKey: String) = post("createPaymentIntentNew", "amount" to amount, "stripeKey" to stripeKey)
    /**
     * stripeJson is a String, so it is sent as-is and not re-encoded by Gson, while orderList is.
     * cart_total is an Int here but a Double in postCouponVerify, so 150 goes as "150" here and
     * "150.0" there.
     */
    fun postPlaceOrder(context: Context, orderList: ArrayList<UserCartData>, stripeJson: String, addressId: Int, storeId: Int, shippingCharge: Double, discount: Double, coupon_code: String, cart_total: Int) =
        post("postPlaceOrder", "orderList" to orderList, "stripeJson" to stripeJson, "addressId" to addressId, "storeId" to storeId, "shippingCharge" to shippingCharge, "discount" to discount, "coupon_code" to coupon_code, "cart_total" to cart_total)
    fun getStripeCardList(context: Context) = post("getStripeCardList")
    fun getStripeCartList(context: Context) = post("getStripeCartList")
    /**
     * This is the only method whose field name differs from its parameter name: apiVersion is sent
     * as api_version. MyApplication calls it from Stripe's ephemeral key provider and passes the
     * response text to the key listener.
     */
    fun createEphemeralKey(context: Context, apiVersion: String) = post("createEphemeralKey", "api_version" to apiVersion)
    fun getCouponList(context: Context) = post("getCouponList")
    fun postCouponVerify(context: Context, coupon_code: String, cart_total: Double, customer_id: Int) = post("postCouponVerify", "coupon_code" to coupon_code, "cart_total" to cart_total, "customer_id" to customer_id)
    fun getWallet(context: Context, offset: String) = post("getWallet", "offset" to offset)

    // orders, payment history
    fun getOrderList(context: Context) = post("getOrderList")
    fun getOrderById(context: Context, id: String) = post("getOrderById", "id" to id)
    fun getPaymentHistoryList(context: Context) = post("getPaymentHistoryList")

    // appointments, vehicles
    fun postAddAppointment(context: Context, vehicleID: Int, appointmentDateTime: String, branchid: Int, remark: String, list: ArrayList<SelectServices>) =
        post("postAddAppointment", "vehicleID" to vehicleID, "appointmentDateTime" to appointmentDateTime, "branchid" to branchid, "remark" to remark, "list" to list)
    fun getAppointmentList(context: Context) = post("getAppointmentList")
    fun getVehicleList(context: Context) = post("getVehicleList")
    /**
     * photos is a single File part. If that file does not exist, the vehicle data is still sent,
     * with no photo part.
     */
    fun postAddNewVehicle(context: Context, registration_mark1: String, registration_mark2: String, registration_mark3: String, make: String, model: String, year: String, color: String, chassis_no: String, vehicle_class: String, date_of_registration: String, date_of_issue: String, photos: File) =
        upload("postAddNewVehicle", "registration_mark1" to registration_mark1, "registration_mark2" to registration_mark2, "registration_mark3" to registration_mark3, "make" to make, "model" to model, "year" to year, "color" to color, "chassis_no" to chassis_no, "vehicle_class" to vehicle_class, "date_of_registration" to date_of_registration, "date_of_issue" to date_of_issue, "photos" to photos)
    /**
     * Sends the same eleven text fields as postAddNewVehicle without photos, form-encoded.
     */
    fun postAddNewVehicleWithoutImage(context: Context, registration_mark1: String, registration_mark2: String, registration_mark3: String, make: String, model: String, year: String, color: String, chassis_no: String, vehicle_class: String, date_of_registration: String, date_of_issue: String) =
        post("postAddNewVehicleWithoutImage", "registration_mark1" to registration_mark1, "registration_mark2" to registration_mark2, "registration_mark3" to registration_mark3, "make" to make, "model" to model, "year" to year, "color" to color, "chassis_no" to chassis_no, "vehicle_class" to vehicle_class, "date_of_registration" to date_of_registration, "date_of_issue" to date_of_issue)
    /**
     * Here photos is a String, so it travels as a plain text field and the request is
     * form-encoded.
     */
    fun updateVehicle(context: Context, registration_mark1: String, registration_mark2: String, registration_mark3: String, make: String, model: String, year: String, color: String, chassis_no: String, vehicle_class: String, date_of_registration: String, date_of_issue: String, photos: String, id: String) =
        post("updateVehicle", "registration_mark1" to registration_mark1, "registration_mark2" to registration_mark2, "registration_mark3" to registration_mark3, "make" to make, "model" to model, "year" to year, "color" to color, "chassis_no" to chassis_no, "vehicle_class" to vehicle_class, "date_of_registration" to date_of_registration, "date_of_issue" to date_of_issue, "photos" to photos, "id" to id)
    fun deleteVehicle(context: Context, id: String) = post("deleteVehicle", "id" to id)
    fun postVehiclePic(context: Context, file: File, vehicleId: String) = upload("postVehiclePic", "file" to file, "vehicleId" to vehicleId)

    // used cars: listing (parameters named as CarListPresenter names them), inquiries, selling
    fun getCarList(context: Context, min_year: String, max_year: String, min_sell_price: String, max_sell_price: String, min_kms_driven: String, max_kms_driven: String, fuel_type: String, transmission_type: String, car_type: String, brand_id: String, model_id: String, city_name: String) =
        post("getCarList", "min_year" to min_year, "max_year" to max_year, "min_sell_price" to min_sell_price, "max_sell_price" to max_sell_price, "min_kms_driven" to min_kms_driven, "max_kms_driven" to max_kms_driven, "fuel_type" to fuel_type, "transmission_type" to transmission_type, "car_type" to car_type, "brand_id" to brand_id, "model_id" to model_id, "city_name" to city_name)
    fun getCarDetails(context: Context, id: String) = post("getCarDetails", "id" to id)
    fun getCompanyDetails(context: Context) = post("getCompanyDetails")
    fun getPostAdsList(context: Context) = post("getPostAdsList")
    fun getInquiryList(context: Context) = post("getInquiryList")
    fun postInquiryVerify(context: Context, name: String, email: String, remark: String, countryCode: Int, mobileNo: Long, otp: Long, adId: String) =
        post("postInquiryVerify", "name" to name, "email" to email, "remark" to remark, "countryCode" to countryCode, "mobileNo" to mobileNo, "otp" to otp, "adId" to adId)
    fun postUsedCarInquiry(context: Context, adId: String, remark: String) = post("postUsedCarInquiry", "adId" to adId, "remark" to remark)
    fun getCarTrimYearWiseList(context: Context, brandId: String, modelId: String) = post("getCarTrimYearWiseList", "brandId" to brandId, "modelId" to modelId)
    fun getCarBrandList(context: Context) = post("getCarBrandList")
    fun getCarYearList(context: Context, brandId: String) = post("getCarYearList", "brandId" to brandId)
    /**
     * Two overloads post to the same getCarModelList endpoint; this one simply has no year field.
     */
    fun getCarModelList(context: Context, brandId: String) = post("getCarModelList", "brandId" to brandId)
    fun getCarModelList(context: Context, brandId: String, year: String) = post("getCarModelList", "brandId" to brandId, "year" to year)
    fun getCarTrimList(context: Context, brandId: String, year: String, modelId: String) = post("getCarTrimList", "brandId" to brandId, "year" to year, "modelId" to modelId)
    fun getCarType(context: Context, infoType: String) = post("getCarType", "infoType" to infoType)
    fun getCommon(context: Context) = post("getCommon")
    /**
     * files becomes one part per existing file, all named "files", and missing files are skipped
     * without failing the request. is_nti_product is sent as "true" or "false".
     */
    fun postCarSell(context: Context, brand_id: String, year: String, model_id: String, trim_id: String, fuel_type_id: String, car_type_id: String, transmission_type_id: String, kms_driven: String, no_of_owner: String, condition_grade: String, ad_title: String, ad_desc: String,
                    files: ArrayList<File>, sell_price: String, stateId: String, cityId: String, districtId: String, power_window: String, power_stearing: String, vin_number: String, car_class: String, car_colour: String, car_seat_capacity: String,
                    license_exp_month: String, license_exp_year: String, reg_date: String, cert_issue_date: String, number_plate: String, is_nti_product: Boolean) =
        upload("postCarSell", "brand_id" to brand_id, "year" to year, "model_id" to model_id, "trim_id" to trim_id, "fuel_type_id" to fuel_type_id, "car_type_id" to car_type_id, "transmission_type_id" to transmission_type_id, "kms_driven" to kms_driven, "no_of_owner" to no_of_owner, "condition_grade" to condition_grade, "ad_title" to ad_title, "ad_desc" to ad_desc,
            "files" to files, "sell_price" to sell_price, "stateId" to stateId, "cityId" to cityId, "districtId" to districtId, "power_window" to power_window, "power_stearing" to power_stearing, "vin_number" to vin_number, "car_class" to car_class, "car_colour" to car_colour, "car_seat_capacity" to car_seat_capacity,
            "license_exp_month" to license_exp_month, "license_exp_year" to license_exp_year, "reg_date" to reg_date, "cert_issue_date" to cert_issue_date, "number_plate" to number_plate, "is_nti_product" to is_nti_product)
    /**
     * Sends the same fields as postCarSell plus five contact fields. The two country-code
     * arguments are nullable and are left out of the request when null.
     */
    fun postCarSellPreview(context: Context, brand_id: String, year: String, model_id: String, trim_id: String, fuel_type_id: String, car_type_id: String, transmission_type_id: String, kms_driven: String, no_of_owner: String, condition_grade: String, ad_title: String, ad_desc: String,
                           files: ArrayList<File>, sell_price: String, stateId: String, cityId: String, districtId: String, power_window: String, power_stearing: String, vin_number: String, car_class: String, car_colour: String, car_seat_capacity: String,
                           license_exp_month: String, license_exp_year: String, reg_date: String, cert_issue_date: String, number_plate: String, is_nti_product: Boolean,
                           whatsAppNo: String, phoneNo: String, emailId: String, countryCodePhoneNo: String?, countryCodeWhatsAppNo: String?) =
        upload("postCarSellPreview", "brand_id" to brand_id, "year" to year, "model_id" to model_id, "trim_id" to trim_id, "fuel_type_id" to fuel_type_id, "car_type_id" to car_type_id, "transmission_type_id" to transmission_type_id, "kms_driven" to kms_driven, "no_of_owner" to no_of_owner, "condition_grade" to condition_grade, "ad_title" to ad_title, "ad_desc" to ad_desc,
            "files" to files, "sell_price" to sell_price, "stateId" to stateId, "cityId" to cityId, "districtId" to districtId, "power_window" to power_window, "power_stearing" to power_stearing, "vin_number" to vin_number, "car_class" to car_class, "car_colour" to car_colour, "car_seat_capacity" to car_seat_capacity,
            "license_exp_month" to license_exp_month, "license_exp_year" to license_exp_year, "reg_date" to reg_date, "cert_issue_date" to cert_issue_date, "number_plate" to number_plate, "is_nti_product" to is_nti_product,
            "whatsAppNo" to whatsAppNo, "phoneNo" to phoneNo, "emailId" to emailId, "countryCodePhoneNo" to countryCodePhoneNo, "countryCodeWhatsAppNo" to countryCodeWhatsAppNo)
    /**
     * Sends the VIN as vinNumber, where postCarSell and postCarSellPreview call it vin_number, and
     * adds postAdId. files are handled as in postCarSell.
     */
    fun updateCarSell(context: Context, brand_id: String, year: String, model_id: String, trim_id: String, fuel_type_id: String, car_type_id: String, transmission_type_id: String, kms_driven: String, no_of_owner: String, condition_grade: String, ad_title: String, ad_desc: String,
                      files: ArrayList<File>, sell_price: String, stateId: String, cityId: String, districtId: String, power_window: String, power_stearing: String, postAdId: String, vinNumber: String) =
        upload("updateCarSell", "brand_id" to brand_id, "year" to year, "model_id" to model_id, "trim_id" to trim_id, "fuel_type_id" to fuel_type_id, "car_type_id" to car_type_id, "transmission_type_id" to transmission_type_id, "kms_driven" to kms_driven, "no_of_owner" to no_of_owner, "condition_grade" to condition_grade, "ad_title" to ad_title, "ad_desc" to ad_desc,
            "files" to files, "sell_price" to sell_price, "stateId" to stateId, "cityId" to cityId, "districtId" to districtId, "power_window" to power_window, "power_stearing" to power_stearing, "postAdId" to postAdId, "vinNumber" to vinNumber)
    /**
     * Both consent flags go as "true" or "false" alongside ad_id.
     */
    fun postPreviewCarPostSubmit(context: Context, ad_id: String, checked_disclaimer: Boolean, checked_terms_of_service: Boolean) = post("postPreviewCarPostSubmit", "ad_id" to ad_id, "checked_disclaimer" to checked_disclaimer, "checked_terms_of_service" to checked_terms_of_service)
    fun getExpiryRating(context: Context) = post("getExpiryRating")
    fun getDisclaimer(context: Context) = post("getDisclaimer")
    fun getTermsOfService(context: Context) = post("getTermsOfService")

    // notifications
    fun getNotification(context: Context) = post("getNotification")
    fun putNotificationRead(context: Context, type: String) = post("putNotificationRead", "type" to type)
    fun getNotificationCount(context: Context) = post("getNotificationCount")
    fun getTypeOfNotificationListCategory(context: Context) = post("getTypeOfNotificationListCategory")
    /**
     * topic_id goes as decimal text and subscription as "true" or "false".
     */
    fun notificationSubscriptions(context: Context, notification_token: String, topic_id: Int, subscription: Boolean) = post("notificationSubscriptions", "notification_token" to notification_token, "topic_id" to topic_id, "subscription" to subscription)

    // articles
    fun getBlog(context: Context) = post("getBlog")
    fun getBlog(context: Context, catId: String, subCatId: String, offset: String) = post("getBlog", "catId" to catId, "subCatId" to subCatId, "offset" to offset)
    fun getBlogByID(context: Context, id: String) = post("getBlogByID", "id" to id)
    fun getBlogCategory(context: Context) = post("getBlogCategory")
    fun getBlogSubCategory(context: Context, id: String) = post("getBlogSubCategory", "id" to id)

    // settings, legal
    fun getTermsOfUse(context: Context) = post("getTermsOfUse")
    fun getFAQ(context: Context) = post("getFAQ")
    fun getPolicy(context: Context) = post("getPolicy")
    fun getSecondhand(context: Context) = post("getSecondhand")

    // support, roadside, insurance, chat topics
    fun getSupportPresenter(context: Context) = post("getSupportPresenter")
    fun getChatTopicOfCustomer(context: Context) = post("getChatTopicOfCustomer")
    fun addChatTopicOfCustomer(context: Context, id: String, topic: String) = post("addChatTopicOfCustomer", "id" to id, "topic" to topic)
    fun getRoadAssistance(context: Context) = post("getRoadAssistance")
    fun getInsurance(context: Context) = post("getInsurance")

    // offers
    fun getOfferCategory(context: Context) = post("getOfferCategory")
    fun getOfferList(context: Context, id: String) = post("getOfferList", "id" to id)
    fun getOfferDetail(context: Context, offerId: String) = post("getOfferDetail", "offerId" to offerId)
}
