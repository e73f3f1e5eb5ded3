/*
 * Feeds the brand and model pickers: the brand list first, then the models of a chosen brand by
 * its id. Each list goes to its own success callback.
 */
package com.garlador.mall.presenter.user.carpos.sale.brand

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.carpos.sale.brand.CarBrandView

class CarBrandPresenter(internal var context: Context, internal var view: CarBrandView) {

    /**
     * Takes no filter, so every call asks for the whole brand list.
     */
    fun getCarBrandList() =
        API(context).getCarBrandList(context).getObjectListObservable(CarBrandData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCarBrand)

    /** All of the brand's models, whatever the year. */
    fun getCarModelList(brandId: String) =
        API(context).getCarModelList(context, brandId).getObjectListObservable(CarModelData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCarModel)
}
