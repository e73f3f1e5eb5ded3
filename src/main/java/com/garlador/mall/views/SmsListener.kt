/*
 * Declares one callback, messageReceived, that hands over the message text as a String.
 */
package com.garlador.mall.views

interface SmsListener {
    fun messageReceived(messageText: String)
}
