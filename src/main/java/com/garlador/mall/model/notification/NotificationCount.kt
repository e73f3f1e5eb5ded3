/*
 * Wraps one integer, notification_count, as a single-field payload.
 */
package com.garlador.mall.model.notification

data class NotificationCount(

    val notification_count: Int
)
