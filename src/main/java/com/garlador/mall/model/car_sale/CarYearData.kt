/*
 * Wraps one year kept as a String, unlike the Int year in CarTrimYearWiseData.
 */
package com.garlador.mall.model.car_sale

data class CarYearData(
    val year: String
)
