/*
 * Holds a notification topic with its id and a status flag that can be toggled in place.
 */
package com.garlador.mall.model.other

data class NotificationsTypeList(
    val id: Int,
    var status: Boolean,
    val topic: String
)
