/*
 * Holds one product variant that Gson fills from JSON, each SerializedName key matching its
 * property name, with prices as Double and images as string lists.
 */
package com.garlador.mall.model.products

import com.google.gson.annotations.SerializedName

/**
 * is_selected is the only var and has no SerializedName, so Gson matches it by field name and it
 * can change after parsing.
 */
data class Variant(
    @SerializedName("attribute")
    val attribute: List<Attribute>,
    @SerializedName("base_price")
    val base_price: Double,
    @SerializedName("code")
    val code: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image")
    val image: List<String>,
    @SerializedName("name")
    val name: String,
    @SerializedName("sale_price")
    val sale_price: Double,
    @SerializedName("sku")
    val sku: String,
    @SerializedName("sortorder")
    val sortorder: Int,
    @SerializedName("thumb_image")
    val thumb_image: List<String>,

    var is_selected: Boolean = false
)
