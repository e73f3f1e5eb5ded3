/*
 * Callbacks for one offer's detail, delivered as a single OfferDetail, or a Throwable on failure.
 */
package com.garlador.mall.views.offer

import com.garlador.mall.model.offer.OfferDetail

interface OffersDetailsView {
    fun showProgressOfferDetail()
    fun hideProgressOfferDetail()
    fun successOfferDetail(data: OfferDetail)
    fun errorOfferDetail(e: Throwable)
}
