/*
 * Holds one entry of a product's recommended_products list: its prices as Double, its image
 * strings and its own tags list, which reuses the Tags shape used on ProductsResponse.
 */
package com.garlador.mall.model.products

import com.google.gson.annotations.SerializedName

data class RecommendedProducts(
    @SerializedName("base_price") val base_price: Double,
    @SerializedName("id") val id: Int,
    @SerializedName("image")  val image: String,
    @SerializedName("name") val name: String,
    @SerializedName("product_id") val product_id: Int,
    @SerializedName("product_tags") val product_tags: String,
    @SerializedName("sale_price") val sale_price: Double,
    @SerializedName("sku") val sku: String,
    @SerializedName("tags") val tags: List<Tags>,
    @SerializedName("bottom_image") val bottom_image: String,
    @SerializedName("top_image") val top_image: String
)
