/*
 * Insurance screen callbacks: an InsuranceResponse or a topic string on success, a Throwable on
 * failure, with a progress pair.
 */
package com.garlador.mall.views.insurance

import unnamed.InsuranceResponse

interface InsuranceAssView {

    fun showProgressInsurance()
    fun hideProgressInsurance()

    fun successInsurance(data: InsuranceResponse)
    fun successTopic(data: String)
    fun erroInsurance(e:Throwable)
}
