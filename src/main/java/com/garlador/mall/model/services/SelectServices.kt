/*
 * Models one service item as Gson reads it, mapping snake_case JSON keys such as category_id and
 * image_thumb onto camelCase properties.
 */
package com.garlador.mall.model.services

import com.google.gson.annotations.SerializedName

/**
 * Mirrors ServicesResponse minus desc_images and isFilter, and every property is mutable var.
 */
data class SelectServices(
    @SerializedName("category_id")
    var categoryId: Int,
    @SerializedName("code")
    var code: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("image")
    var image: List<String>,
    @SerializedName("image_thumb")
    var imageThumb: String,
    @SerializedName("long_desc")
    var longDesc: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("price")
    var price: Double,
    @SerializedName("short_desc")
    var shortDesc: String,
    @SerializedName("sortorder")
    var sortorder: Int
)
