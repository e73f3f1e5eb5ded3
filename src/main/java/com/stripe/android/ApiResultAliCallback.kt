package com.stripe.android

/**
 * The type parameter, bounded by PaymentIntentResult, hides any PaymentIntent class inside this
 * interface.
 */
internal interface ApiResultAliCallback<PaymentIntent : PaymentIntentResult> {
    fun onSuccess(result: PaymentIntent)
    fun onError(e: Exception)
}
