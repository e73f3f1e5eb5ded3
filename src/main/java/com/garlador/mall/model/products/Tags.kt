/*
 * Holds one tag, shared by ProductsResponse and RecommendedProducts; its id is a string.
 */
package com.garlador.mall.model.products

import com.google.gson.annotations.SerializedName

data class Tags(
    @SerializedName("id") val id: String,
    @SerializedName("main_url") val main_url: String,
    @SerializedName("name") val name: String
)
