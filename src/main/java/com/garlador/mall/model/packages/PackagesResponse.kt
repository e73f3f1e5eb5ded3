/*
 * Describes a package record for Gson, where each SerializedName maps a snake_case JSON key such
 * as long_desc onto a camelCase property like longDesc. It nests ProductsResponse,
 * ServicesResponse and Desc_images lists, so one JSON payload fills the whole tree.
 */
package com.garlador.mall.model.packages

import com.google.gson.annotations.SerializedName
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.services.Desc_images
import com.garlador.mall.model.services.ServicesResponse

data class PackagesResponse(
        @SerializedName("category_id") var categoryId: Int,
        @SerializedName("code") var code: String,
        @SerializedName("id") var id: Int,
        @SerializedName("image") var image: List<String>,
        @SerializedName("long_desc") var longDesc: String,
        @SerializedName("name") var name: String,
        @SerializedName("price") var price: Double,
        @SerializedName("product_detail") val product_detail: List<ProductsResponse>,
        @SerializedName("service_detail") val service_detail: List<ServicesResponse>,
        @SerializedName("short_desc") var shortDesc: String,
        @SerializedName("thumb_image") var thumbImage: List<String>,
        @SerializedName("desc_images") val desc_images: List<Desc_images>
)
