package com.garlador.mall.utils

import com.stripe.android.view.PaymentMethodsActivityStarter

/**
 * Opens Stripe's saved payment methods list for a result; tag names the asking screen.
 */
internal fun PaymentMethodsActivityStarter.startPaymentMethodList(
    args: PaymentMethodsActivityStarter.Args,
    @Suppress("UNUSED_PARAMETER") tag: String
) = startForResult(args)
