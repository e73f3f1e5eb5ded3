/*
 * Pairs a franchise's numeric id with its display name.
 */
package com.garlador.mall.model.store_detils

data class Franchise(
    val id: Int,
    val name: String
)
