/*
 * Declares four success and error pairs, for trending products, packages and services and for
 * recent products, with no progress callbacks. Recent products arrive as RecommendedProducts
 * rather than ProductsResponse. Each list therefore has its own typed callback, and each failure
 * has its own handler.
 */
package com.garlador.mall.views

import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.products.RecommendedProducts
import com.garlador.mall.model.services.ServicesResponse

interface TrendingView {

    fun successTrendingProduct(data: List<ProductsResponse>)

    fun successTrendingPackage(data: List<PackagesResponse>)

    fun successTrendingService(data: List<ServicesResponse>)

    fun successRecentProduct(data: List<RecommendedProducts>)

    fun errorTrendingProduct(e: Throwable)

    fun errorTrendingPackage(e: Throwable)

    fun errorTrendingService(e: Throwable)

    fun errorRecentProduct(e: Throwable)
}
