/*
 * Pairs a trim label and its id with a model year stored as an Int.
 */
package com.garlador.mall.model.car_sale

data class CarTrimYearWiseData(
    val car_trim: String,
    val id: String,
    val year: Int
)
