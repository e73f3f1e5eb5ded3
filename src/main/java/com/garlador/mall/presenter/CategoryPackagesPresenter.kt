/*
 * Fetches a page of package categories and reports it through CategoryPackagesView. Each call
 * builds a new API client, runs the request on the IO scheduler and hands results to the view on
 * the Android main thread. The request is wrapped in showProgress and hideProgress.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.views.CategoryPackagesView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CategoryPackagesPresenter(internal var context: Context, internal var view: CategoryPackagesView) {

    /**
     * name, offset and isOffsetLimit go to the API unchanged; the reply arrives as a list of
     * CategoryResponse.
     */
    fun getPackagesCategoryList(name: String, offset: Int, isOffsetLimit: Boolean) {

        val api = API(context)
        api.getPackagesCategoryList(context, name, offset, isOffsetLimit).getObjectListObservable(CategoryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CategoryResponse>> {
                // onSubscribe runs on the calling thread as soon as subscribe is called, before
                // the IO work starts, so the spinner appears at once.
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<CategoryResponse>) {
                    view.successCategoryPackage(data)
                }

                // A stream ends with either onError or onComplete, never both, so hideProgress is
                // repeated here to clear the spinner after a failure.
                override fun onError(e: Throwable) {
                    view.errorCategoryPackage(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }
}
