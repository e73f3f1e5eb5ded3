/*
 * Holds one top menu entry's action, description and title, with value-based equality.
 */
package com.garlador.mall.model.home.showcase

data class Top_menu_item(
    val action: String,
    val description: String,
    val title: String
)
