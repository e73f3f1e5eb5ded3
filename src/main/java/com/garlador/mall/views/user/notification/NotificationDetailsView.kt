/*
 * Callbacks for loading notification details, delivered as a plain string.
 */
package com.garlador.mall.views.user.notification

interface NotificationDetailsView {
    fun showProgress()
    fun hideProgress()
    fun successNotificationDetails(data: String)
    fun error(e: Throwable)
}
