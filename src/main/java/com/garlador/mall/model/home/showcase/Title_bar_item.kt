/*
 * Holds one title bar entry's action, description and title as non-null strings.
 */
package com.garlador.mall.model.home.showcase

data class Title_bar_item(
    val action: String,
    val description: String,
    val title: String
)
