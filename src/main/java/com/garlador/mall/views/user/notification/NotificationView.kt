/*
 * Callbacks for loading the notification list, with loading and error signals.
 */
package com.garlador.mall.views.user.notification

import com.garlador.mall.model.notification.NotificationResponse

interface NotificationView {
    fun showProgress()
    fun hideProgress()
    fun successNotification(data: List<NotificationResponse>)
    fun error(e: Throwable)
}
