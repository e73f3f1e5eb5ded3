/*
 * Callbacks for the order list and one order by id, sharing progress and error methods.
 */
package com.garlador.mall.views.user.orderhistory

import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderResponse

interface OrderView {
    fun showProgress()
    fun hideProgress()
    fun successOrderList(data: List<OrderResponse>)
    fun successOrderById(data: OrderByIdResponse)
    fun error(e: Throwable)
}
