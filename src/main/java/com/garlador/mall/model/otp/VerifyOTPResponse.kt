/*
 * Holds a single token string; equals and hashCode depend on it alone.
 */
package com.garlador.mall.model.otp

data class VerifyOTPResponse(
        val token: String
)
