/*
 * Mutable data class of ten string fields; equality and hashing compare every field.
 */
package com.garlador.mall.model

data class CountryData(
    var code: String,
    var en: String,
    var fa: String,
    var fr: String,
    var icon: String,
    var ko: String,
    var pinyin: String,
    var shouzimu: String,
    var tr: String,
    var zh: String
)
