/*
 * Holds one trim with its id, model name and year as a String.
 */
package com.garlador.mall.model.car_sale

data class CarTrimData(
    val car_trim: String,
    val id: String,
    val model_name: String,
    val year: String
)
