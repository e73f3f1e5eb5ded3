/*
 * Loads the saved address list, marks one address as default and deletes one, each by its id.
 */
package com.garlador.mall.presenter.user.address

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.address.AddressView

/**
 * After a set-default or delete the list is not fetched again here; getAddressList has to be
 * called to show the change.
 */
class AddressPresenter(internal var context: Context, internal var view: AddressView) {

    fun getAddressList() =
        API(context).getAddressList(context).getObjectListObservable(AddressData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successAddressList)

    fun setDefaultAddress(id: String) =
        API(context).setDefaultAddress(context, id).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successSetDefaultAddress)

    fun deleteAddress(id: String) =
        API(context).deleteAddress(context, id).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successDeleteAddress)
}
