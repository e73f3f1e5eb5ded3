/*
 * Wraps a single description String, the only field this type carries.
 */
package com.garlador.mall.model.car_sale

data class DisclaimerResponse(
    val description: String
)
