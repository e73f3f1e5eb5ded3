/*
 * Progress callbacks with SignUp-specific names, a success callback for SignUpResponse, and
 * errorSignUp for failures.
 */
package com.garlador.mall.views.authentication

import com.garlador.mall.model.sign_up.SignUpResponse

interface SignUpNewView {

    fun showProgressSignUp()

    fun hideProgressSignUp()

    fun successResponseSignUp(data: SignUpResponse)

    fun errorSignUp(e: Throwable)
}
