/*
 * Showcase callbacks, delivering one showCaseDetails object on success or a Throwable on failure.
 */
package com.garlador.mall.views.main

import com.garlador.mall.model.home.showcase.showCaseDetails

interface ShowCaseView {
    fun showShowCase()
    fun hideProgressShowCase()
    fun successShowCase(data: showCaseDetails)
    fun errorShowCase(e:Throwable)
}
