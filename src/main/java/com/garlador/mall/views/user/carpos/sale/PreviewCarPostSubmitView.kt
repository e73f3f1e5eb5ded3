/*
 * Callbacks for submitting a previewed car post, with the result delivered as a plain string.
 */
package com.garlador.mall.views.user.carpos.sale

interface PreviewCarPostSubmitView {
    fun showPreviewCarPostSubmit()
    fun hidePreviewCarPostSubmit()
    fun successPreviewCarPostSubmit(data: String)
    fun errorPreviewCarPostSubmit(e: Throwable)
}
