package com.stripe.android.paymentsheet

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.stripe.android.ApiResultCallback
import com.stripe.android.CustomerSession
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.StripeError
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod

/**
 * The payment sheet's shared view model: the customer's saved payment methods, the payment intent
 * to pay and the sheet to show next, all read from the host activity's Intent.
 */
internal class PaymentSheetViewModel(private val dependencies: PaymentSheetDependencies) : ViewModel() {
    val paymentMethods = MutableLiveData<List<PaymentMethod>>()
    val paymentIntent = MutableLiveData<Result<PaymentIntent>>()
    val transition = MutableLiveData<TransitionTarget>()

    fun transitionTo(target: TransitionTarget) {
        transition.value = target
    }

    /**
     * Methods passed under EXTRA_PAYMENT_METHODS, else the customer's saved cards; none without a
     * customer session or on error.
     */
    fun updatePaymentMethods(intent: Intent) {
        val passed = intent.getParcelableArrayListExtra<PaymentMethod>(EXTRA_PAYMENT_METHODS)
        val customerSession = dependencies.customerSession
        if (passed != null || customerSession == null) {
            paymentMethods.value = passed ?: emptyList()
            return
        }
        customerSession.getPaymentMethods(PaymentMethod.Type.Card, object : CustomerSession.PaymentMethodsRetrievalListener {
            override fun onPaymentMethodsRetrieved(paymentMethods: List<PaymentMethod>) {
                this@PaymentSheetViewModel.paymentMethods.postValue(paymentMethods)
            }

            override fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?) {
                paymentMethods.postValue(emptyList())
            }
        })
    }

    /**
     * Retrieves the payment intent whose client secret the Intent carries under EXTRA_CLIENT_SECRET.
     */
    fun fetchPaymentIntent(intent: Intent) {
        val clientSecret = intent.getStringExtra(EXTRA_CLIENT_SECRET) ?: return
        dependencies.stripe.retrievePaymentIntent(clientSecret, callback = object : ApiResultCallback<PaymentIntent> {
            override fun onSuccess(result: PaymentIntent) {
                paymentIntent.postValue(Result.success(result))
            }

            override fun onError(e: Exception) {
                paymentIntent.postValue(Result.failure(e))
            }
        })
    }

    enum class TransitionTarget { AddPaymentMethodSheet, SelectSavedPaymentMethod }

    class Factory(private val dependencies: () -> PaymentSheetDependencies) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = PaymentSheetViewModel(dependencies()) as T
    }

    companion object {
        const val EXTRA_PAYMENT_METHODS = "PAYMENT_METHODS"
        const val EXTRA_CLIENT_SECRET = "PAYMENT_INTENT_CLIENT_SECRET"
    }
}

/**
 * The Stripe client on the key PaymentConfiguration holds, and the customer session if one was initialised.
 */
internal class PaymentSheetDependencies(val stripe: Stripe, val customerSession: CustomerSession?)

internal val Activity.paymentSheetDependencies: PaymentSheetDependencies
    get() = PaymentSheetDependencies(
        Stripe(applicationContext, PaymentConfiguration.getInstance(this).publishableKey),
        runCatching { CustomerSession.getInstance() }.getOrNull()
    )
