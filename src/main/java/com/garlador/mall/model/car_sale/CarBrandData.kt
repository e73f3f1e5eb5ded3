/*
 * Holds one car brand's details alongside mutable filter, index and selection state.
 */
package com.garlador.mall.model.car_sale

data class CarBrandData(
    val brand_history: String,
    val brand_id: String,
    val brand_info: String,
    val brand_logo: String,
    val brand_name: String,
    val make_year: String,
    val temp_brand_id: Int,
    var isFilter: Boolean,
    var index: String,
    var isSelected: Boolean = false,
)
