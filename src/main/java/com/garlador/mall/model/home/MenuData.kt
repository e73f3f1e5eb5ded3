/*
 * Describes one menu entry with name, thumbnail, url and action strings plus an integer
 * sort_order.
 */
package com.garlador.mall.model.home

data class MenuData(
    val id: String,
    val name: String,
    val sort_order: Int,
    val thumb_url: String,
    val url: String,
    val action: String
)
