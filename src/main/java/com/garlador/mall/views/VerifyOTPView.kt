/*
 * Progress and error callbacks plus successVerifyOTPResponse, which receives a SiginResponse.
 */
package com.garlador.mall.views

import com.garlador.mall.model.sign_in.SiginResponse

interface VerifyOTPView {

    fun showProgress()

    fun hideProgress()

    fun successVerifyOTPResponse(data: SiginResponse)

    fun error(e: Throwable)
}
