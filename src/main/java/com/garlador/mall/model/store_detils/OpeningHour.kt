/*
 * Holds a day name and its opening time text, plus a current_day flag.
 */
package com.garlador.mall.model.store_detils

data class OpeningHour(
    val current_day: Boolean,
    val day: String,
    val time: String
)
