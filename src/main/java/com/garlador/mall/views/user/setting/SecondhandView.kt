/*
 * Callbacks for secondhand terms, with suffixed names kept distinct from other interfaces on the
 * same class.
 */
package com.garlador.mall.views.user.setting

import com.garlador.mall.model.other.SecondhandTermsResponse

interface SecondhandView {
    fun showProgressSecondhand()
    fun hideProgressSecondhand()
    fun successSecondhand(data: SecondhandTermsResponse)
    fun errorSecondhand(e: Throwable)
}
