/*
 * Progress, success and error callbacks for a ProfilePickResponse, all with GetProfile-specific
 * names. Those names keep them from clashing with other views' methods when one class implements
 * several views.
 */
package com.garlador.mall.views.authentication

import unnamed.ProfilePickResponse

interface GetProfilePickView {

    fun showProgressGetProfile()
    fun hideProgressGetProfile()

    fun successGetProfile(data: ProfilePickResponse)

    fun errorGetProfile(e: Throwable)
}
