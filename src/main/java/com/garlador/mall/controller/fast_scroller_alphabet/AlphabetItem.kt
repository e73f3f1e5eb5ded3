package com.garlador.mall.controller.fast_scroller_alphabet

/**
 * One letter of the fast scroller: the list position it jumps to, the letter, and whether it is
 * the active one.
 */
data class AlphabetItem(var position: Int, var word: String, var isActive: Boolean)
