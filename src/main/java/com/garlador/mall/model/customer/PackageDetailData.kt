/*
 * Describes one package as an immutable value, with its contents split into separate lists of
 * product entries and service entries, each carrying its own quantity counts.
 */
package com.garlador.mall.model.customer

data class PackageDetailData(val branch_name: String,
 val code: String,
 val expiry_date: String,
 val image: List<String>,
 val name: String,
 val package_product_list: List<PackageProductListData>,
 val package_quantity: Int,
 val package_service_list: List<PackageServiceListData>,
 val pkg_id: Int,
 val price: String,
 val thumb_image: List<String>,
 val wallet_detail_id: Int,
 val wallet_id: Int)
