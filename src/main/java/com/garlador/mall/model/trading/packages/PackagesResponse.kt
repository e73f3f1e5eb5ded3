/*
 * Mutable Gson model of one trading package, carrying its code, category, descriptions, image
 * paths, price, and nested product and service detail lists.
 */
package com.garlador.mall.model.trading.packages

import com.google.gson.annotations.SerializedName

/**
 * The price field is a String rather than a number, so arithmetic needs explicit parsing. With no
 * no-arg constructor, Gson skips this constructor, so an absent key leaves null in a non-null
 * property.
 */
data class PackagesResponse(
    @SerializedName("category_id")
    var categoryId: Int,
    @SerializedName("code")
    var code: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("image")
    var image: String,
    @SerializedName("long_desc")
    var longDesc: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("price")
    var price: String,
    @SerializedName("product_detail")
    var productDetail: List<ProductDetail>,
    @SerializedName("service_detail")
    var serviceDetail: List<ServiceDetail>,
    @SerializedName("short_desc")
    var shortDesc: String,
    @SerializedName("thumb_image")
    var thumbImage: String
)
