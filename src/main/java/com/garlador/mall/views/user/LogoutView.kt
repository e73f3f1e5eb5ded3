/*
 * Logout callbacks: success reports a plain String, failure a Throwable.
 */
package com.garlador.mall.views.user

interface LogoutView {
    fun showProgressLogout()
    fun hideProgressLogout()
    fun successLogout(data: String)
    fun errorLogout(e:Throwable)
}
