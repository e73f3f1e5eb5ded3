/*
 * Declares progress callbacks and separate success and error pairs for root categories and for
 * subcategories. As a result, each request's result or failure arrives through its own method
 * instead of a shared one.
 */
package com.garlador.mall.views

import com.garlador.mall.model.mall.RootCategoryData
import com.garlador.mall.model.mall.SubCategoryData

interface MallView {
    fun showProgress()
    fun hideProgress()

    fun successMallRootCategory(data: List<RootCategoryData>)
    fun successMallSubCategory(data: List<SubCategoryData>)

    fun errorRootCategory(e: Throwable)
    fun errorSubCategory(e: Throwable)
}
