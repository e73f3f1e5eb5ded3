/*
 * Top-level category record; sort_order is an Int, while id and status stay strings.
 */
package com.garlador.mall.model.mall

data class RootCategoryData(

    val id: String,
    val name: String,
    val sort_order: Int,
    val status: String
)
