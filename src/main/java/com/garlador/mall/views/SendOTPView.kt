/*
 * Progress callbacks plus a success callback for SendOTPResponse and a Throwable error callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.otp.SendOTPResponse

interface SendOTPView {

    fun showProgress()

    fun hideProgress()

    fun successSendOTPResponse(data: SendOTPResponse)

    fun error(e: Throwable)
}
