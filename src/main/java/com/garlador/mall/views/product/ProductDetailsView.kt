/*
 * Product detail callbacks: a ProductsResponse or a topic string on success, with shared progress
 * and error methods.
 */
package com.garlador.mall.views.product

import com.garlador.mall.model.products.ProductsResponse

interface ProductDetailsView {
    fun showProgress()
    fun hideProgress()

    fun successProductDetails(data: ProductsResponse)
    fun successTopic(data: String)
    fun error(e: Throwable)
}
