/*
 * Holds an area name and its id, plus an isFilter flag that can change, laid out like CityData.
 */
package com.garlador.mall.model.car_sale

data class DistrictData(
    val id: String,
    val area_name: String,
    var isFilter: Boolean
)
