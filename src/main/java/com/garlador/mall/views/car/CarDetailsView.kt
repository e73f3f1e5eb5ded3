/*
 * Callbacks a car sale details screen implements: four success methods, each taking a different
 * result type, share one show/hide progress pair and one error method.
 */
package com.garlador.mall.views.car

import com.garlador.mall.model.CompanyDetailsResponse
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse

interface CarDetailsView {
    fun showProgress()
    fun hideProgress()

    fun successCarSaleDetails(data: CarDetailsResponse)
    fun successTopic(data: String)
    fun successCarInquiryResponse(data: UsedCarInquiryResponse)
    fun successCompanyDetailsResponse(data: CompanyDetailsResponse)
    fun error(e: Throwable)
}
