/*
 * Callbacks for toggling progress, plus a success and an error callback for a list of BannerData.
 */
package com.garlador.mall.views

import com.garlador.mall.model.banner.BannerData

interface MallBannerView {
    fun showProgress()
    fun hideProgress()

    fun successBanner(data: List<BannerData>)
    fun errorBanner(e: Throwable)
}
