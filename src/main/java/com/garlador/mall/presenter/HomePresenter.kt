/*
 * Loads blog content for HomeView, either an unfiltered request or one filtered by category,
 * subcategory and offset; both overloads deliver a BlogResponse to successBlog. Requests run on
 * the IO scheduler and reach the view on the main thread. Neither overload shows progress when it
 * starts, but both call hideProgress when the stream ends, by error or by completion.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.home.BlogResponse
import com.garlador.mall.views.HomeView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomePresenter(internal var context: Context, internal var view: HomeView) {

    /**
     * Passes only the context to the API, with no filters or offset.
     */
    fun getBlog() {

        val api = API(context)
        api.getBlog(context).getObjectObservable(BlogResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BlogResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: BlogResponse) {
                    view.successBlog(data)
                }

                override fun onError(e: Throwable) {
                    view.errorBlog(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }

            })
    }

    /**
     * All three filters, offset included, are strings and go to the API as given; results reach
     * the same successBlog callback as the unfiltered overload, so the view cannot tell them
     * apart.
     */
    fun getBlog(catId : String, subCatId : String, offset : String) {

        val api = API(context)
        api.getBlog(context, catId, subCatId, offset).getObjectObservable(BlogResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BlogResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: BlogResponse) {
                    view.successBlog(data)
                }

                // No onComplete follows a failure, so progress is cleared here after the error is
                // reported.
                override fun onError(e: Throwable) {
                    view.errorBlog(e)
                    view.hideProgress()
                }

                override fun onComplete() {
                    view.hideProgress()
                }

            })
    }
}
