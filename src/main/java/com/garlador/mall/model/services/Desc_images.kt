/*
 * Gson-mapped description image record: an image string plus integer id, sort order and type.
 */
package com.garlador.mall.model.services

import com.google.gson.annotations.SerializedName

data class Desc_images(
    @SerializedName("id")
    val id: Int,
    @SerializedName("image")
    val image: String,
    @SerializedName("sort_order")
    val sort_order: Int,
    @SerializedName("type")
    val type: Int
)
