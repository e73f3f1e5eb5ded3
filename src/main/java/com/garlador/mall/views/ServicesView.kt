/*
 * Progress callbacks, a success callback for a list of ServicesResponse, and
 * errorServicesThrowable for failures.
 */
package com.garlador.mall.views

import com.garlador.mall.model.services.ServicesResponse

interface ServicesView {
    fun showProgress()
    fun hideProgress()

    fun successServiceResponse(data: List<ServicesResponse>)

    fun errorServicesThrowable(e: Throwable)

}
