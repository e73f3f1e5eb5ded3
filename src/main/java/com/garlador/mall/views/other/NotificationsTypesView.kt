/*
 * Callbacks for notification types, delivered as List<NotificationsTypeList>, with method names
 * distinct from NotificationsStatusChangedView's.
 */
package com.garlador.mall.views.other

import com.garlador.mall.model.other.NotificationsTypeList

interface NotificationsTypesView {
    fun showProgressNotifications()
    fun hideProgressNotifications()
    fun successNotifications(data: List<NotificationsTypeList>)
    fun errorNotifications(e:Throwable)
}
