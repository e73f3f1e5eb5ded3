/*
 * Address list callbacks: setting the default and deleting both answer with a String, and one
 * error method covers all three.
 */
package com.garlador.mall.views.user.address

import com.garlador.mall.model.customer.AddressData

interface AddressView {
    fun showProgress()
    fun hideProgress()

    fun successAddressList(data: List<AddressData>)

    fun successSetDefaultAddress(data: String)
    fun successDeleteAddress(data: String)
    fun error(e: Throwable)
}
