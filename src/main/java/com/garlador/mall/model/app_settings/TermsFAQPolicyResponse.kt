/*
 * Wraps a single description string, the only field this response model carries.
 */
package com.garlador.mall.model.app_settings

data class TermsFAQPolicyResponse(
    val description: String
)
