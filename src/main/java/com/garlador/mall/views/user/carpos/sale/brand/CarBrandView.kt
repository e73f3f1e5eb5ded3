/*
 * Callbacks for loading car brands and car models, sharing one progress pair and one error
 * callback.
 */
package com.garlador.mall.views.user.carpos.sale.brand

import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData

interface CarBrandView {
    fun showProgress()
    fun hideProgress()
    fun successCarBrand(data: List<CarBrandData>)
    fun successCarModel(data: List<CarModelData>)
    fun error(e: Throwable)
}
