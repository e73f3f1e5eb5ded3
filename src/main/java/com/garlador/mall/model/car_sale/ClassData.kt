/*
 * Pairs a car class label with its id; both are read-only Strings.
 */
package com.garlador.mall.model.car_sale

data class ClassData(
    val id: String,
    val car_class: String
)
