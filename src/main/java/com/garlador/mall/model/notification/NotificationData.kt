/*
 * One notification entry; id is an Int, while both date fields stay unparsed strings.
 */
package com.garlador.mall.model.notification

data class NotificationData(

    val c_app_date: String,
    val created_at: String,
    val id: Int,
    val notification_msg: String,
    val notification_stuff: String,
    val title: String
)
