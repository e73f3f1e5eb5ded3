/*
 * Callbacks for loading state, one car's sale details, the list of sale posts, and failures.
 */
package com.garlador.mall.views.user.carpos

import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.PostAdsData

interface SaleCarListView {
    fun showProgress()
    fun hideProgress()
    fun successCarSaleDetails(data: CarDetailsResponse)
    fun successCarSalePost(data: List<PostAdsData>)
    fun error(e: Throwable)
}
