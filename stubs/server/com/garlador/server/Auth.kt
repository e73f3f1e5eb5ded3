// The replacement server's sign-in, sign-up, OTP, profile and social-account methods.
package com.garlador.server

import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.model.profile.ProfileData
import com.garlador.mall.model.profile.UploadProfileResponse
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse
import com.garlador.mall.model.update_password.UpdatePasswordResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import unnamed.ProfilePickResponse
import unnamed.SocialMediaList
import java.security.SecureRandom
import java.util.UUID

private val random = SecureRandom()

fun Db.place(key: String, id: String) = list(key).firstOrNull { it.s("id") == id }
fun Db.custDetail(c: JsonObject) = c.copy("city" to place("cities", c.s("city_id"))?.s("city_name"), "lnkwalletid" to c.i("id"),
    "state" to place("states", c.s("state_id"))?.s("province_name"))
fun Db.session(c: JsonObject, cls: Class<*>, vararg kv: Pair<String, Any?>) =
    shape(cls, jsonOf("token" to login(c), "currency_detail" to seed["currency"], "cust_detail" to custDetail(c), *kv))

/** Checks [otp] against the last code sent to [key] ("cc-mobile"); a used code is spent. */
fun Db.checkOtp(key: String, otp: String) {
    if (otps[key]?.toLong() != otp.toLongOrNull()) fail(400, "Invalid OTP")
    otps.remove(key)
}

private fun Db.socialOf(r: Req) = socialPending[r.s("social_token")] ?: fail(401, "Social login required")

/** A new customer, or for a number verified by OTP the existing one with its password reset; else 409. */
private fun Db.register(cc: String, mobile: String, password: String, name: String, social: JsonObject? = null): JsonObject {
    val verifiedNow = verified.remove("$cc-$mobile")
    findCustomer(cc, mobile)?.let {
        if (!verifiedNow || social != null) fail(409, "Mobile number already registered")
        it["password"] = hash(password)
        return it
    }
    val c = jsonOf("id" to nextId(), "country_code" to cc, "mobile_no" to mobile, "password" to if (password.isEmpty()) "" else hash(password),
        "name" to (social?.s("username")?.ifEmpty { null } ?: name), "email" to social?.s("email"), "profile_image" to social?.s("profile_image"),
        "status" to if (verifiedNow) 1 else 3, "country_region" to seed.getAsJsonObject("regions").s(cc), "type" to 1,
        "restore_id" to "", "code" to "C%05d".format(customers.size + 1), "socials" to listOfNotNull(social))
    customers += c
    socialPending.values.remove(social)
    notify(c, "Account", "Welcome", "Welcome, ${c.s("name")}! Your account is ready.", "")
    return c
}

