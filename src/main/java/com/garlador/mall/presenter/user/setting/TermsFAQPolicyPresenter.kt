/*
 * Loads one of three documents, the terms of use, the FAQ or the policy, and gives it to the same
 * TermsFAQPolicyView. Each method asks the API client for its own endpoint, parses the reply into
 * a TermsFAQPolicyResponse, runs the request on the IO scheduler and delivers callbacks on the
 * main thread. All three report through the same success, error and progress callbacks. The view
 * therefore cannot tell from the callback which document arrived and must track which method it
 * called.
 */
package com.garlador.mall.presenter.user.setting

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.app_settings.TermsFAQPolicyResponse
import com.garlador.mall.views.user.setting.TermsFAQPolicyView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TermsFAQPolicyPresenter(internal var context: Context, internal var view: TermsFAQPolicyView) {

    /**
     * Progress appears on subscribe and is hidden on completion or error; onNext alone leaves it
     * visible.
     */
    fun getTermsOfUse() {
        API(context).getTermsOfUse(context)
            .getObjectObservable(TermsFAQPolicyResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TermsFAQPolicyResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: TermsFAQPolicyResponse) {
                    view.success(data)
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

    /**
     * Same flow as getTermsOfUse, but against the FAQ endpoint. If several of these requests are
     * in flight, replies reach view.success in arrival order, not call order.
     */
    fun getFAQ() {
        API(context).getFAQ(context).getObjectObservable(TermsFAQPolicyResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TermsFAQPolicyResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: TermsFAQPolicyResponse) {
                    view.success(data)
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

    /**
     * Same flow again, against the policy endpoint, and parsed into the same
     * TermsFAQPolicyResponse type as the other two.
     */
    fun getPolicy() {
        API(context).getPolicy(context).getObjectObservable(TermsFAQPolicyResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TermsFAQPolicyResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: TermsFAQPolicyResponse) {
                    view.success(data)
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
