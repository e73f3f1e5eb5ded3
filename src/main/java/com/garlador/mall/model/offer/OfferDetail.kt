/*
 * Holds one offer's full record; compared with OfferList it adds email and phone fields.
 */
package com.garlador.mall.model.offer

data class OfferDetail(
	val email: String,
	val id: String,
	val image: String,
	val offer_category_id: String,
	val offer_description: String,
	val offer_title: String,
	val phone: String,
	val sort_order: Int,
	val created_at: String
)
