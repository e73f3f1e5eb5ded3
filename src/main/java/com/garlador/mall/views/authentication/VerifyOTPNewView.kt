/*
 * Progress and error callbacks with VerifyOTP-specific names, where the success callback receives
 * a plain String.
 */
package com.garlador.mall.views.authentication

interface VerifyOTPNewView {

    fun showProgressVerifyOTP()

    fun hideProgressVerifyOTP()

    fun successVerifyOTPResponse(data: String)

    fun errorVerifyOTP(e: Throwable)
}
