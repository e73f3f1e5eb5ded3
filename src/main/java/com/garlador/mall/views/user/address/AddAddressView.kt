/*
 * Add-address callbacks: the save result arrives as a String, and state, city and district data
 * arrive as typed lists.
 */
package com.garlador.mall.views.user.address

import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData

interface AddAddressView {
    fun showProgress()
    fun hideProgress()
    fun successAddedAddress(data: String)
    fun successState(data: List<StateData>)
    fun successCity(data: List<CityData>)
    fun successDistrict(data: List<DistrictData>)
    /**
     * A single error method covers failures for all four kinds of result.
     */
    fun error(e: Throwable)
}
