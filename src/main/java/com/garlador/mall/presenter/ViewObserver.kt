package com.garlador.mall.presenter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The presenters' request pattern: runs on io, reports on the main thread; progress shows on
 * subscribe and hides on either terminal event.
 */
internal fun <T : Any> Observable<T>.observe(show: () -> Unit, hide: () -> Unit, error: (Throwable) -> Unit, success: (T) -> Unit) {
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<T> {
            override fun onSubscribe(d: Disposable) = show()

            override fun onNext(data: T) = success(data)

            override fun onError(e: Throwable) {
                error(e)
                hide()
            }

            override fun onComplete() = hide()
        })
}
