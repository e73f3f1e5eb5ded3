/*
 * Fetches support contact details as a WhatsAppSupport object and passes them to a
 * SupportWhatsappView. The request runs on the IO scheduler, callbacks arrive on the main thread,
 * and the progress indicator brackets the call from subscribe until completion or error.
 */
package com.garlador.mall.presenter.support

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.views.support.SupportWhatsappView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import unnamed.WhatsAppSupport

class SupportPresenter (internal var context: Activity, internal var view: SupportWhatsappView)  {
    fun getSupportPresenter() {
        API(context).getSupportPresenter(context)
                .getObjectObservable(WhatsAppSupport::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<WhatsAppSupport> {
                    override fun onComplete() {
                        view.hideProgressSupport()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgressSupport()
                    }

                    override fun onNext(data: WhatsAppSupport) {
                        view.successSupport(data)
                    }

                    // onComplete is skipped once an error is signalled, so the progress indicator
                    // has to be hidden here after erroSupport reports the failure.
                    override fun onError(e: Throwable) {
                        view.erroSupport(e)
                        view.hideProgressSupport()
                    }

                })

    }
}
