/*
 * Fetches the subcategories for a given id and reports them to an ArticleSubCategoryView. It
 * follows the same pattern as the category presenter: show the loading state on subscribe, deliver
 * the list or the error on the main thread, and hide the loading state on error or completion.
 */
package com.garlador.mall.presenter.article

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.model.article.ArticleSubCategory
import com.garlador.mall.views.article.ArticleSubCategoryView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the article subcategories under one id.
 */
class ArticleSubCategoryPresenter(internal var context: Activity, internal var view: ArticleSubCategoryView) {


    /**
     * The id goes to getBlogSubCategory unchanged. Each call builds a new API and starts its own
     * request, so repeated calls can finish in any order.
     */
    fun getArticleSubCategoryPresenter(id:String){

        API(context).getBlogSubCategory(context,id)
            .getObjectListObservable(ArticleSubCategory::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<ArticleSubCategory>> {
                override fun onSubscribe(d: Disposable) {
                    view?.showArticleSubCategory()
                }
                override fun onNext(data: List<ArticleSubCategory>) {
                    view?.successArticleSubCategory(data)
                }
                // The loading state is hidden after the error is reported here, because onComplete
                // never runs after a failure.
                override fun onError(e: Throwable) {
                    view?.errorArticleSubCategory(e)
                    view?.hideArticleSubCategory()
                }
                override fun onComplete() {
                    view?.hideArticleSubCategory()
                }
            })
    }
}
