/*
 * Callbacks for an FCM change, reporting success as a plain String.
 */
package com.garlador.mall.views.main

interface changeFCMView {
    fun showProgressFcm()
    fun hideProgressFcm()
    fun successFcm(data: String)
    fun errorFcm(e: Throwable)
}
