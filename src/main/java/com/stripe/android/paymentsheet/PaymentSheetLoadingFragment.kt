/*
 * Inflates the payment sheet loading layout and lets the shared view model decide where the sheet
 * goes next. It watches the view model's payment methods, and each list it receives picks the next
 * screen, then it starts two requests from the host activity's intent.
 */
package com.stripe.android.paymentsheet

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.stripe.android.R

internal class PaymentSheetLoadingFragment : Fragment(R.layout.fragment_payment_sheet_loading) {
    /**
     * Scoped to the activity, so every holder scoped to the same activity gets this view model
     * instance, built from the activity's payment sheet dependencies.
     */
    private val activityViewModel by activityViewModels<PaymentSheetViewModel> {
        PaymentSheetViewModel.Factory { requireActivity().paymentSheetDependencies }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With the view as the owner, this observer lasts only as long as this view.
        activity?.let { activity ->
            activityViewModel.paymentMethods.observe(viewLifecycleOwner) { paymentMethods ->
                activityViewModel.transitionTo(
                    if (paymentMethods.isEmpty()) {
                        // With no saved methods there is nothing to choose, so the sheet goes to
                        // adding one.
                        PaymentSheetViewModel.TransitionTarget.AddPaymentMethodSheet
                    } else {
                        // One or more saved methods lead to the selection screen.
                        PaymentSheetViewModel.TransitionTarget.SelectSavedPaymentMethod
                    }
                )
            }

            // The observer above waits on this call, and the result of fetchPaymentIntent is not
            // observed in this fragment.
            activityViewModel.updatePaymentMethods(activity.intent)
            activityViewModel.fetchPaymentIntent(activity.intent)
        }
    }
}
