/*
 * Groups a list of appointment records under one year_month string.
 */
package com.garlador.mall.model.customer

data class AppointmentResponse(
    val year_month: String,
    val data: List<AppointmentData>
)
