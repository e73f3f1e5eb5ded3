/*
 * Posts a country code and mobile number and reports the outcome to SocialLoginView. The reply is
 * parsed into the same SiginResponse model that phone sign-in uses. Callbacks arrive on the main
 * thread after the request runs on the IO scheduler.
 */
package com.garlador.mall.presenter

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.views.SocialLoginView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger

class SocialLoginPresenter(internal var context: Context, internal var view: SocialLoginView) {


    /**
     * Progress is shown on subscribe and hidden on completion or on error, so the spinner is
     * cleared once the stream terminates.
     */
    fun setMobileRegister(country_code: Int, mobile: BigInteger) {

        API(context).postMobileRegister(context, country_code, mobile)
            .getObjectObservable(SiginResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SiginResponse> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: SiginResponse) {
                    view.success(data)
                }

                override fun onComplete() {
                    view.hideProgress()
                }

                override fun onError(e: Throwable) {
                    view.error(e)
                    view.hideProgress()
                }
            })
    }
}
