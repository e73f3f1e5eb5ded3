/*
 * Callbacks for loading city and district lists, with shared progress and error handling.
 */
package com.garlador.mall.views.user.carpos.sale.color

import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData

interface WizardPage3View {
    fun showProgress()
    fun hideProgress()
    fun successCity(data: List<CityData>)
    fun successDistrict(data: List<DistrictData>)
    fun error(e: Throwable)
}
