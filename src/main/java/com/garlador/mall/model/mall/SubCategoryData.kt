/*
 * Category record shaped like RootCategoryData that also carries thumbnail and link URLs as
 * strings.
 */
package com.garlador.mall.model.mall

data class SubCategoryData(

    val id: String,
    val name: String,
    val sort_order: Int,
    val status: String,
    val thumb_url: String,
    val url: String
)
