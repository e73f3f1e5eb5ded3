/*
 * Groups a wallet's number, amount and expiry with the package, product and service entries it
 * holds.
 */
package com.garlador.mall.model.customer

import unnamed.ProductDetailData

data class WalletResponse(
    val expiry_date: String,
    val package_detail: List<PackageDetailData>,
    val product_detail: List<ProductDetailData>,
    val service_detail: List<ServiceDetailData>,
    val wallet_amount: Double,
    val wallet_id: Int,
    val walletno: String
)
