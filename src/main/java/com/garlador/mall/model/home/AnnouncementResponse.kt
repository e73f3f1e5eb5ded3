/*
 * Holds an announcement's text as a single immutable string property.
 */
package com.garlador.mall.model.home

data class AnnouncementResponse(
    val content: String
)
