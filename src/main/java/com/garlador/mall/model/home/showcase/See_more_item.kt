/*
 * Immutable holder for one see-more entry: action, description and title, none of them nullable.
 */
package com.garlador.mall.model.home.showcase

data class See_more_item(
    val action: String,
    val description: String,
    val title: String
)
