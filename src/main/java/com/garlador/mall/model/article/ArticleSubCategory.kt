/*
 * Has the same fields as ArticleCategory but is a separate type, and isSelected starts false.
 */
package com.garlador.mall.model.article

data class ArticleSubCategory(
    val id: String,
    val name: String,
    val sort_order: Int,
    val status: String,
    val thumb_url: String,
    val url: String,
    var isSelected: Boolean = false
)
