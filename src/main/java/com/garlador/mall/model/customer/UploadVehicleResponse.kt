/*
 * Holds the vehicle picture string returned in a vehicle upload response.
 */
package com.garlador.mall.model.customer

data class UploadVehicleResponse(
    var vehicle_pic: String
    )
