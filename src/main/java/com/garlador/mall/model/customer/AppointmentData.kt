/*
 * Describes one appointment: it links a branch, a customer and a vehicle by numeric id and carries
 * their display names, status and color code.
 */
package com.garlador.mall.model.customer

/**
 * Every field is read-only, and the date and time values are kept as plain strings.
 */
data class AppointmentData(
    val app_datetime: String,
    val appointmentno: String,
    val created_at: String,
    val created_by: String,
    val id: Int,
    val lnkbranchid: Int,
    val lnkcustomerid: Int,
    val lnkvehicleid: Int,
    val remark: String,
    val branch_name: String,
    val customer_name: String,
    val vehicle_no: String,
    val status: Int,
    val color_code: String,
    val appointment_status: String
)
