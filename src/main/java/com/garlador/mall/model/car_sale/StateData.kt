/*
 * Immutable pairing of a state id string with its province_name.
 */
package com.garlador.mall.model.car_sale

data class StateData(
    val id: String,
    val province_name: String
)
