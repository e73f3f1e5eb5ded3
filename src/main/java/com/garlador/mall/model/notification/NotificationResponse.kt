/*
 * Top of the notification payload, holding NotificationMainData groups plus a type string and an
 * integer count.
 */
package com.garlador.mall.model.notification

data class NotificationResponse(

    val main_data: List<NotificationMainData>,
    val type: String,
    val count : Int
)
