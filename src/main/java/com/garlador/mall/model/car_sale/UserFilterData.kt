/*
 * Mutable filter record: type, id, name, list_position and an Int min_value to max_value range.
 */
package com.garlador.mall.model.car_sale

data class UserFilterData(
    var type: Int,
    var id: String,
    var name: String,
    var list_position: Int,
    var min_value:Int,
    var max_value:Int,
)
