/*
 * Immutable value carrying one string: the reference ID of an inquiry.
 */
package com.garlador.mall.model.car_sale

data class UsedCarInquiryResponse(
    val referenceID: String
)
