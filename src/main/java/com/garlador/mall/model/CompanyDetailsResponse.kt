/*
 * Holds a company's contact details, with separate lists of contact and WhatsApp numbers.
 */
package com.garlador.mall.model

data class CompanyDetailsResponse(
    val id: String,
    val address: String,
    val company_name: String,
    val contact_no: String,
    val customer_support_1: String,
    val customer_support_2: String,
    val email: String,
    val contact: List<String>,
    val whatsapp: List<String>
)
