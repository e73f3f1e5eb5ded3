package com.garlador.mall.fragments.cart

import com.garlador.mall.utils.PRODUCTS_MODE

/**
 * The cart's product page: the package/service cart screen over the product cart.
 */
class FragmentProductCart : FragmentPackageServiceCart() {

    override val isProduct = true
    override val cartMode = PRODUCTS_MODE

    companion object {
        fun newInstance() = FragmentProductCart()
    }
}
