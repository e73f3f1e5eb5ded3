/*
 * Show and hide callbacks named for article categories, plus a success callback with a list of
 * ArticleCategory and a Throwable error callback.
 */
package com.garlador.mall.views.article

import com.garlador.mall.model.article.ArticleCategory

interface ArticleCategoryView {
    fun showArticleCategory()
    fun hideArticleCategory()

    fun successArticleCategory(data: List<ArticleCategory>)
    fun errorArticleCategory(e: Throwable)
}
