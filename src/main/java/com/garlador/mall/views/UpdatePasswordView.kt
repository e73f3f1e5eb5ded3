/*
 * Progress callbacks, a success callback taking UpdatePasswordResponse, and a Throwable error
 * callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.update_password.UpdatePasswordResponse

interface UpdatePasswordView {

    fun showProgress()
    fun hideProgress()

    fun successUpdatePassword(data: UpdatePasswordResponse)

    fun error(e: Throwable)
}
