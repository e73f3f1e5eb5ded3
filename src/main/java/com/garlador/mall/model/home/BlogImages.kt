/*
 * Describes one blog image; type falls back to 1 when a caller omits it.
 */
package com.garlador.mall.model.home

data class BlogImages(
    val id: String,
    val image: String,
    val type: Int = 1
)
