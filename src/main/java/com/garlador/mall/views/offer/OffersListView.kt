/*
 * Callbacks for an offer list, delivered as List<OfferList>, with suffixed progress and error
 * methods.
 */
package com.garlador.mall.views.offer

import com.garlador.mall.model.offer.OfferList

interface OffersListView {
    fun showProgressOfferList()
    fun hideProgressOfferList()
    fun successOfferList(data: List<OfferList>)
    fun errorOfferList(e: Throwable)
}
