/*
 * Groups a list of NotificationData entries under one year_month string label.
 */
package com.garlador.mall.model.notification

data class NotificationMainData(
    val data: List<NotificationData>,
    val year_month: String
)
