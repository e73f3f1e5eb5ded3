/*
 * Gson-mapped language entry; each property reads the JSON key given in its SerializedName,
 * including the selection flag.
 */
package com.garlador.mall.model.language

import com.google.gson.annotations.SerializedName

data class LanguageModel(


    @SerializedName("id")
    var id : Int,

    @SerializedName("is_selected")
    var is_selected:Boolean,

    @SerializedName("language_key")
    var language_key:String,

    @SerializedName("title")
    var title: String
)
