/*
 * Bundles the body, class, colour and fuel lists into one value whose properties cannot be
 * reassigned.
 */
package com.garlador.mall.model.car_sale

data class CommonResponse(
    val body_data: List<BodyData>,
    val class_data: List<ClassData>,
    val colour_data: List<ColourData>,
    val fuel_data: List<FuelData>
)
