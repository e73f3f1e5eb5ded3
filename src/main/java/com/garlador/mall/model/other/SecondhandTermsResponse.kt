/*
 * Wraps one description string; data-class equality compares only that string.
 */
package com.garlador.mall.model.other

data class SecondhandTermsResponse(
        val description: String
)
