/*
 * Holds a city name and its id, plus an isFilter flag that can change after construction.
 */
package com.garlador.mall.model.car_sale

data class CityData(
    val id: String,
    val city_name: String,
    var isFilter: Boolean
)
