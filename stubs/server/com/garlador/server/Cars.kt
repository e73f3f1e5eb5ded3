// The replacement server's car reference data, used-car ads and inquiries, the customer's vehicles and appointments.
package com.garlador.server

import com.garlador.mall.model.CompanyDetailsResponse
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.CarListData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.CarSellPreviewResponse
import com.garlador.mall.model.car_sale.CarTrimData
import com.garlador.mall.model.car_sale.CarTrimYearWise
import com.garlador.mall.model.car_sale.CarTypeData
import com.garlador.mall.model.car_sale.CarYearData
import com.garlador.mall.model.car_sale.CommonResponse
import com.garlador.mall.model.car_sale.DisclaimerResponse
import com.garlador.mall.model.car_sale.PostAdsData
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.model.car_sale.UsedCarResponse
import com.garlador.mall.model.customer.AppointmentResponse
import com.garlador.mall.model.customer.CustVehicleData
import com.garlador.mall.model.customer.InquiryData
import com.garlador.mall.model.customer.UploadVehicleResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import unnamed.ExpiryRatingResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Ad form fields (the API's parameter names) and the keys an ad is stored under. */
private val adFields = mapOf("brand_id" to "brand_name_id", "year" to "year", "model_id" to "model_name_id", "trim_id" to "car_trim_id",
    "fuel_type_id" to "model_engine_fuel_type_id", "car_type_id" to "car_category_id", "transmission_type_id" to "transmission_id",
    "kms_driven" to "kms_driven", "no_of_owner" to "no_of_owner", "condition_grade" to "condition_grade", "ad_title" to "ad_title", "ad_desc" to "ad_desc",
    "sell_price" to "sell_price", "stateId" to "state_id", "cityId" to "city_id", "districtId" to "area_id", "power_window" to "power_window",
    "power_stearing" to "power_stearing", "vin_number" to "car_no", "vinNumber" to "car_no", "car_class" to "car_class_id", "car_colour" to "car_colour_id",
    "car_seat_capacity" to "car_seat_capacity", "license_exp_month" to "license_exp_month", "license_exp_year" to "license_exp_year", "reg_date" to "reg_date",
    "cert_issue_date" to "cert_issue_date", "number_plate" to "number_plate", "is_nti_product" to "through_nti", "whatsAppNo" to "cust_whatsapp",
    "phoneNo" to "cust_contactno", "emailId" to "cust_email")
private val vehicleFields = listOf("registration_mark1", "registration_mark2", "registration_mark3", "make", "model", "year", "color", "chassis_no",
    "vehicle_class", "date_of_registration", "date_of_issue")
private const val DAY = 86_400_000L
private fun day(ms: Long) = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Date(ms))

private fun Db.name(key: String, id: String, field: String = "name") = list(key).firstOrNull { it.s("id") == id }?.s(field).orEmpty()
private fun Db.type(kind: String, id: String) = seed.getAsJsonObject("car_types").objs(kind).firstOrNull { it.s("id") == id }?.s("name").orEmpty()
private fun expired(ad: JsonObject) = ad.s("expires").toLong() < System.currentTimeMillis()
private fun live(ad: JsonObject) = ad.b("published") && !ad.b("is_sold") && !expired(ad)

/** An ad as the app reads it: ids resolved to names, images as image rows. */
private fun Db.ad(a: JsonObject): JsonObject {
    val brand = list("car_brands").firstOrNull { it.s("brand_id") == a.s("brand_name_id") }
    val images = a.getAsJsonArray("images").mapIndexed { i, u -> jsonOf("id" to "${a.s("ad_id")}-$i", "imagename" to u.asString, "img_type" to 1, "is_cover_img" to (i == 0)) }
    return a.copy("brand_name" to brand?.s("brand_name"), "brand_logo" to pic("brand${a.s("brand_name_id")}"), "model_name" to name("car_models", a.s("model_name_id"), "model_name"),
        "car_trim" to name("car_trims", a.s("car_trim_id"), "car_trim"), "model_engine_fuel_type" to type("fuel", a.s("model_engine_fuel_type_id")),
        "car_category" to type("body", a.s("car_category_id")), "model_transmission_type" to type("trans", a.s("transmission_id")),
        "car_class" to name("car_classes", a.s("car_class_id"), "car_class"), "car_colour" to name("car_colours", a.s("car_colour_id"), "car_colour"),
        "state" to name("states", a.s("state_id"), "province_name"), "city" to name("cities", a.s("city_id"), "city_name"), "area" to name("districts", a.s("area_id"), "area_name"),
        "images" to images, "img" to images, "is_ad_active" to live(a), "is_ad_expired" to expired(a), "ad_expiry_date" to day(a.s("expires").toLong()),
        "whatsapp" to listOf(a.s("cust_whatsapp")).filter { it.isNotEmpty() }, "agent" to if (a.b("through_nti")) seed.getAsJsonObject("company").s("company_name") else "")
}

