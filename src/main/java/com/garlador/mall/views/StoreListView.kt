/*
 * Progress callbacks, a success callback for a list of StoreListResponse, and errorStoreThrowable
 * for failures.
 */
package com.garlador.mall.views

import com.garlador.mall.model.StoreListResponse

interface StoreListView {

    fun showProgress()

    fun hideProgress()

    fun successStoreListResponse(data: List<StoreListResponse>)

    fun errorStoreThrowable(e: Throwable)
}
