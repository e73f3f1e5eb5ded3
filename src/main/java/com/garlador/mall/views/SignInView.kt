/*
 * Declares progress and error callbacks plus two overloads of success, one taking SiginResponse
 * and one taking SocialLoginResponse. The overload that runs is chosen at compile time from the
 * argument's type.
 */
package com.garlador.mall.views

import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse

interface SignInView {

    fun showProgress()

    fun hideProgress()

    fun success(data: SiginResponse)

    fun success(data: SocialLoginResponse)

    fun error(e: Throwable)
}
