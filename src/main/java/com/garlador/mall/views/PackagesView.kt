/*
 * Progress callbacks, a success callback for a list of PackagesResponse, and errorPackageThrowable
 * for failures.
 */
package com.garlador.mall.views

import com.garlador.mall.model.packages.PackagesResponse

interface PackagesView {

    fun showProgress()
    fun hideProgress()

    fun successPackageResponse(data: List<PackagesResponse>)

    fun errorPackageThrowable(e: Throwable)
}
