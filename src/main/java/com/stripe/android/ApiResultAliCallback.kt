package com.stripe.android

/**
 * Reports a payment intent result, or the error that stopped it.
 */
internal interface ApiResultAliCallback<T : PaymentIntentResult> {
    fun onSuccess(result: T)
    fun onError(e: Exception)
}
