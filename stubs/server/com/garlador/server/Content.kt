// The replacement server's places, articles and blogs, legal texts, support contacts, chat topics and notifications.
package com.garlador.server

import com.garlador.mall.model.app_settings.TermsFAQPolicyResponse
import com.garlador.mall.model.article.ArticleCategory
import com.garlador.mall.model.article.ArticleSubCategory
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogResponse
import com.garlador.mall.model.notification.NotificationCount
import com.garlador.mall.model.notification.NotificationResponse
import com.garlador.mall.model.other.NotificationsTypeList
import com.garlador.mall.model.other.SecondhandTermsResponse
import com.garlador.mall.model.support.TopicListResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import unnamed.InsuranceResponse
import unnamed.RoadSideAssResponse
import unnamed.WhatsAppSupport
import java.text.SimpleDateFormat
import java.util.Locale

private fun Db.blog(b: JsonObject): JsonObject {
    val at = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(b.s("created"))
    return b.copy("author_avtar" to pic("author-${b.s("author_name").lowercase().replace(' ', '-')}"),
        "images" to listOf(jsonOf("id" to "${b.s("id")}-1", "image" to pic("blog${b.s("id")}"), "type" to if (b.b("video")) 3 else 1)),
        "created_at" to SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(at), "created_time" to SimpleDateFormat("dd-MM-yyyy hh:mm", Locale.ENGLISH).format(at))
}

private fun Db.mine(r: Req) = notifications.filter { it.i("cust") == r.user.i("id") }

fun contentRoutes(db: Db): Map<String, (Req) -> JsonElement> = with(db) { mapOf(
    "getState" to { _ -> shape(StateData::class.java, list("states")) },
    "getCity" to { r -> shape(CityData::class.java, list("cities").filter { it.s("state_id") == r.s("stateId") }) },
    "getDistrict" to { r -> shape(DistrictData::class.java, list("districts").filter { it.s("city_id") == r.s("districtId") }) },
    "getBlogCategory" to { _ -> shape(ArticleCategory::class.java, list("blog_categories").map { it.copy("thumb_url" to pic("blogcat${it.s("id")}")) }) },
    "getBlogSubCategory" to { r -> shape(ArticleSubCategory::class.java, list("blog_sub_categories").filter { it.s("category_id") == r.s("id") }.map { it.copy("thumb_url" to pic("blogsub${it.s("id")}")) }) },
    "getBlog" to { r ->
        val found = list("blogs").filter { (r.s("catId").isEmpty() || it.s("category_id") == r.s("catId")) && (r.s("subCatId").isEmpty() || it.s("sub_id") == r.s("subCatId")) }
            .sortedByDescending { it.s("created") }
        shape(BlogResponse::class.java, jsonOf("recordsTotal" to found.size, "data" to found.page(r.i("offset")).map { blog(it) }))
    },
    "getBlogByID" to { r -> shape(BlogData::class.java, blog(list("blogs").byId(r.s("id")))) },
    "getTermsOfUse" to { _ -> shape(TermsFAQPolicyResponse::class.java, text("terms_of_use")) },
    "getFAQ" to { _ -> shape(TermsFAQPolicyResponse::class.java, text("faq")) },
    "getPolicy" to { _ -> shape(TermsFAQPolicyResponse::class.java, text("policy")) },
    "getSecondhand" to { _ -> shape(SecondhandTermsResponse::class.java, text("secondhand")) },
    "getSupportPresenter" to { _ -> seed.getAsJsonObject("company").let { shape(WhatsAppSupport::class.java, jsonOf("cs_whatsappno_1" to it.s("customer_support_1"), "contact_no" to it.s("contact_no"))) } },
    "getRoadAssistance" to { _ -> seed.getAsJsonObject("company").let { shape(RoadSideAssResponse::class.java, jsonOf("cs1" to it.s("customer_support_1"), "cs2" to it.s("customer_support_2"), "contact" to it.s("contact_no"), "roadside" to seed["roadside"])) } },
    "getInsurance" to { _ -> seed.getAsJsonObject("company").let { shape(InsuranceResponse::class.java, jsonOf("cs1" to it.s("customer_support_1"), "cs2" to it.s("customer_support_2"), "contact" to it.s("contact_no"), "insurance" to seed["insurance"])) } },
    "getChatTopicOfCustomer" to { r -> shape(TopicListResponse::class.java, topics.filter { it.s("restore_id") == r.user.s("restore_id") }) },
    "addChatTopicOfCustomer" to { r ->
        // The app tells the backend a customer's chat restore id only through the topics it adds.
        r.userOrNull?.takeIf { it.s("restore_id").isEmpty() }?.let { it["restore_id"] = r.s("id") }
        if (topics.none { it.s("restore_id") == r.s("id") && it.s("topic") == r.s("topic") })
            topics += jsonOf("id" to nextId(), "restore_id" to r.s("id"), "topic" to r.s("topic"), "created_at" to now("dd-MM-yyyy hh:mm a"))
        msg("Topic saved")
    },
    "getNotification" to { r -> shape(NotificationResponse::class.java, mine(r).groupBy { it.s("type") }.map { (t, rows) -> jsonOf("type" to t, "count" to rows.count { !it.b("read") }, "main_data" to byMonth(rows)) }) },
    "putNotificationRead" to { r -> mine(r).filter { it.s("type") == r.s("type") }.forEach { it["read"] = true }; msg("Marked read") },
    "getNotificationCount" to { r -> shape(NotificationCount::class.java, jsonOf("notification_count" to mine(r).count { !it.b("read") })) },
    "getTypeOfNotificationListCategory" to { r ->
        val who = r.userOrNull?.s("id") ?: r.h("Device-Id")
        shape(NotificationsTypeList::class.java, list("notification_topics").map { it.copy("status" to (subscriptions["$who-${it.s("id")}"] ?: true)) })
    },
    "notificationSubscriptions" to { r ->
        list("notification_topics").byId(r.s("topic_id"))
        subscriptions["${r.userOrNull?.s("id") ?: r.h("Device-Id")}-${r.s("topic_id")}"] = r.b("subscription")
        msg(if (r.b("subscription")) "Subscribed" else "Unsubscribed")
    },
) }
