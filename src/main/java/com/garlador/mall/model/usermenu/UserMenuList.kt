package com.garlador.mall.model.usermenu

/**
 * One user menu entry. MenuIcon is an Int; the other two fields are strings.
 */
data class UserMenuList(
    val MenuIcon: Int,
    val MenuName: String,
    val KeySpa: String
)
