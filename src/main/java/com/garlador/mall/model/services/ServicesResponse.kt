/*
 * Models a service item decoded by Gson, adding a nested list of Desc_images records to the fields
 * SelectServices also carries.
 */
package com.garlador.mall.model.services

import com.google.gson.annotations.SerializedName

/**
 * Every property but isFilter names its JSON key explicitly; desc_images alone is read-only val.
 */
data class ServicesResponse(
    @SerializedName("category_id")
    var categoryId: Int,
    @SerializedName("code")
    var code: String,
    @SerializedName("desc_images")
    val desc_images: List<Desc_images>,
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
    var sortorder: Int,
    var isFilter:Boolean
)
