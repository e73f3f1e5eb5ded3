/*
 * Pairs a model id and name with a mutable isFilter flag.
 */
package com.garlador.mall.model.car_sale

data class CarModelData(
    val id:String,
    val model_name: String,
    var isFilter:Boolean
)
