/*
 * Callbacks for offer categories, delivered as List<OfferCategoryList>, with names distinct from
 * the other offer views.
 */
package com.garlador.mall.views.offer

import com.garlador.mall.model.offer.OfferCategoryList

interface OffersView {
    fun showProgressOffer()
    fun hideProgressOffer()
    fun successOffer(data: List<OfferCategoryList>)
    fun errorOffer(e: Throwable)
}
