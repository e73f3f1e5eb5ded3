/*
 * Immutable image entry read by Gson; the JSON key sort_order maps to sortOrder, and the other
 * keys match the property names.
 */
package com.garlador.mall.model.products

import com.google.gson.annotations.SerializedName

data class DescImages (
    @SerializedName("id") val id : Int,
    @SerializedName("image") val image : String,
    @SerializedName("sort_order") val sortOrder : Int,
    @SerializedName("type") val type : Int
)
