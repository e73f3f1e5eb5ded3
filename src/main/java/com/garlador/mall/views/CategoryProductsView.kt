/*
 * Progress callbacks with a success callback for a list of CategoryResponse and a dedicated
 * errorCategoryProduct handler for failures.
 */
package com.garlador.mall.views

import com.garlador.mall.model.category.CategoryResponse

interface CategoryProductsView {

    fun showProgress()
    fun hideProgress()

    fun successCategoryProduct(data: List<CategoryResponse>)

    fun errorCategoryProduct(e: Throwable)
}
