/*
 * Callbacks for a coupon code list, with suffixed names distinct from CouponCodeApplyView's, so
 * one class can implement both.
 */
package com.garlador.mall.views.couponcode

import com.garlador.mall.model.couponcode.CouponCodeListModel

interface CouponCodeListView {

    fun showProgressCodeList()
    fun hideProgressCodeList()
    fun successCodeList(data: List<CouponCodeListModel>)
    fun errorCodeList(e: Throwable)
}
