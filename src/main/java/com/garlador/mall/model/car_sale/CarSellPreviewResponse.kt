/*
 * Carries only an ad_id string, so equality depends on it alone.
 */
package com.garlador.mall.model.car_sale

data class CarSellPreviewResponse(
    val ad_id: String
)
