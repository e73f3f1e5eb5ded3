/*
 * Show and hide callbacks named for article subcategories, plus a success callback with a list of
 * ArticleSubCategory and a Throwable error callback.
 */
package com.garlador.mall.views.article

import com.garlador.mall.model.article.ArticleSubCategory

interface ArticleSubCategoryView {
    fun showArticleSubCategory()
    fun hideArticleSubCategory()

    fun successArticleSubCategory(data: List<ArticleSubCategory>)
    fun errorArticleSubCategory(e: Throwable)
}
