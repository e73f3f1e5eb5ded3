/*
 * Callbacks for a password update whose result arrives as a string.
 */
package com.garlador.mall.views.user.changedpassword

interface ChangePasswordView {
    fun showProgress()
    fun hideProgress()
    fun successUpdatePassword(data: String)
    fun error(e: Throwable)
}
