/*
 * Describes one image entry by id, file name, type code and cover flag.
 */
package com.garlador.mall.model.car_sale

data class CarDetailsImageData(
    val id: String,
    val imagename: String,
    val img_type: Int,
    val is_cover_img: Boolean,
)
