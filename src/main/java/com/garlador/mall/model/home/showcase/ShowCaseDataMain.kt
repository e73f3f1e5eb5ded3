/*
 * Pairs a non-null title with a description, and equality compares both values.
 */
package com.garlador.mall.model.home.showcase

data class ShowCaseDataMain(
    val title: String,
    val description: String
)
