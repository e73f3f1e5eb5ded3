/*
 * Mutable name/value pair with an id; each @SerializedName maps a snake_case Gson key onto a
 * camelCase property.
 */
package com.garlador.mall.model.trading.packages

import com.google.gson.annotations.SerializedName

data class Attribute(
    @SerializedName("attribute")
    var attribute: String,
    @SerializedName("attribute_value")
    var attributeValue: String,
    @SerializedName("id")
    var id: Int
)
