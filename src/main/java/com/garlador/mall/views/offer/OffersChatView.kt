/*
 * Offer chat callbacks: success yields a plain String, failure a Throwable.
 */
package com.garlador.mall.views.offer

interface OffersChatView {
    fun showProgressOfferChat()
    fun hideProgressOfferChat()
    fun successOfferChat(data:String)
    fun errorOfferChat(e: Throwable)
}
