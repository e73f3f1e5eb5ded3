/*
 * Holds one car sale listing: its ad text and id, brand, model, trim, location, condition grade,
 * mileage, owners, price, year, sold and active flags, and its images as a list of
 * CarDetailsImageData.
 */
package com.garlador.mall.model.car_sale

/**
 * Every field is read-only and non-null, so an edited listing has to be made with copy().
 */
data class CarListData(
    val ad_desc: String,
    val ad_id: String,
    val ad_title: String,
    val brand_logo: String,
    val brand_name: String,
    val car_category: String,
    val car_trim: String,
    val car_no: String,
    val city: String,
    val area: String,
    val state: String,
    val condition_grade: Int,
    val created_at: String,
    val img: List<CarDetailsImageData>,
    val is_ad_active: Boolean,
    val is_sold: Boolean,
    val kms_driven: Int,
    val model_engine_fuel_type: String,
    val model_name: String,
    val model_transmission_type: String,
    val no_of_owner: Int,
    val power_stearing: Boolean,
    val power_window: Boolean,
    val sell_price: Int,
    val year: Int
)
