/*
 * Callbacks for showing loading and receiving an inquiry list or the error that stopped it.
 */
package com.garlador.mall.views.user.carinquiry

import com.garlador.mall.model.customer.InquiryData

interface InquiryListView {
    fun showProgress()
    fun hideProgress()
    fun successInquiryList(data: List<InquiryData>)
    fun error(e: Throwable)
}
