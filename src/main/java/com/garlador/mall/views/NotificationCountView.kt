/*
 * Progress callbacks, a Throwable error callback, and a successCount callback that carries a
 * NotificationCount.
 */
package com.garlador.mall.views

import com.garlador.mall.model.notification.NotificationCount

interface NotificationCountView {

    fun showProgress()

    fun hideProgress()

    fun error(e: Throwable)

    fun successCount(data: NotificationCount)
}
