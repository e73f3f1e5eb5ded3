/*
 * Loads one page of the customer's wallet as a WalletResponse for the offset given.
 */
package com.garlador.mall.presenter.user.wallet

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.customer.WalletResponse
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.wallet.WalletView

class WalletPresenter(internal var context: Context, internal var view: WalletView) {

    /**
     * offset is sent as a String, so any paging arithmetic is done before the call.
     */
    fun getWallet(offset: String) =
        API(context).getWallet(context, offset).getObjectObservable(WalletResponse::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successWalletList)
}
