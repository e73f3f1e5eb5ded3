/*
 * Immutable record of a payment: a numeric amount plus time, card data, order and transaction
 * strings.
 */
package com.garlador.mall.model.payment

data class PaymentHistoryData(
    val amount: Double,
    val datetime: String,
    val card_data: String,
    val mchntorderno: String,
    val orderno: String,
    val type: String,
    val transaction_no: String,
)
