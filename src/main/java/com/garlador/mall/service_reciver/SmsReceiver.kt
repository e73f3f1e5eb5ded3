/*
 * Keeps at most one listener in a static slot and hands it the body of each message part in every
 * SMS-received broadcast.
 */
package com.garlador.mall.service_reciver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.garlador.mall.views.SmsListener

/**
 * Hands the text of each incoming SMS to the listener the OTP screens bind.
 */
class SmsReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Lives in the companion and outlives every receiver instance. A message arriving while
         * nothing is bound is dropped.
         */
        private var listener: SmsListener? = null

        fun bindListener(listener: SmsListener) {
            this.listener = listener
        }

        fun unbindListener(listener: SmsListener) {
            // Clears only for the same instance, so a late unbind from an old screen keeps a newer
            // screen's binding.
            if (this.listener === listener) this.listener = null
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        // A long SMS arrives in parts, so the listener may hear once per part.
        Telephony.Sms.Intents.getMessagesFromIntent(intent).forEach {
            listener?.messageReceived(it.messageBody)
        }
    }
}
