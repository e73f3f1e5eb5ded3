/*
 * Loads order history either as a full list or as one order by id, and pushes each result to the
 * shared OrderView. Both methods run the request on the IO scheduler and deliver on the main
 * thread. They call showProgress on subscribe and hideProgress when the stream completes or fails.
 * Because both use the same progress and error callbacks, overlapping calls can hide the indicator
 * while the other request is still running.
 */
package com.garlador.mall.presenter.user.orderhistory

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderResponse
import com.garlador.mall.views.user.orderhistory.OrderView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OrderPresenter(internal var context: Context, internal var view: OrderView) {

    fun getOrderList() {
        API(context).getOrderList(context)
            .getObjectListObservable(OrderResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<OrderResponse>> {
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: List<OrderResponse>) {
                    view.successOrderList(data)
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
     * The id is passed to the API client as given, and the reply is parsed into a single
     * OrderByIdResponse rather than a list.
     */
    fun getOrderById(id: String) {
        API(context).getOrderById(context, id)
            .getObjectObservable(OrderByIdResponse::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<OrderByIdResponse> {
                // onSubscribe runs on the thread that calls the method, before the request starts,
                // so the view's progress call happens on that thread.
                override fun onSubscribe(d: Disposable) {
                    view.showProgress()
                }

                override fun onNext(data: OrderByIdResponse) {
                    view.successOrderById(data)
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
