/*
 * Cart list callbacks delivering List<DataCartList> on success and a Throwable on failure.
 */
package com.garlador.mall.views.stripecartlist

import unnamed.DataCartList

interface CartListView {
    fun showProgressCartList()
    fun hideProgressCartList()
    fun successCartList(data: List<DataCartList>)
    fun errorCartList(e: Throwable)
}
