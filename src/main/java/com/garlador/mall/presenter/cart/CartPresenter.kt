/*
 * Both upload calls answer through successAddToCart, so that callback alone does not show which
 * one ran. getCartDetailList parses its reply into a list of CartListData.
 */
package com.garlador.mall.presenter.cart

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.cart.CartView

/** Server cart: both local carts replace it (by login or by device id); one section is read back. */
class CartPresenter(internal var context: Context, internal var view: CartView) {

    /**
     * Sends no device identifier, unlike postAddToCartWithoutLogin.
     */
    fun postAddToCartWithLogin(cartList: ArrayList<CartListData>, productCartList: ArrayList<CartListData>) =
        API(context).postAddToCartWithLogin(context, cartList, productCartList).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successAddToCart)

    /**
     * imei keys the cart when no one is logged in, and both lists go up with it in one request.
     */
    fun postAddToCartWithoutLogin(cartList: ArrayList<CartListData>, productCartList: ArrayList<CartListData>, imei: String) =
        API(context).postAddToCartWithoutLogin(context, cartList, productCartList, imei).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successAddToCart)

    /**
     * mode picks the section that comes back, e.g. PRODUCTS_MODE, which FragmentProductCart uses
     * as its cartMode.
     */
    fun getCartDetailList(mode: String) =
        API(context).getCartDetailList(context, mode).getObjectListObservable(CartListData::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCartList)
}
