/*
 * Holds one product entry of a package as an immutable value, with three quantity counts and its
 * VarientAttribute list.
 */
package com.garlador.mall.model.customer

data class PackageProductListData(
 val  id: Int,
 val  image: List<String>,
 val  name: String,
 val  remain_qty: Int,
 val  thumb_image: List<String>,
 val  total_pkg_qty: Int,
 val  total_qty_in_wallet: Int,
 val varient_attribute: List<VarientAttribute>,
 val  varientid: Int)
