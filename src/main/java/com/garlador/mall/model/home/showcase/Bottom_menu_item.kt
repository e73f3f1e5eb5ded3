/*
 * Immutable holder for one bottom menu entry's action, description and title, all non-null
 * strings.
 */
package com.garlador.mall.model.home.showcase

data class Bottom_menu_item(
    val action: String,
    val description: String,
    val title: String
)
