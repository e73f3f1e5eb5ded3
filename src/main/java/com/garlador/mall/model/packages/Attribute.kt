/*
 * Maps the JSON keys id, attribute and attribute_value through Gson's SerializedName onto an
 * immutable attribute record.
 */
package com.garlador.mall.model.packages

import com.google.gson.annotations.SerializedName

data class Attribute(
    @SerializedName("id")
    val id: Int,
    @SerializedName("attribute")
    val attribute: String,
    @SerializedName("attribute_value")
    val attribute_value: String
)
