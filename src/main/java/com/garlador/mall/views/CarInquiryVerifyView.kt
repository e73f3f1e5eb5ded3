/*
 * Declares progress callbacks and two separate success callbacks, one for SendOTPResponse and one
 * for UsedCarInquiryResponse, while both paths share a single Throwable error callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.model.otp.SendOTPResponse

interface CarInquiryVerifyView {
    fun showProgress()
    fun hideProgress()

    fun successSendOTPResponse(data: SendOTPResponse)
    fun successCarInquiryResponse(data: UsedCarInquiryResponse)

    fun error(e: Throwable)
}
