/*
 * Progress callbacks, a success callback taking SiginResponse, and a Throwable error callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.sign_in.SiginResponse

interface SocialLoginView {

    fun showProgress()

    fun hideProgress()

    fun success(data: SiginResponse)

    fun error(e: Throwable)
}