private fun Db.saveAd(r: Req, a: JsonObject): JsonObject {
    adFields.forEach { (p, k) -> if (p in r.p) a[k] = r.s(p) }
    r.files["files"]?.let { fs -> a["images"] = fs.map { save(it, "ad") } }
    list("car_brands").firstOrNull { it.s("brand_id") == a.s("brand_name_id") } ?: fail(400, "Unknown brand")
    return a
}

/** Used-car filter: a value list like 'id','id' (empty = any) or a min/max range. */
private fun inList(v: String, key: String, ad: JsonObject) = v.split(',').map { it.trim(' ', '\'', '"') }.filter { it.isNotEmpty() }.let { it.isEmpty() || ad.s(key) in it }
private fun inRange(r: Req, min: String, max: String, v: Double) = (r.s(min).toDoubleOrNull() ?: 0.0) <= v && v <= (r.s(max).toDoubleOrNull() ?: Double.MAX_VALUE)

private fun Db.vehicle(r: Req, v: JsonObject): JsonElement {
    vehicleFields.forEach { v[it] = r.s(it) }
    v["updated_at"] = now("dd-MM-yyyy hh:mm a"); v["updated_by"] = r.user.s("name")
    r.files["photos"]?.firstOrNull()?.let { v["vehicle_image"] = save(it, "vehicle") } ?: r.s("photos").takeIf { it.isNotEmpty() && "photos" !in r.files }?.let { v["vehicle_image"] = "$img/$it" }
    return msg("Vehicle saved", "id" to v.i("id"))
}
private fun Db.vehicles(c: JsonObject) = vehicles.filter { it.i("cust") == c.i("id") }

private fun Db.inquire(r: Req, adId: String, who: JsonObject): JsonElement {
    val ad = ads.filter { live(it) }.byId(adId, "ad_id")
    if (inquiries.any { it.s("ad_id") == adId && (it.s("mobile") == who.s("mobile") || who.i("cust") > 0 && it.i("cust") == who.i("cust")) }) fail(409, "Already inquired")
    val id = nextId()
    inquiries += who.copy("inquiry_id" to "$id", "ad_id" to adId, "remark" to r.s("remark"))
    customer(ad.i("cust"))?.let { notify(it, "Car sales", "New inquiry", "${who.s("name")} asked about ${ad.s("ad_title")}: ${r.s("remark")}", "") }
    return shape(UsedCarInquiryResponse::class.java, jsonOf("referenceID" to "INQ$id"))
}