fun authRoutes(db: Db): Map<String, (Req) -> JsonElement> = with(db) { mapOf(
    "postSignIn" to { r ->
        val c = findCustomer(r.s("country_code"), r.s("mobile"))?.takeIf { r.s("password").isNotEmpty() && it.s("password") == hash(r.s("password")) }
            ?: fail(401, "Wrong mobile number or password")
        session(c, SiginResponse::class.java)
    },
    "postSocialSignIn" to { r ->
        val c = customers.firstOrNull { c -> c.objs("socials").any { it.s("open_id") == r.s("openid") } }
        if (c != null) session(c, SocialLoginResponse::class.java, "mobile_exists" to true)
        else UUID.randomUUID().toString().let {
            socialPending[it] = jsonOf("id" to nextId(), "created_at" to now("dd-MM-yyyy hh:mm a"), "open_id" to r.s("openid"), "social_type" to r.s("social_type"), "username" to r.s("username"),
                "email" to r.s("email"), "profile_image" to r.s("profileImage"))
            shape(SocialLoginResponse::class.java, jsonOf("is_mobile_no" to true, "social_token" to it, "currency_detail" to seed["currency"]))
        }
    },
    "postSignUp" to { r -> session(register(r.s("sCountryCode"), r.s("sMobile"), r.s("sPassword"), r.s("sUsername")), SignUpResponse::class.java) },
    "postSignUpNew" to { r -> session(register(r.s("sCountryCode"), r.s("sMobile"), r.s("sPassword"), r.s("sUsername")), SignUpResponse::class.java) },
    "postMobileRegister" to { r -> session(register(r.s("country_code"), r.s("mobile"), "", "", socialOf(r)), SiginResponse::class.java) },
    "postMobileRegisterNew" to { r -> session(register(r.s("country_code"), r.s("mobile"), r.s("password"), "", socialOf(r)), SignUpResponse::class.java) },
    "getCheckMobileNumber" to { r ->
        val c = findCustomer(r.s("country_code"), r.s("mobile")) ?: fail(400, "Mobile number not registered")
        socialPending[r.s("social_token")]?.let { s -> if (c.objs("socials").any { it.s("social_type") == s.s("social_type") }) fail(403, "Mobile number linked to another account") }
        shape(SendOTPResponse::class.java, jsonOf("token" to login(c, false)))
    },
    "postSendOTP" to { r ->
        val code = "%06d".format(random.nextInt(1_000_000))
        otps["${r.s("country_code")}-${r.s("mobile")}"] = code
        // The code is only printed to standard output here and no SMS is sent, unlike a real OTP
        // service, which delivers the code to the phone.
        println("SMS to +${r.s("country_code")} ${r.s("mobile")}: your OTP is $code")
        shape(SendOTPResponse::class.java, jsonOf())
    },
    "postVerifyOTP" to { r ->
        val c = sessions[r.token]?.let { customer(it.id) } ?: fail(401, "Login required")
        checkOtp("${c.s("country_code")}-${c.s("mobile_no")}", r.s("sOtp"))
        if (c.i("status") == 3) c["status"] = 1
        session(c, SiginResponse::class.java)
    },
    "postVerifyOTPNew" to { r ->
        "${r.s("countryCode")}-${r.s("mobile")}".let { checkOtp(it, r.s("otp")); verified += it }
        msg("OTP verified")
    },
    "postForgotPassword" to { r ->
        val c = sessions[r.token]?.let { customer(it.id) } ?: fail(401, "Login required")
        checkOtp("${c.s("country_code")}-${c.s("mobile_no")}", r.s("sOtp"))
        c["password"] = hash(r.s("newPass"))
        sessions.remove(r.token)
        shape(UpdatePasswordResponse::class.java, jsonOf("message" to "Password updated, please sign in"))
    },
    "postSetPassword" to { r ->
        val c = r.user
        if (r.s("password").isBlank()) fail(400, "Password required")
        if (c.s("password") == hash(r.s("password"))) fail(409, "Same password")
        c["password"] = hash(r.s("password"))
        msg("Password set")
    },
    "postChangePassword" to { r ->
        val c = r.user
        if (c.s("password") != hash(r.s("oldPassword"))) fail(401, "Wrong current password")
        if (r.s("oldPassword") == r.s("newPassword")) fail(409, "New password same as old")
        c["password"] = hash(r.s("newPassword"))
        msg("Password changed")
    },
    "logoutNew" to { r -> sessions.remove(r.token); msg("Logged out") },
    "putFcmToken" to { r -> r.user["fcm"] = r.s("fireBasedFcmToken"); msg("Token saved") },
    "getCustomerProfilePic" to { r -> shape(ProfilePickResponse::class.java, r.user) },
    "postUploadPicName" to { r ->
        val c = r.user
        c["profile_image"] = r.files["file"]?.firstOrNull()?.let { save(it, "profile") } ?: r.s("Path").takeIf { it.isNotEmpty() }?.let { "$img/$it" } ?: c.s("profile_image")
        if (r.s("name").isNotEmpty()) c["name"] = r.s("name")
        shape(UploadProfileResponse::class.java, jsonOf("profile_pic" to c.s("profile_image")))
    },
    "postUploadPic" to { r ->
        val c = r.user
        c["profile_image"] = save(r.files["file"]?.firstOrNull() ?: fail(400, "No file"), "profile")
        shape(UploadProfileResponse::class.java, jsonOf("profile_pic" to c.s("profile_image")))
    },
    "getProfile" to { r ->
        val c = r.user
        shape(ProfileData::class.java, c.copy("mobile" to c.s("mobile_no"), "mobile_code" to c.s("country_code"), "walletno" to walletNo(c),
            "city" to place("cities", c.s("city_id"))?.s("city_name"), "district" to place("districts", c.s("district_id"))?.s("area_name")))
    },
    "putUpdateProfile" to { r ->
        val c = r.user
        findCustomer(r.s("mobile_code"), r.s("mobile"))?.let { if (it !== c) fail(409, "Mobile number already registered") }
        listOf("name", "address", "email", "zipcode", "remarks").forEach { c[it] = r.s(it) }
        c["country_code"] = r.s("mobile_code"); c["mobile_no"] = r.s("mobile"); c["city_id"] = r.s("city"); c["district_id"] = r.s("districtId")
        // img_url is the app's stored picture, sent alongside the postUploadPic that replaces it: not applied
        msg("Profile updated")
    },
    "getSocialAccountList" to { r -> r.user.let { c -> shape(SocialMediaList::class.java, c.objs("socials").map { it.copy("cust_id" to c.i("id"), "mobile_type" to 1, "status" to 1) }) } },
    "bindSocialAccount" to { r ->
        val c = r.user
        if (customers.any { o -> o.objs("socials").any { it.s("open_id") == r.s("openid") } }) fail(409, "Social account already bound")
        c.getAsJsonArray("socials").add(jsonOf("id" to nextId(), "open_id" to r.s("openid"), "social_type" to r.s("social_type"), "username" to r.s("username"),
            "email" to r.s("email"), "profile_image" to r.s("profileImage"), "created_at" to now("dd-MM-yyyy hh:mm a")))
        msg("Social account bound")
    },
    "removedSocialAccount" to { r ->
        val socials = r.user.getAsJsonArray("socials")
        socials.remove(socials.firstOrNull { it.asJsonObject.s("id") == r.s("queryPath") } ?: fail(404, "No such social account"))
        msg("Social account removed")
    },
) }
