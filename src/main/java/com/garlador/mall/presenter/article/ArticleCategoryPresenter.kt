/*
 * Loads the list of article categories and gives it to an ArticleCategoryView. The request runs on
 * the io scheduler. The view is told to show a loading state on subscribe, receives the list or
 * the error on the Android main thread, and is told to hide the loading state on either terminal
 * event.
 */
package com.garlador.mall.presenter.article

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.model.article.ArticleCategory
import com.garlador.mall.views.article.ArticleCategoryView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ArticleCategoryPresenter(internal var context: Activity, internal var view: ArticleCategoryView) {


    fun getArticleCategoryPresenter(){

        API(context).getBlogCategory(context)
            .getObjectListObservable(ArticleCategory::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<ArticleCategory>> {
                override fun onSubscribe(d: Disposable) {
                    view?.showArticleCategory()
                }
                override fun onNext(data: List<ArticleCategory>) {
                    view?.successArticleCategory(data)
                }
                override fun onError(e: Throwable) {
                    view?.errorArticleCategory(e)
                    view?.hideArticleCategory()
                }
                // Runs after onNext has delivered the list, so the view has its data before the
                // loading state goes away.
                override fun onComplete() {
                    view?.hideArticleCategory()
                }
            })
    }
}
