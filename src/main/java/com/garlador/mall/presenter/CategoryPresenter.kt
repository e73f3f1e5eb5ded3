/*
 * Loads the lists for a category screen: package, service and product categories plus the menu,
 * each reported to CategoryView through its own success and error callbacks. Every method builds a
 * new API client, requests on the IO scheduler and hands results to the view on the Android main
 * thread. The methods share no state, so they can be called in any order or together, and their
 * results arrive independently. None of them shows or hides progress.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.home.MenuData
import com.garlador.mall.views.CategoryView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CategoryPresenter( internal var context: Context,internal var view: CategoryView) {

    /**
     * Always sends true as the offset-limit flag; callers choose only the name and the offset.
     */
    fun getPackagesCategoryList(name : String, offset : Int) {

        val api = API(context)
        api.getPackagesCategoryList(context,name,offset,true).getObjectListObservable(CategoryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CategoryResponse>> {
                // No progress is shown here, so the start and end of the stream need no handling;
                // only data and errors reach the view.
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: List<CategoryResponse>) {
                    view.successCategoryPackage(data)
                }

                // A failure ends the stream, so successCategoryPackage is not called after
                // errorCategoryPackage for the same request.
                override fun onError(e: Throwable) {
                    view.errorCategoryPackage(e)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Same flow as getPackagesCategoryList with the offset-limit flag fixed to true, but it uses
     * the service endpoint and reports to the service callbacks.
     */
    fun getServiceCategoryList(name : String, offset : Int) {

        val api = API(context)
        api.getServiceCategoryList(context,name,offset,true).getObjectListObservable(CategoryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CategoryResponse>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: List<CategoryResponse>) {
                    view.successCategoryService(data)
                }

                override fun onError(e: Throwable) {
                    view.errorCategoryService(e)
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Same flow again for product categories, reporting to successCategoryProduct or
     * errorCategoryProduct.
     */
    fun getProductCategoryList(name : String, offset : Int) {

        val api = API(context)
        api.getProductCategoryList(context,name,offset,true).getObjectListObservable(CategoryResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CategoryResponse>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: List<CategoryResponse>) {
                    view.successCategoryProduct(data)
                }

                override fun onError(e: Throwable) {
                    view.errorCategoryProduct(e)
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Takes no name or paging arguments; the reply is a list of MenuData passed whole to
     * successMenu.
     */
    fun getMenuList() {

        val api = API(context)
        api.getMenu(context).getObjectListObservable(MenuData::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<MenuData>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(data: List<MenuData>) {
                    view.successMenu(data)
                }

                override fun onError(e: Throwable) {
                    view.errorMenu(e)
                }

                override fun onComplete() {
                }
            })
    }

}
