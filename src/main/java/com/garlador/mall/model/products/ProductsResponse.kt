/*
 * Describes one product as Gson reads it from JSON, with @SerializedName binding each property to
 * its snake_case key, so Kotlin names can differ, as descImages and recommendedProducts do. Nested
 * lists carry variants, description images, recommended products and tags.
 */
package com.garlador.mall.model.products

import com.google.gson.annotations.SerializedName

/**
 * Only id is declared var, so it alone can be reassigned after parsing; every other property is
 * read-only.
 */
data class ProductsResponse(
    @SerializedName("id") var id: Int,
    @SerializedName("brand_name") val brand_name: String,
    @SerializedName("category_id") val category_id: Int,
    @SerializedName("category_name") val category_name: String,
    @SerializedName("long_desc") val long_desc: String,
    @SerializedName("product_name") val product_name: String,
    @SerializedName("short_desc") val short_desc: String,
    @SerializedName("unit_name") val unit_name: String,
    @SerializedName("unit_type_id") val unit_type_id: Int,
    @SerializedName("variant") val variant: List<Variant>,
    @SerializedName("desc_images") val descImages: List<DescImages>,
    @SerializedName("highlights_desc") val highlights_desc: String,
    @SerializedName("is_nti_product") val is_nti_product: Boolean,
    @SerializedName("service_desc") val service_desc: String,
    @SerializedName("recommended_products") val recommendedProducts: List<RecommendedProducts>,
    @SerializedName("tags") val tags: List<Tags>
)
