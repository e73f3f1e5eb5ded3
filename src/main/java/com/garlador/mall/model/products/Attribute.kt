/*
 * Gson fills these mutable fields from the JSON keys id, attribute and attribute_value, all
 * declared non-null.
 */
package com.garlador.mall.model.products

import com.google.gson.annotations.SerializedName

data class Attribute(
    @SerializedName("id")
    var id: Int,
    @SerializedName("attribute")
    var attribute: String,
    @SerializedName("attribute_value")
    var attribute_value: String
) {

}
