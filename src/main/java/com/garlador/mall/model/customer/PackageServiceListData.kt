/*
 * Holds one service entry of a package, with the product entry's fields minus the variant ones.
 */
package com.garlador.mall.model.customer

data class PackageServiceListData(
 val id: Int,
 val  image: List<String>,
 val name: String,
 val  remain_qty: Int,
 val thumb_image: List<String>,
 val  total_pkg_qty: Int,
 val total_qty_in_wallet: Int)
