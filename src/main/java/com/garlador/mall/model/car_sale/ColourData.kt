/*
 * Pairs a colour label with its id; both are read-only Strings.
 */
package com.garlador.mall.model.car_sale

data class ColourData(
    val car_colour: String,
    val id: String
)
