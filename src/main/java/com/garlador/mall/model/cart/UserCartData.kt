/*
 * Immutable id, qty and type triple; unlike CartListData, none of its fields can be reassigned.
 */
package com.garlador.mall.model.cart

data class UserCartData(val id: Int, val qty: Int, val type: Int)
