/*
 * Progress callbacks with a success callback for a list of CategoryResponse and a dedicated
 * errorCategoryPackage handler for failures.
 */
package com.garlador.mall.views

import com.garlador.mall.model.category.CategoryResponse

interface CategoryPackagesView {

    fun showProgress()
    fun hideProgress()

    fun successCategoryPackage(data: List<CategoryResponse>)

    fun errorCategoryPackage(e: Throwable)
}
