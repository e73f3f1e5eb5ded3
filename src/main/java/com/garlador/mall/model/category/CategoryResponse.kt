/*
 * Holds one category read by Gson from the keys icon_image, id, name and sortorder.
 */
package com.garlador.mall.model.category

import com.google.gson.annotations.SerializedName

/**
 * isBoolean has no serialized name and defaults to false when built in Kotlin.
 */
data class CategoryResponse(

    @SerializedName("icon_image") var iconImage:String,

    @SerializedName("id") var id:Int,

    @SerializedName("name") var name:String,

    @SerializedName("sortorder") var sortorder:Int,

    var isBoolean: Boolean = false


    ) {

}
