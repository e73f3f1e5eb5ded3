/*
 * Loads a state's cities and then a city's districts. No state list is loaded here, so stateId has
 * to come from the caller.
 */
package com.garlador.mall.presenter.user.carpos.sale.city

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.carpos.sale.color.WizardPage3View

class WizardPage3Presenter(internal var context: Context, internal var view: WizardPage3View) {

    fun getCity(stateId: String) =
        API(context).getCity(context, stateId).getObjectListObservable(CityData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCity)

    /**
     * Needs stateId again along with cityId, the same pair AddAddressPresenter.getDistrict takes.
     */
    fun getDistrict(stateId: String, cityId: String) =
        API(context).getDistrict(context, stateId, cityId).getObjectListObservable(DistrictData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successDistrict)
}
