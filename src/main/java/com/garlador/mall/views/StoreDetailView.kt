/*
 * Declares progress callbacks and success callbacks for StoreDetailData and for a plain String. It
 * has two failure paths: errorResponse, which carries an Int, and error, which carries a
 * Throwable.
 */
package com.garlador.mall.views

import com.garlador.mall.model.store_detils.StoreDetailData

interface StoreDetailView {

    fun showProgress()

    fun hideProgress()

    fun success(data: StoreDetailData)

    fun successTopic(data: String)

    fun errorResponse(response: Int)

    fun error(e: Throwable)
}
