/*
 * Holds one offer list entry: OfferDetail's fields without email and phone.
 */
package com.garlador.mall.model.offer

data class OfferList(
	val id: String,
	val created_at: String,
	val image: String,
	val offer_category_id: String,
	val offer_description: String,
	val offer_title: String,
	val sort_order: Int
)
