/*
 * Holds two non-null strings, key and pk, that can be reassigned.
 */
package com.garlador.mall.model.payment

data class PaymentIntentResponse (
    var key: String,
    var pk: String
)
