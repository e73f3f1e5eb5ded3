/*
 * Loads mall banners as a list. getMallBanner asks the API for banner data, parses the reply into
 * BannerData items off the main thread and reports back to MallBannerView on the main thread,
 * wrapping the request in showProgress and hideProgress.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.banner.BannerData
import com.garlador.mall.views.MallBannerView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BannerPresenter (internal var context: Context, internal var view: MallBannerView) {

    fun getMallBanner() {
        // The three arguments after context are fixed at 1 on every call, so callers cannot vary
        // this request.
        API(context).getMallBanner(context,1,1,1).getObjectListObservable(BannerData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<BannerData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<BannerData>) {
                        view.successBanner(data)

                    }

                    override fun onError(e: Throwable) {
                        view.errorBanner(e)
                        view.hideProgress()

                    }

                    override fun onComplete() {
                        view.hideProgress()
                    }
                })
    }
}
