/*
 * Callbacks for toggling progress, receiving one BlogData through successBlog, and reporting
 * failures as a Throwable.
 */
package com.garlador.mall.views

import com.garlador.mall.model.home.BlogData

interface BlogDetailsView {

    fun showProgress()

    fun hideProgress()

    fun successBlog(data: BlogData)

    fun error(e: Throwable)
}
