package com.garlador.mall.model.usermenu

/**
 * One user menu entry. menuIcon is an Int; the other two fields are strings.
 */
data class UserMenuList(
    val menuIcon: Int,
    val menuName: String,
    val keySpa: String
)
