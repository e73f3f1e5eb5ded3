/*
 * Callbacks for applying a coupon code, with suffixed names distinct from CouponCodeListView's, so
 * one class can implement both.
 */
package com.garlador.mall.views.couponcode

import com.garlador.mall.model.couponcode.CouponCodeApplyModel

interface CouponCodeApplyView {

    fun showProgressCodeApply()
    fun hideProgressCodeApply()
    fun successCodeApply(data: CouponCodeApplyModel)
    fun errorCodeApply(e: Throwable)
}
