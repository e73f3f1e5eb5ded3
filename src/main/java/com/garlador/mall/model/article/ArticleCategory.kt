/*
 * Article category record in which only isSelected is mutable, and it defaults to false.
 */
package com.garlador.mall.model.article

data class ArticleCategory(
    val id: String,
    val name: String,
    val sort_order: Int,
    val status: String,
    val thumb_url: String,
    val url: String,
    var isSelected: Boolean = false
)
