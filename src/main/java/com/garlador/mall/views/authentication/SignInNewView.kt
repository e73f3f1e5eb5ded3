/*
 * Declares progress and error callbacks with Sign-specific names and two successSign overloads,
 * one for SiginResponse and one for SocialLoginResponse. The overload that runs is selected at
 * compile time from the argument's static type.
 */
package com.garlador.mall.views.authentication

import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse

interface SignInNewView {

    fun showProgressSign()

    fun hideProgressSign()

    fun successSign(data: SiginResponse)

    fun successSign(data: SocialLoginResponse)

    fun errorSign(e: Throwable)
}
