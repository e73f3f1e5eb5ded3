/*
 * Fetches a page of service categories and reports it through CategoryServicesView. Each call
 * builds a new API client, runs the request on the IO scheduler and delivers results on the
 * Android main thread. The request is wrapped in showProgress and hideProgress.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.views.CategoryServicesView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CategoryServicesPresenter(internal var context: Context, internal var view: CategoryServicesView) {

    /**
     * name, offset and isOffsetLimit go to the API unchanged; the reply arrives as a list of
     * CategoryResponse.
     */
    fun getServiceCategoryList(name : String, offset : Int, isOffsetLimit : Boolean) {

        val api = API(context)
        api.getServiceCategoryList(context,name,offset,isOffsetLimit).getObjectListObservable(CategoryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CategoryResponse>> {
                // onSubscribe runs on the calling thread right when subscribe is called, so the
                // spinner shows before the IO work starts.
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<CategoryResponse>) {
                    view.successCategoryService(data)
                }

                // A failed stream never reaches onComplete, so the spinner is cleared here as
                // well.
                override fun onError(e: Throwable) {
                    view.errorCategoryService(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })
    }


}
