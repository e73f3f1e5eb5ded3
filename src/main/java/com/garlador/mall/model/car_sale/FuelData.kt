/*
 * Pairs a fuel name with its id; both are read-only Strings.
 */
package com.garlador.mall.model.car_sale

data class FuelData(
    val id: String,
    val name: String
)
