/*
 * Loads one blog entry by id. getBlogDetails passes the id to the API, parses the reply as a
 * single BlogData on the IO scheduler, and reports to BlogDetailsView on the main thread.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.views.BlogDetailsView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlogDetailsPresenter(internal var context: Context, internal var view: BlogDetailsView) {

    fun getBlogDetails(id : String) {
        API(context).getBlogByID(context,id).getObjectObservable(BlogData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BlogData> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    // The parsed blog is handed over here, but progress stays visible until
                    // onComplete follows, because hideProgress is only called when the request
                    // ends.
                    override fun onNext(data: BlogData) {
                        view.successBlog(data)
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
}
