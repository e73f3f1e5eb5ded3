/*
 * Fetches a page of product categories and reports it through CategoryProductsView. Each call
 * builds a new API client, runs the request on the IO scheduler and delivers results on the
 * Android main thread. The request is wrapped in showProgress and hideProgress.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.views.CategoryProductsView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CategoryProductsPresenter(internal var context: Context, internal var view: CategoryProductsView) {

    /**
     * name, offset and isOffsetLimit go to the API unchanged; the reply arrives as a list of
     * CategoryResponse.
     */
    fun getProductCategoryList(name : String, offset : Int, isOffsetLimit : Boolean) {

        val api = API(context)
        api.getProductCategoryList(context,name,offset,isOffsetLimit).getObjectListObservable(CategoryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CategoryResponse>> {
                // onSubscribe runs on the calling thread as soon as subscribe is called, so the
                // spinner shows before the IO work begins.
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<CategoryResponse>) {
                    view.successCategoryProduct(data)
                }

                // Only one of onError and onComplete runs, so hideProgress is called in both to
                // clear the spinner in every outcome.
                override fun onError(e: Throwable) {
                    view.errorCategoryProduct(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }


}
