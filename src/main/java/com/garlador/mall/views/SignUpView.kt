/*
 * Progress callbacks plus a successResponse callback for SignUpResponse and a Throwable error
 * callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.sign_up.SignUpResponse

interface SignUpView {

    fun showProgress()

    fun hideProgress()

    fun successResponse(data: SignUpResponse)

    fun error(e: Throwable)
}
