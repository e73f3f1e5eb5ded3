/*
 * Holds one offer category; isSelected is its only mutable field and defaults to false.
 */
package com.garlador.mall.model.offer

data class OfferCategoryList (
    val id:String,
    val name:String,
    val sort_order:Int,
    val status:String,
    var isSelected:Boolean = false
)
