/*
 * Holds one banner's location, page, site, type and URL as read-only values compared by content.
 */
package com.garlador.mall.model.banner

data class BannerData(
    val location: Int,
    val page: String,
    val site: Int,
    val type: Int,
    val url: String
)
