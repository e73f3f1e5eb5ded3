/*
 * Callbacks for a car-sale form. Each lookup list (brands, years, models, trims, types, states,
 * cities, districts) has its own success method, so an implementer can tell which request
 * answered, while one shared error method serves them all.
 */
package com.garlador.mall.views.user.carpos.sale

import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.CarSellPreviewResponse
import com.garlador.mall.model.car_sale.CarTrimData
import com.garlador.mall.model.car_sale.CarTypeData
import com.garlador.mall.model.car_sale.CarYearData
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData

interface SaleCarView {
    fun showProgress()
    fun hideProgress()
    fun successCarBrand(data: List<CarBrandData>)
    fun successCarYear(data: List<CarYearData>)
    fun successCarModel(data: List<CarModelData>)
    fun successCarTrim(data: List<CarTrimData>)
    fun successCarType(data: List<CarTypeData>)
    fun successState(data: List<StateData>)
    fun successCity(data: List<CityData>)
    fun successDistrict(data: List<DistrictData>)
    fun successCarSalePreview(data: CarSellPreviewResponse)
    /**
     * The update result arrives as a plain string, unlike the preview's typed response.
     */
    fun successCarSalePostUpdate(data: String)
    fun error(e: Throwable)
}
