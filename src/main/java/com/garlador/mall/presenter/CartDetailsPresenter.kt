/*
 * Loads details for a product, service or package by id, and registers a chat topic for a
 * customer, all reporting to one CartDetailsView. Every method follows the same path: a new API
 * client builds the request, the response is parsed into its model type or kept as a string on the
 * IO scheduler, and results come back on the main thread. Each method has its own success
 * callback. All four share view.error, showProgress and hideProgress, so the view cannot tell
 * which request failed from the error callback alone.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.views.CartDetailsView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CartDetailsPresenter(internal var context: Context, internal var view: CartDetailsView) {

    /**
     * The id is forwarded as a string without checks. An empty or unknown id still reaches the
     * API, and any failure comes back through onError.
     */
    fun getProductDetails(id : String) {
        API(context).getProductDetailsByID(context,id).getObjectObservable(ProductsResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ProductsResponse> {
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

                    override fun onComplete() {
                        view.hideProgress()
                    }
                })
    }

    /**
     * This follows the same flow as getProductDetails, but the reply is parsed as ServicesResponse
     * and reported through successServicesDetails.
     */
    fun getServiceDetails(id : String) {
        API(context).getServiceDetailsByID(context,id).getObjectObservable(ServicesResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ServicesResponse> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: ServicesResponse) {
                        view.successServicesDetails(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()

                    }

                    override fun onComplete() {
                        view.hideProgress()
                    }
                })
    }

    /**
     * The reply is parsed as PackagesResponse. Success goes to successPackagesDetails, and
     * failures go to the shared error callback.
     */
    fun getPackagesDetails(id : String) {
        API(context).getPackagesDetailsByID(context,id).getObjectObservable(PackagesResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PackagesResponse> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: PackagesResponse) {
                        view.successPackagesDetails(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()

                    }

                    override fun onComplete() {
                        view.hideProgress()
                    }
                })
    }

    /**
     * Sends the customer id and topic and keeps the reply as a raw string. Nothing is parsed, so
     * the view receives the server text directly in successTopic.
     */
    fun addChatId(id : String,topic: String) {
        API(context).addChatTopicOfCustomer(context,id,topic).getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: String) {
                        view.successTopic(data)
                    }

                    // onError and onComplete never both run for one subscription, so hideProgress
                    // is called once whichever way the request ends.
                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()

                    }

                    override fun onComplete() {
                        view.hideProgress()
                    }
                })
    }
}
