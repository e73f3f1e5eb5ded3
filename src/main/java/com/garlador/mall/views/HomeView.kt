/*
 * Progress callbacks, a BlogResponse success callback, and two separate error callbacks: the
 * general error and errorBlog.
 */
package com.garlador.mall.views

import com.garlador.mall.model.home.BlogResponse

interface HomeView {
    fun showProgress()

    fun hideProgress()

    fun successBlog(data: BlogResponse)

    fun error(e: Throwable)

    fun errorBlog(e: Throwable)

}
