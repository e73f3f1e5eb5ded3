/*
 * Sends the code the user typed, with the country code and mobile it went to, and hands the
 * server's raw text reply to the OTP view.
 */
package com.garlador.mall.presenter.authentication

import android.content.Context
import com.apiclient.API
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.authentication.VerifyOTPNewView
import java.math.BigInteger

/** Checks the code sent to this mobile by postSendOTP. */
class VerifyOTPNewPresenter(internal var context: Context, internal var view: VerifyOTPNewView) {

    /**
     * Returns Unit, so the caller gets no result here; the outcome reaches the view only through
     * the four callbacks.
     */
    fun postVerifyOTP(otp: Long, countryCode: Int, mobile: BigInteger) =
        API(context).postVerifyOTPNew(context, otp, countryCode, mobile).stringObservable
            .observe(view::showProgressVerifyOTP, view::hideProgressVerifyOTP, view::errorVerifyOTP, view::successVerifyOTPResponse)
}
