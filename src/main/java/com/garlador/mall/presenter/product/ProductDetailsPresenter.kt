/*
 * Fetches one product's details and registers a chat topic for a customer, passing each result to
 * a ProductDetailsView. Both calls build a new API from the context, run on the io scheduler and
 * answer on the main thread. They share showProgress, hideProgress and error.
 */
package com.garlador.mall.presenter.product

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.views.product.ProductDetailsView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProductDetailsPresenter(internal var context: Context, internal var view: ProductDetailsView) {

    /**
     * The id is passed through as a String, and the parsed ProductsResponse is handed whole to
     * successProductDetails.
     */
    fun getProductDetails(id: String) {
        val api = API(context)
        api.getProductDetailsByID(context, id).getObjectObservable(ProductsResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<ProductsResponse> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: ProductsResponse) {
                        view.successProductDetails(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })
    }

    /**
     * The answer is read as a plain String and handed to successTopic unchanged. Because this call
     * shares the progress indicator with getProductDetails, whichever request finishes first hides
     * it while the other may still be running.
     */
    fun addChatId(id: String, topic: String) {
        val api = API(context)
        api.addChatTopicOfCustomer(context, id, topic).getStringObservable().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<String> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: String) {
                        view.successTopic(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })
    }


}
