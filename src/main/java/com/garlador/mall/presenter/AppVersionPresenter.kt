/*
 * Fetches the app version record for a screen. Each getAppVersion call builds a fresh API client,
 * runs the request on the RxJava IO scheduler and delivers callbacks on the Android main thread,
 * where they drive the AppVersionView. Progress is shown when the subscription starts and hidden
 * when the request ends, whether it succeeds or fails.
 */
package com.garlador.mall.presenter

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.app_version.AppVersionData
import com.garlador.mall.views.AppVersionView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AppVersionPresenter(internal var context: Context, internal var view: AppVersionView) {

        fun getAppVersion() {
            API(context).getAppVersion(context).getObjectObservable(AppVersionData::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<AppVersionData> {
                        override fun onSubscribe(d: Disposable) {
                            view.showProgress()
                        }

                        override fun onNext(data: AppVersionData) {
                            view.success(data)

                        }

                        // Rx delivers either onError or onComplete, never both, so hideProgress
                        // runs once whichever way the request ends; the error reaches the view
                        // first.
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
