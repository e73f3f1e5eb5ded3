/*
 * Callbacks for loading one TermsFAQPolicyResponse, with progress and error signals.
 */
package com.garlador.mall.views.user.setting

import com.garlador.mall.model.app_settings.TermsFAQPolicyResponse

interface TermsFAQPolicyView {
    fun showProgress()
    fun hideProgress()
    fun success(data: TermsFAQPolicyResponse)
    fun error(e: Throwable)
}
