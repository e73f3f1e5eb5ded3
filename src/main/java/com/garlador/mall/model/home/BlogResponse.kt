/*
 * Pairs a list of BlogData entries with a separately supplied recordsTotal count.
 */
package com.garlador.mall.model.home

data class BlogResponse(
    val data: List<BlogData>,
    val recordsTotal: Int
)
