/*
 * Holds one inquiry on a listing; every field is a non-null String, including price, year and
 * kms_driven.
 */
package com.garlador.mall.model.customer

data class InquiryData(
    val advertise_id: String,
    val car_no: String,
    val img: String,
    val inquiry_id: String,
    val price: String,
    val sell_id: String,
    val title: String,
    val kms_driven: String,
    val year: String
)
