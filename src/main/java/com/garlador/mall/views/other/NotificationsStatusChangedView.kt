/*
 * Callbacks for a notification status change; success carries no data, only the fact that it
 * succeeded.
 */
package com.garlador.mall.views.other

interface NotificationsStatusChangedView {
    fun showProgressNotificationsStatus()
    fun hideProgressNotificationsStatus()
    fun successNotificationsStatus()
    fun errorNotificationsStatus(e:Throwable)
}
