/*
 * Loads the cart list from the server and gives its items to a CartListView, running the request
 * off the main thread and calling the view back on it. The progress indicator is shown on
 * subscribe and hidden by either completion or an error.
 */
package com.garlador.mall.presenter.stripe

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.stripecartlist.CartListView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import unnamed.StripeCartListResponse

class StripeCartListPresenter(internal var context: Activity,internal var view: CartListView){

    fun getStripeCartList(){
        API(context).getStripeCartList(context)
                .getObjectObservable(StripeCartListResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<StripeCartListResponse> {
                    override fun onComplete() {
                        view.hideProgressCartList()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressCartList()
                    }

                    // Only the response's data field reaches the view, not the wrapper object
                    // itself.
                    override fun onNext(dataList: StripeCartListResponse) {
                        view.successCartList(dataList.data)
                    }

                    // After a failure onComplete never runs, so progress is hidden here as well.
                    override fun onError(e: Throwable) {
                        view.errorCartList(e)
                        view.hideProgressCartList()
                    }
                })
    }
}
