/*
 * Fetches the coupon code list and submits a coupon code for verification, reporting each
 * request's progress, result and failure to a view that is passed in with each call. Both methods
 * build a new API client from the stored Activity, run the request on the IO scheduler and deliver
 * callbacks on the Android main thread. Progress is shown on subscription and hidden on either
 * terminal event, so it is cleared whether the request succeeds or fails.
 */
package com.garlador.mall.presenter.couponcode

import android.app.Activity

import com.apiclient.API
import com.garlador.mall.model.couponcode.CouponCodeApplyModel
import com.garlador.mall.model.couponcode.CouponCodeListModel
import com.garlador.mall.views.couponcode.CouponCodeApplyView
import com.garlador.mall.views.couponcode.CouponCodeListView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CouponApplyCodePresenter(internal var context:Activity) {

    fun getCouponListPresenter(view : CouponCodeListView){
        API(context).getCouponList(context).getObjectListObservable(CouponCodeListModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<CouponCodeListModel>>{
                // This runs on the thread that calls subscribe, before the request starts on the
                // IO scheduler.
                override fun onSubscribe(d: Disposable) {
                    view.showProgressCodeList()
                }
                override fun onNext(data : List<CouponCodeListModel>) {
                    view.successCodeList(data);
                }
                // onError and onComplete are mutually exclusive terminal events, so progress must
                // also be hidden here; onComplete will not follow an error.
                override fun onError(e:Throwable) {
                    view.errorCodeList(e)
                    view.hideProgressCodeList()
                }
                override fun onComplete() {
                    view.hideProgressCodeList()
                }
            })
    }

    fun postApplyCouponCodePresenter(view : CouponCodeApplyView,
                                     coupon_code: String,
                                     cart_total: Double,
                                     customer_id: Int){
        // The code, cart total and customer id are passed to the verification call unchanged;
        // nothing here checks them first.
        API(context).postCouponVerify(context, coupon_code, cart_total, customer_id)
            .getObjectObservable(CouponCodeApplyModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CouponCodeApplyModel>{
                override fun onSubscribe(d: Disposable) {
                    view.showProgressCodeApply()
                }
                // Receives one CouponCodeApplyModel per emission, typed by the class passed to
                // getObjectObservable.
                override fun onNext(data: CouponCodeApplyModel) {
                    view.successCodeApply(data);
                }
                override fun onError(e:Throwable) {
                    view.errorCodeApply(e)
                    view.hideProgressCodeApply()
                }
                override fun onComplete() {
                    view.hideProgressCodeApply()
                }
            })
    }
}
