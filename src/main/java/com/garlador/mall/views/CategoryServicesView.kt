/*
 * Progress callbacks with a success callback for a list of CategoryResponse and a dedicated
 * errorCategoryService handler for failures.
 */
package com.garlador.mall.views

import com.garlador.mall.model.category.CategoryResponse

interface CategoryServicesView {

    fun showProgress()
    fun hideProgress()

    fun successCategoryService(data: List<CategoryResponse>)

    fun errorCategoryService(e: Throwable)
}
