/*
 * Read-only id and name pair, compared and hashed by value.
 */
package com.garlador.mall.model.car_sale

data class BodyData(
    val id: String,
    val name: String,
)
