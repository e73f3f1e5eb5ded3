/*
 * Declares callbacks to show and hide progress, receive an AppVersionData result, or receive a
 * Throwable on failure.
 */
package com.garlador.mall.views

import com.garlador.mall.model.app_version.AppVersionData

interface AppVersionView {
    fun showProgress()
    fun hideProgress()
    fun success(data: AppVersionData)
    fun error(e: Throwable)
}
