/*
 * Store record with coordinates, contact and image paths; only isSelect is mutable.
 */
package com.garlador.mall.model

data class StoreListResponse(
    val address: String,
    val branch_id: Int,
    val contry_code: Int,
    val current_time: String,
    val latitude: Double,
    val longitude: Double,
    val mobile_no: String,
    val name: String,
    val store_status: String,
    val distance: Double,
    val image_path: String,
    val thumb_image_path: String,
    val store_type: Int,
    var isSelect: Boolean

)
