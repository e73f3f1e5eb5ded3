/*
 * Sends cart contents for a signed-in user and reports the outcome to StripeView. Both lists are
 * handed to the API call as given, and the reply comes back as a string. Callbacks run on the main
 * thread while the request runs on RxJava's IO scheduler.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.views.StripeView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Presenter for Stripe module calls Add to cart with login api
 */
class StripePresenter(internal var context: Context, internal var view: StripeView) {


    /**
     * Both cartList and productCartList hold CartListData. This presenter neither merges nor
     * checks them, so empty lists are passed through unchanged.
     */
    fun postAddToCartWithLogin(
        cartList: ArrayList<CartListData>,
        productCartList: ArrayList<CartListData>
    ) {
        API(context)
            .postAddToCartWithLogin(context, cartList, productCartList)
            .getStringObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                // The string reply goes to successAddToCart as-is; any parsing is left to the
                // view.
                override fun onNext(data: String) {
                    view.successAddToCart(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }
}
