/*
 * Holds one ad's title, id, image, price, status and colour code, all Strings, so sell_price is
 * not numeric.
 */
package com.garlador.mall.model.car_sale

data class PostAdsData(
    val ad_title: String,
    val id: String,
    val img: String,
    val sell_price: String,
    val status: String,
    val color_code: String
)
