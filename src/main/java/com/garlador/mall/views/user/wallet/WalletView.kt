/*
 * Callbacks for loading a WalletResponse, with progress and error signals.
 */
package com.garlador.mall.views.user.wallet

import com.garlador.mall.model.customer.WalletResponse

interface WalletView {
    fun showProgress()
    fun hideProgress()
    fun successWalletList(data: WalletResponse)
    fun error(e: Throwable)
}
