/*
 * Declares progress callbacks and three model-typed success callbacks for product, service and
 * package detail responses, plus successTopic, which receives a plain String; all of them share
 * one Throwable error callback.
 */
package com.garlador.mall.views

import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.services.ServicesResponse

interface CartDetailsView {

    fun showProgress()
    fun hideProgress()

    fun successProductDetails(data: ProductsResponse)

    fun successServicesDetails(data: ServicesResponse)

    fun successPackagesDetails(data: PackagesResponse)

    fun successTopic(data: String)

    fun error(e: Throwable)
}
