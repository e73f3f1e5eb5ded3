/*
 * Product list callbacks: success carries List<ProductsResponse>, and failures go to
 * errorProductsThrowable.
 */
package com.garlador.mall.views.product

import com.garlador.mall.model.products.ProductsResponse

interface ProductsView {
    fun showProgress()
    fun hideProgress()

    fun successProductsResponse(data: List<ProductsResponse>)

    fun errorProductsThrowable(e: Throwable)
}
