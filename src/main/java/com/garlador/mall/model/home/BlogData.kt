/*
 * Immutable record of one blog entry, carrying author and text fields, timestamps kept as strings,
 * a BlogImages list and a boolean feature flag.
 */
package com.garlador.mall.model.home

data class BlogData(
    val article_url: String,
    val author_avtar: String,
    val author_name: String,
    val description: String,
    val id: String,
    val images: List<BlogImages>,
    val subtitle: String,
    val title: String,
    val created_at: String,
    val created_time: String,
    val is_feature_blog: Boolean
)
