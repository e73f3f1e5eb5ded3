/*
 * Declares four success and error pairs, for menu data and for the product, package and service
 * category lists, with no progress callbacks. The category signatures match those in the three
 * Category*View interfaces, so a class implementing several of them overrides each shared method
 * only once.
 */
package com.garlador.mall.views

import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.home.MenuData

interface CategoryView {

    fun successMenu(data: List<MenuData>)
    fun errorMenu(e: Throwable)

    fun successCategoryProduct(data: List<CategoryResponse>)
    fun errorCategoryProduct(e: Throwable)

    fun successCategoryPackage(data: List<CategoryResponse>)
    fun errorCategoryPackage(e: Throwable)

    fun successCategoryService(data: List<CategoryResponse>)
    fun errorCategoryService(e: Throwable)
}
