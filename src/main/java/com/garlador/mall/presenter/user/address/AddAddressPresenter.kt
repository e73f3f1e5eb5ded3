/*
 * Drives an address form. It loads states, then a state's cities, then that city's districts to
 * fill the pickers. It then saves the address either as a new record or as an update of the record
 * with the given id.
 */
package com.garlador.mall.presenter.user.address

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.address.AddAddressView
import java.math.BigInteger

/** Adding and updating both answer through successAddedAddress. */
class AddAddressPresenter(internal var context: Context, internal var view: AddAddressView) {

    /**
     * Takes no argument and starts the state, city and district chain.
     */
    fun getState() =
        API(context).getState(context).getObjectListObservable(StateData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successState)

    /**
     * Narrows by state only. getDistrict needs the same stateId again.
     */
    fun getCity(stateId: String) =
        API(context).getCity(context, stateId).getObjectListObservable(CityData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCity)

    /**
     * Needs both ids, e.g. the state and city already passed to getCity, not the city alone.
     */
    fun getDistrict(stateId: String, cityId: String) =
        API(context).getDistrict(context, stateId, cityId).getObjectListObservable(DistrictData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successDistrict)

    /**
     * mobile is a BigInteger and countryCode a separate Int. No record id is sent.
     */
    fun postAddAddress(address: String, countryCode: Int, mobile: BigInteger, cityId: String, districtId: String, postalCode: String, isDefault: Boolean) =
        API(context).postAddAddress(context, address, countryCode, mobile, cityId, districtId, postalCode, isDefault).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successAddedAddress)

    /**
     * Takes the same fields as postAddAddress plus id. postalCode and id are neighbouring String
     * parameters, so the compiler will not catch them swapped.
     */
    fun putUpdateAddress(address: String, countryCode: Int, mobile: BigInteger, cityId: String, districtId: String, postalCode: String, id: String, isDefault: Boolean) =
        API(context).putUpdateAddress(context, address, countryCode, mobile, cityId, districtId, postalCode, id, isDefault).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successAddedAddress)
}
