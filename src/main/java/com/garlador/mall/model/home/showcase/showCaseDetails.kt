/*
 * Groups four non-null lists of showcase entries (bottom menu, see-more, top menu and title bar),
 * any of which may be empty.
 */
package com.garlador.mall.model.home.showcase

data class showCaseDetails(
    val bottom_menu_item: List<Bottom_menu_item>,
    val see_more_item: List<See_more_item>,
    val top_menu_item: List<Top_menu_item>,
    val title_bar_item: List<Title_bar_item>
)
