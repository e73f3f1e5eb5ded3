/*
 * Holds CarListData entries plus recordsTotal, an Int that nothing here checks against data.size.
 */
package com.garlador.mall.model.car_sale

data class UsedCarResponse(
    val data: List<CarListData>,
    val recordsTotal: Int
)
