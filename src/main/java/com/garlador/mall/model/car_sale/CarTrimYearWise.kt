/*
 * Groups a list of CarTrimYearWiseData under one year, kept as an Int.
 */
package com.garlador.mall.model.car_sale

data class CarTrimYearWise(
    val data: List<CarTrimYearWiseData>,
    val year: Int
)
