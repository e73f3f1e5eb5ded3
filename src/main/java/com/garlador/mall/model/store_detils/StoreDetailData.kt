/*
 * Immutable value holder for one store branch's details (location, contact number, images, current
 * day and time strings, opening hours, franchises and amenities), with every property required at
 * construction.
 */
package com.garlador.mall.model.store_detils

/**
 * Property names are snake_case and carry no serialization annotations, so any name-based JSON
 * mapping must use these exact keys.
 */
data class StoreDetailData(
    val address: String,
    val branch_code: String,
    val branch_id: Int,
    val city: String,
    val country_code: Int,
    val current_day: String,
    val current_time: String,
    val description: String,
    val franchise: List<Franchise>,
    val franchiseid: String,
    val image_path: String,
    val latitude: Double,
    val longitude: Double,
    val mobile_no: Long,
    val name: String,
    val opening_hours: List<OpeningHour>,
    val thumb_image_path: String,
    val amenities: List<Amenities>
)
