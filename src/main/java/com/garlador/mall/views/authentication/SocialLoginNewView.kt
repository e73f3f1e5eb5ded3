/*
 * Progress callbacks with SocialLogin-specific names, a success callback that receives
 * SignUpResponse, and a Throwable error callback.
 */
package com.garlador.mall.views.authentication

import com.garlador.mall.model.sign_up.SignUpResponse

interface SocialLoginNewView {

    fun showProgressSocialLogin()

    fun hideProgressSocialLogin()

    fun successSocialLogin(data: SignUpResponse)

    fun errorSocialLogin(e: Throwable)
}
