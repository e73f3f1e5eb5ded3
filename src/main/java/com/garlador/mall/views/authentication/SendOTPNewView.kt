/*
 * Progress callbacks with SendOtp-specific names, a success callback for SendOTPResponse, and
 * errorSendOtp for failures.
 */
package com.garlador.mall.views.authentication

import com.garlador.mall.model.otp.SendOTPResponse

interface SendOTPNewView {

    fun showProgressSendOtp()
    fun hideProgressSendOtp()

    fun successSendOTPResponse(data: SendOTPResponse)

    fun errorSendOtp(e: Throwable)
}
