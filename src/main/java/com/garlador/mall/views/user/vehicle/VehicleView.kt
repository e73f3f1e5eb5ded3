/*
 * Callbacks for adding, deleting and listing vehicles and uploading a vehicle image. Add and
 * delete report strings, and all of them share the progress and error methods.
 */
package com.garlador.mall.views.user.vehicle

import com.garlador.mall.model.customer.CustVehicleData
import com.garlador.mall.model.customer.UploadVehicleResponse

interface VehicleView {
    fun showProgress()
    fun hideProgress()
    fun successAddNewVehicle(data: String)
    fun successDeleteVehicle(data: String)
    fun successUploadImage(data: UploadVehicleResponse)
    fun successVehicleListResponse(data: List<CustVehicleData>)
    fun error(e: Throwable)
}
