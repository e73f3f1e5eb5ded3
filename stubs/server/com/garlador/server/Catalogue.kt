// The replacement server's app start, home page, mall catalogue (products, services, packages), stores and offers.
package com.garlador.server

import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.model.app_version.AppVersionData
import com.garlador.mall.model.banner.BannerData
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.home.AnnouncementResponse
import com.garlador.mall.model.home.MenuData
import com.garlador.mall.model.home.showcase.showCaseDetails
import com.garlador.mall.model.mall.RootCategoryData
import com.garlador.mall.model.mall.SubCategoryData
import com.garlador.mall.model.offer.OfferCategoryList
import com.garlador.mall.model.offer.OfferDetail
import com.garlador.mall.model.offer.OfferList
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.products.RecommendedProducts
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.model.store_detils.StoreDetailData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Calendar

fun Db.pic(name: String) = "$img/$name.png"
private fun Db.descImages(key: String) = (1..2).map { jsonOf("id" to it, "image" to pic("$key-d$it"), "sort_order" to it, "type" to 1) }
private fun named(rows: List<JsonObject>, name: String, key: String) = rows.filter { it.s(key).contains(name.trim(), true) }

fun Db.variants(p: JsonObject) = p.objs("variant").map { it.copy("image" to listOf(pic("v${it.s("id")}")), "thumb_image" to listOf(pic("v${it.s("id")}"))) }
fun Db.variant(id: String) = list("products").flatMap { p -> variants(p).map { it.copy("product" to p) } }.firstOrNull { it.s("id") == id }
fun Db.product(p: JsonObject) = p.copy("variant" to variants(p), "desc_images" to descImages("p${p.s("id")}"),
    "category_name" to place("product_categories", p.s("category_id"))?.s("name"))
fun Db.recommended(p: JsonObject) = variants(p).first().copy("id" to p.i("id"), "product_id" to p.i("id"), "name" to p.s("product_name"),
    "image" to pic("v${variants(p).first().s("id")}"), "top_image" to pic("p${p.s("id")}-top"), "bottom_image" to pic("p${p.s("id")}-bottom"),
    "tags" to p["tags"], "product_tags" to p.objs("tags").joinToString(",") { it.s("name") })
fun Db.service(s: JsonObject) = s.copy("image" to listOf(pic("s${s.s("id")}")), "image_thumb" to pic("s${s.s("id")}"), "desc_images" to descImages("s${s.s("id")}"))
fun Db.pack(k: JsonObject) = k.copy("image" to listOf(pic("k${k.s("id")}")), "thumb_image" to listOf(pic("k${k.s("id")}")), "desc_images" to descImages("k${k.s("id")}"),
    "product_detail" to k["products"].asJsonArray.map { id -> product(list("products").byId(id.asString)) },
    "service_detail" to k["services"].asJsonArray.map { id -> service(list("services").byId(id.asString)) })

/** A category list: filtered by name; the whole list unless paging (8 a page) is asked for. */
private fun Db.categories(key: String, r: Req) = named(list(key), r.s("name"), "name").let { if (r.b("isOffsetLimit")) it.page(r.i("offset"), 8) else it }
    .map { it.copy("icon_image" to pic("$key-${it.s("id")}")) }.let { shape(CategoryResponse::class.java, it) }

private fun Db.store(st: JsonObject): JsonObject {
    val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { (it + 5) % 7 }
    val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
    val hours = st["hours"].asJsonArray.map { it.asString }
    return st.copy("image_path" to pic("store${st.s("branch_id")}"), "thumb_image_path" to pic("store${st.s("branch_id")}"), "current_day" to days[today],
        "current_time" to "Today ${hours[today]}", "opening_hours" to days.mapIndexed { i, d -> jsonOf("day" to d, "time" to hours[i], "current_day" to (i == today)) },
        "amenities" to st.objs("amenities").map { it.copy("image_path" to pic("amenity${it.s("amenities_id")}"), "thumb_image_path" to pic("amenity${it.s("amenities_id")}")) })
}

