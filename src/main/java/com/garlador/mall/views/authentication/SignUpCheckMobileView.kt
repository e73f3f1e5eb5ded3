/*
 * Progress callbacks with CheckMobileNo-specific names, a success callback that receives
 * SendOTPResponse, and a Throwable error callback.
 */
package com.garlador.mall.views.authentication

import com.garlador.mall.model.otp.SendOTPResponse

interface SignUpCheckMobileView {

    fun showProgressCheckMobileNo()
    fun hideProgressCheckMobileNo()

    fun successCheckMobileNo(data: SendOTPResponse)

    fun errorCheckMobileNo(e : Throwable)

}
