/*
 * Loads the mall's root categories, and the subcategories for one category id, and hands each
 * decoded list to the MallView. Both requests parse the response as a list of model objects, run
 * on the IO scheduler and call back on the main thread. Each list reports errors through its own
 * view callback, but both share showProgress and hideProgress, so overlapping requests drive the
 * same spinner.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.mall.RootCategoryData
import com.garlador.mall.model.mall.SubCategoryData
import com.garlador.mall.views.MallView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MallPresenter (internal var context: Context, internal var view: MallView){

    fun getSubCategoryList(id: String) {

        // The id is forwarded unchanged to the API client, and the body is decoded into a List of
        // SubCategoryData.
        API(context).getMallSubCategoryList(context, id)
            .getObjectListObservable(SubCategoryData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<SubCategoryData>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<SubCategoryData>) {
                    view.successMallSubCategory(data)
                }

                override fun onError(e: Throwable) {
                    // Subcategory failures go to errorSubCategory rather than a shared error
                    // method, so the view can tell which list failed.
                    view.errorSubCategory(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }
            })

    }

    fun getRootCategoryList() {

        API(context).getMallCategoryList(context)
            .getObjectListObservable(RootCategoryData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<RootCategoryData>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<RootCategoryData>) {
                    view.successMallRootCategory(data)
                }

                override fun onError(e: Throwable) {
                    view.errorRootCategory(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    // This hideProgress and the one in the subcategory request act on the same
                    // view. Whichever request ends first hides the spinner, even while the other
                    // may still be loading.
                    view.hideProgress()
                }
            })
    }
}
