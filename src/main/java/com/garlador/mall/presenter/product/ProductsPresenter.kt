/*
 * Runs product-list queries and passes the parsed lists to a ProductsView. The queries filter by
 * name and category, by trending, or by category and subcategory. Each call builds a new API from
 * the context, requests on the io scheduler, answers on the main thread and parses the body as a
 * list of ProductsResponse. Every subscription is stored in listRequest, the one piece of state
 * the calls share, so a new query of any of the three kinds cancels whichever list request came
 * before it.
 */
package com.garlador.mall.presenter.product

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.views.product.ProductsView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers

/**
 * All three queries report to successProductsResponse and errorProductsThrowable, so the view
 * cannot tell which query a list belongs to; only the latest request is answered.
 */
class ProductsPresenter(internal var context: Context, internal var view: ProductsView) {

    /**
     * The list request still in flight. Setting a new list request disposes it, so an answer to
     * an earlier query never reaches the view after a later query was sent.
     */
    private val listRequest = SerialDisposable()

    /**
     * name, offset and category go to the API unchanged; offset stays a String, and nothing here
     * parses it or advances it between pages.
     */
    fun getProductsList(name: String, offset: String, category: String) {
        val api = API(context)
        api.getProductsList(context, name, offset, category).
                getObjectListObservable(ProductsResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<List<ProductsResponse>> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Example: getProductsList is called, then getProductByCategory before the
                        // first answers. set disposes the first subscription, so its onComplete or
                        // onError never runs and its hideProgress is skipped. The indicator then
                        // stays up until the second request ends and hides it. A request that has
                        // already finished is replaced without effect.
                        listRequest.set(d)
                        view.showProgress()
                    }

                    override fun onNext(data: List<ProductsResponse>) {
                        view.successProductsResponse(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorProductsThrowable(e)
                        view.hideProgress()
                    }

                })
    }

    /**
     * Takes no category. Otherwise it behaves like getProductsList and replaces any list request
     * still in flight.
     */
    fun getTrendingProductsList(name: String, offset: String) {
        val api = API(context)
        api.getTrendingProductsList(context, name, offset).
                getObjectListObservable(ProductsResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<List<ProductsResponse>> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        listRequest.set(d)
                        view.showProgress()
                    }

                    override fun onNext(data: List<ProductsResponse>) {
                        view.successProductsResponse(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorProductsThrowable(e)
                        view.hideProgress()
                    }

                })
    }

    /**
     * cateId, subId and offset are passed unchanged to getProductByCategory, and this request also
     * replaces any earlier list request.
     */
    fun getProductByCategory(cateId: String, subId: String, offset: String) {
        val api = API(context)
        api.getProductByCategory(context, cateId, subId, offset).
                getObjectListObservable(ProductsResponse::class.java).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Observer<List<ProductsResponse>> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        listRequest.set(d)
                        view.showProgress()
                    }

                    override fun onNext(data: List<ProductsResponse>) {
                        view.successProductsResponse(data)
                    }

                    // A disposed request never gets here, so an error shown to the view always
                    // belongs to the latest query.
                    override fun onError(e: Throwable) {
                        view.errorProductsThrowable(e)
                        view.hideProgress()
                    }

                })
    }

}
