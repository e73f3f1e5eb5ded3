/*
 * Holds a car type whose isFilter flag is a var, so it can change after the object is built.
 */
package com.garlador.mall.model.car_sale

data class CarTypeData(
    val id: String,
    val name: String,
    var isFilter: Boolean
)