fun catalogueRoutes(db: Db): Map<String, (Req) -> JsonElement> = with(db) { mapOf(
    "getAppVersion" to { _ -> shape(AppVersionData::class.java, seed.getAsJsonObject("version").copy("currency_detail" to seed["currency"])) },
    "getShowCase" to { _ -> shape(showCaseDetails::class.java, seed["showcase"]) },
    "getAnnouncement" to { _ -> shape(AnnouncementResponse::class.java, seed["announcement"]) },
    "getMallBanner" to { r -> shape(BannerData::class.java, list("banners").filter { b -> listOf("site", "page", "location").all { r.s(it).isEmpty() || b.s(it) == r.s(it) } }) },
    "getMenu" to { _ -> shape(MenuData::class.java, list("menu").map { it.copy("thumb_url" to pic("menu${it.s("id")}")) }) },
    "getMallCategoryList" to { _ -> shape(RootCategoryData::class.java, list("mall_categories")) },
    "getMallSubCategoryList" to { r -> shape(SubCategoryData::class.java, list("mall_sub_categories").filter { it.s("root_id") == r.s("id") }.map { it.copy("thumb_url" to pic("sub${it.s("id")}")) }) },
    "getProductCategoryList" to { r -> categories("product_categories", r) },
    "getServiceCategoryList" to { r -> categories("service_categories", r) },
    "getPackagesCategoryList" to { r -> categories("package_categories", r) },
    "getProductByCategory" to { r -> shape(ProductsResponse::class.java, list("products").filter { it.s("root_id") == r.s("cateId") && (r.s("subId").isEmpty() || it.s("sub_id") == r.s("subId")) }.page(r.i("offset")).map { product(it) }) },
    "getProductsList" to { r -> shape(ProductsResponse::class.java, named(list("products"), r.s("name"), "product_name").filter { r.s("category").isEmpty() || it.s("category_id") == r.s("category") }.page(r.i("offset")).map { product(it) }) },
    "getTrendingProductsList" to { r -> shape(ProductsResponse::class.java, named(list("products").filter { it.b("trending") }, r.s("name"), "product_name").page(r.i("offset")).map { product(it) }) },
    "getProductTrendingList" to { r -> shape(ProductsResponse::class.java, named(list("products").filter { it.b("trending") }, r.s("name"), "product_name").page(r.i("offset"), r.i("limit")).map { product(it) }) },
    "getProductDetailsByID" to { r ->
        val p = list("products").byId(r.s("id"))
        r.userOrNull?.let { c -> recent.getOrPut(c.i("id")) { ArrayList() }.run { remove(p.i("id")); add(0, p.i("id")) } }
        shape(ProductsResponse::class.java, product(p).copy("recommended_products" to list("products").filter { it.s("category_id") == p.s("category_id") && it !== p }.map { recommended(it) }))
    },
    "getRecentHistory" to { r -> shape(RecommendedProducts::class.java, r.userOrNull?.let { recent[it.i("id")] }.orEmpty().page(r.i("offset")).map { recommended(list("products").byId("$it")) }) },
    "getServicesList" to { r -> shape(ServicesResponse::class.java, named(list("services"), r.s("name"), "name").filter { (r.s("category").isEmpty() || it.s("category_id") == r.s("category")) && (!r.b("for_apnmt") || it.b("for_apnmt")) }.page(r.i("offset")).map { service(it) }) },
    "getTrendingServicesList" to { r -> shape(ServicesResponse::class.java, named(list("services").filter { it.b("trending") }, r.s("name"), "name").page(r.i("offset")).map { service(it) }) },
    "getServiceTrendingList" to { r -> shape(ServicesResponse::class.java, named(list("services").filter { it.b("trending") }, r.s("name"), "name").page(r.i("offset"), r.i("limit")).map { service(it) }) },
    "getServiceDetailsByID" to { r -> shape(ServicesResponse::class.java, service(list("services").byId(r.s("id")))) },
    "getPackagesList" to { r -> shape(PackagesResponse::class.java, named(list("packages"), r.s("name"), "name").filter { r.s("category").isEmpty() || it.s("category_id") == r.s("category") }.page(r.i("offset")).map { pack(it) }) },
    "getTrendingPackagesList" to { r -> shape(PackagesResponse::class.java, named(list("packages").filter { it.b("trending") }, r.s("name"), "name").page(r.i("offset")).map { pack(it) }) },
    "getPackagesTrendingList" to { r -> shape(PackagesResponse::class.java, named(list("packages").filter { it.b("trending") }, r.s("name"), "name").page(r.i("offset"), r.i("limit")).map { pack(it) }) },
    "getPackagesDetailsByID" to { r -> shape(PackagesResponse::class.java, pack(list("packages").byId(r.s("id")))) },
    "getStoreList" to { r -> shape(StoreListResponse::class.java, list("stores").page(r.i("offset")).map { store(it) }) },
    "getStoreDetails" to { r -> shape(StoreDetailData::class.java, store(list("stores").byId(r.s("id"), "branch_id"))) },
    "getOfferCategory" to { _ -> shape(OfferCategoryList::class.java, list("offer_categories")) },
    "getOfferList" to { r -> shape(OfferList::class.java, list("offers").filter { it.s("offer_category_id") == r.s("id") }.map { it.copy("image" to pic("offer${it.s("id")}")) }) },
    "getOfferDetail" to { r -> shape(OfferDetail::class.java, list("offers").byId(r.s("offerId")).let { it.copy("image" to pic("offer${it.s("id")}")) }) },
) }