fun carRoutes(db: Db): Map<String, (Req) -> JsonElement> = with(db) { mapOf(
    "getCarBrandList" to { _ -> shape(CarBrandData::class.java, list("car_brands").map { it.copy("brand_logo" to pic("brand${it.s("brand_id")}"), "index" to it.s("brand_name").take(1).uppercase()) }) },
    "getCarYearList" to { r -> shape(CarYearData::class.java, list("car_models").filter { it.s("brand_id") == r.s("brandId") }.flatMap { m -> m["years"].asJsonArray.map { it.asInt } }
        .distinct().sortedDescending().map { jsonOf("year" to it) }) },
    "getCarModelList" to { r -> shape(CarModelData::class.java, list("car_models").filter { m -> m.s("brand_id") == r.s("brandId") && (r.s("year").isEmpty() || m["years"].asJsonArray.any { it.asString == r.s("year") }) }) },
    "getCarTrimList" to { r -> shape(CarTrimData::class.java, list("car_trims").filter { t -> t.s("model_id") == r.s("modelId") && t["years"].asJsonArray.any { it.asString == r.s("year") } }
        .map { it.copy("year" to r.s("year"), "model_name" to name("car_models", r.s("modelId"), "model_name")) }) },
    "getCarTrimYearWiseList" to { r -> shape(CarTrimYearWise::class.java, list("car_trims").filter { it.s("model_id") == r.s("modelId") }
        .flatMap { t -> t["years"].asJsonArray.map { t.copy("year" to it.asInt) } }.groupBy { it.i("year") }.toSortedMap(reverseOrder()).map { (y, d) -> jsonOf("year" to y, "data" to d) }) },
    "getCarType" to { r -> shape(CarTypeData::class.java, seed.getAsJsonObject("car_types").objs(r.s("infoType"))) },
    "getCommon" to { _ -> seed.getAsJsonObject("car_types").let { t -> shape(CommonResponse::class.java, jsonOf("body_data" to t["body"], "fuel_data" to t["fuel"], "class_data" to seed["car_classes"], "colour_data" to seed["car_colours"])) } },
    "getCompanyDetails" to { _ -> shape(CompanyDetailsResponse::class.java, seed["company"]) },
    "getExpiryRating" to { _ -> shape(ExpiryRatingResponse::class.java, seed["expiry_rating"]) },
    "getDisclaimer" to { _ -> shape(DisclaimerResponse::class.java, text("disclaimer")) },
    "getTermsOfService" to { _ -> shape(DisclaimerResponse::class.java, text("terms_of_service")) },
    "getCarList" to { r ->
        val found = ads.filter { live(it) }.filter { a ->
            inRange(r, "min_year", "max_year", a.d("year")) && inRange(r, "min_sell_price", "max_sell_price", a.d("sell_price")) && inRange(r, "min_kms_driven", "max_kms_driven", a.d("kms_driven")) &&
                inList(r.s("brand_id"), "brand_name_id", a) && inList(r.s("model_id"), "model_name_id", a) && inList(r.s("car_type"), "car_category_id", a) &&
                inList(r.s("fuel_type"), "model_engine_fuel_type_id", a) && inList(r.s("transmission_type"), "transmission_id", a) && inList(r.s("city_name"), "area_id", a)
        }.reversed()
        shape(UsedCarResponse::class.java, jsonOf("recordsTotal" to found.size, "data" to found.map { ad(it) }))
    },
    "getTrendingCarList" to { _ -> ads.filter { live(it) }.sortedByDescending { it.s("created").toLong() }.take(6).let { shape(UsedCarResponse::class.java, jsonOf("recordsTotal" to it.size, "data" to it.map { a -> ad(a) })) } },
    "getCarDetails" to { r ->
        val a = ads.byId(r.s("id"), "ad_id")
        if (!live(a) && a.i("cust") != r.userOrNull?.i("id")) fail(404, "No ad ${r.s("id")}")
        shape(CarDetailsResponse::class.java, ad(a))
    },
    "postCarSellPreview" to { r ->
        val c = r.user
        val id = nextId()
        ads += saveAd(r, jsonOf("ad_id" to "$id", "cust" to c.i("id"), "published" to false, "images" to emptyList<String>(), "created" to System.currentTimeMillis(),
            "created_at" to now("dd-MM-yyyy"), "expires" to System.currentTimeMillis() + 30 * DAY, "cust_email" to c.s("email"), "cust_contactno" to c.s("mobile_no")))
        shape(CarSellPreviewResponse::class.java, jsonOf("ad_id" to "$id"))
    },
    "postCarSell" to { r ->
        val c = r.user
        ads += saveAd(r, jsonOf("ad_id" to "${nextId()}", "cust" to c.i("id"), "published" to true, "images" to emptyList<String>(), "created" to System.currentTimeMillis(),
            "created_at" to now("dd-MM-yyyy"), "expires" to System.currentTimeMillis() + 30 * DAY, "cust_email" to c.s("email"), "cust_contactno" to c.s("mobile_no")))
        msg("Ad posted", "ad_id" to ads.last().s("ad_id"))
    },
    "updateCarSell" to { r ->
        val a = ads.filter { it.i("cust") == r.user.i("id") }.byId(r.s("postAdId"), "ad_id")
        val vin = a.s("car_no")
        saveAd(r, a)
        if (r.s("vinNumber").isEmpty()) a["car_no"] = vin // the edit form has no VIN field: empty means unchanged
        msg("Ad updated")
    },
    "postPreviewCarPostSubmit" to { r ->
        val a = ads.filter { it.i("cust") == r.user.i("id") }.byId(r.s("ad_id"), "ad_id")
        if (!r.b("checked_disclaimer") || !r.b("checked_terms_of_service")) fail(400, "Accept the disclaimer and terms of service")
        a["published"] = true
        notify(r.user, "Car sales", "Ad published", "Your ad ${a.s("ad_title")} is live until ${day(a.s("expires").toLong())}.", "")
        msg("Ad published")
    },
    "getPostAdsList" to { r -> shape(PostAdsData::class.java, ads.filter { it.i("cust") == r.user.i("id") }.reversed().map { a ->
        val (status, colour) = when { a.b("is_sold") -> "Sold" to "#2196F3"; !a.b("published") -> "Preview" to "#9E9E9E"; expired(a) -> "Expired" to "#F44336"; else -> "Active" to "#4CAF50" }
        a.copy("id" to a.s("ad_id"), "img" to a.getAsJsonArray("images").firstOrNull()?.asString, "status" to status, "color_code" to colour)
    }) },
    "postInquiryVerify" to { r ->
        checkOtp("${r.s("countryCode")}-${r.s("mobileNo")}", r.s("otp"))
        inquire(r, r.s("adId"), jsonOf("name" to r.s("name"), "email" to r.s("email"), "mobile" to r.s("mobileNo"), "country_code" to r.s("countryCode"), "cust" to (r.userOrNull?.i("id") ?: 0)))
    },
    "postUsedCarInquiry" to { r -> r.user.let { inquire(r, r.s("adId"), jsonOf("name" to it.s("name"), "email" to it.s("email"), "mobile" to it.s("mobile_no"), "cust" to it.i("id"))) } },
    "getInquiryList" to { r ->
        val c = r.user
        shape(InquiryData::class.java, inquiries.filter { it.i("cust") == c.i("id") || it.s("mobile") == c.s("mobile_no") }.reversed().map { q -> ads.byId(q.s("ad_id"), "ad_id").let { a ->
            q.copy("advertise_id" to a.s("ad_id"), "sell_id" to a.s("ad_id"), "car_no" to a.s("car_no"), "img" to a.getAsJsonArray("images").firstOrNull()?.asString,
                "price" to a.s("sell_price"), "title" to a.s("ad_title"), "kms_driven" to a.s("kms_driven"), "year" to a.s("year")) } })
    },
    "getVehicleList" to { r -> shape(CustVehicleData::class.java, vehicles(r.user)) },
    "postAddNewVehicle" to { r -> vehicle(r, jsonOf("id" to nextId(), "cust" to r.user.i("id")).also { vehicles += it }) },
    "postAddNewVehicleWithoutImage" to { r -> vehicle(r, jsonOf("id" to nextId(), "cust" to r.user.i("id")).also { vehicles += it }) },
    "updateVehicle" to { r -> vehicle(r, vehicles(r.user).byId(r.s("id"))) },
    "deleteVehicle" to { r -> vehicles.remove(vehicles(r.user).byId(r.s("id"))); msg("Vehicle deleted") },
    "postVehiclePic" to { r ->
        val v = vehicles(r.user).byId(r.s("vehicleId"))
        v["vehicle_image"] = save(r.files["file"]?.firstOrNull() ?: fail(400, "No file"), "vehicle")
        shape(UploadVehicleResponse::class.java, jsonOf("vehicle_pic" to v.s("vehicle_image")))
    },
    "postAddAppointment" to { r ->
        val c = r.user
        val v = vehicles(c).byId(r.s("vehicleID"))
        val store = list("stores").byId(r.s("branchid"), "branch_id")
        val at = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).apply { isLenient = false }.parse(r.s("appointmentDateTime")) }.getOrNull() ?: fail(400, "Bad date")
        if (appointments.any { it.s("lnkbranchid") == r.s("branchid") && it.s("at") == r.s("appointmentDateTime") }) fail(409, "Appointment already booked")
        val id = nextId()
        appointments += jsonOf("id" to id, "appointmentno" to "AP$id", "at" to r.s("appointmentDateTime"), "app_datetime" to SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(at),
            "year_month" to SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(at), "created_at" to now("dd-MM-yyyy hh:mm:ss a"), "created_by" to c.s("name"),
            "lnkbranchid" to store.i("branch_id"), "lnkcustomerid" to c.i("id"), "lnkvehicleid" to v.i("id"), "remark" to r.s("remark"), "branch_name" to store.s("name"),
            "customer_name" to c.s("name"), "vehicle_no" to vehicleFields.take(3).joinToString("") { v.s(it) }, "status" to 1, "color_code" to "#FF9800",
            "appointment_status" to "Booked", "services" to r.arr("list"))
        notify(c, "CUSTOMERAPPOINTMENT", "Appointment AP$id", "Booked at ${store.s("name")} on ${appointments.last().s("app_datetime")}.", r.arr("list").joinToString { it.s("name") })
        msg("Appointment booked", "id" to id)
    },
    "getAppointmentList" to { r -> shape(AppointmentResponse::class.java, byMonth(appointments.filter { it.i("lnkcustomerid") == r.user.i("id") }.sortedBy { it.s("at") })) },
) }
