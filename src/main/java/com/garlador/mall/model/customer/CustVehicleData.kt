/*
 * Holds one customer vehicle record, with dates and registration marks kept as plain strings and
 * only id numeric.
 */
package com.garlador.mall.model.customer

/**
 * Equality, hashing and copy come from all sixteen constructor properties; only year is var, so it
 * can change after construction.
 */
data class CustVehicleData(
    val chassis_no: String,
    val color: String,
    val date_of_issue: String,
    val date_of_registration: String,
    val expiry_date: String,
    val id: Int,
    val make: String,
    val model: String,
    val registration_mark1: String,
    val registration_mark2: String,
    val registration_mark3: String,
    val updated_at: String,
    val updated_by: String,
    val vehicle_class: String,
    val vehicle_image: String,
    var year: String

)
