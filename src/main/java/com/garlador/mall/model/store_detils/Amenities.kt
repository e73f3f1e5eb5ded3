/*
 * Describes one amenity, with its category and its full and thumbnail image paths.
 */
package com.garlador.mall.model.store_detils

data class Amenities(
    val amenities_id: String,
    val amenities_name: String,
    val category_id: String,
    val category_name: String,
    val image_path: String,
    val thumb_image_path: String
)
