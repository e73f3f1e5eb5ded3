/*
 * Fetches offer categories, the offers for one category id and a single offer's detail, and
 * registers a customer chat topic, passing each result to the matching view interface. Every
 * method builds a new API from the held Activity, runs the request on the RxJava IO scheduler and
 * observes on the Android main thread, so all view callbacks run on the UI thread. Each request
 * follows one lifecycle: progress shows at subscription, data goes to the success callback, and
 * progress hides on completion or after an error. The methods share only the context and can be
 * called in any order.
 */
package com.garlador.mall.presenter.offer

import android.app.Activity
import com.apiclient.API
import com.garlador.mall.model.offer.OfferCategoryList
import com.garlador.mall.model.offer.OfferDetail
import com.garlador.mall.model.offer.OfferList
import com.garlador.mall.views.offer.OffersChatView
import com.garlador.mall.views.offer.OffersDetailsView
import com.garlador.mall.views.offer.OffersListView
import com.garlador.mall.views.offer.OffersView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The Activity goes both to the API constructor and to each request method; it is the only state
 * the presenter holds.
 */
class OfferPresenter(internal var context: Activity) {

    fun getOfferPresenter(view: OffersView) {


        API(context).getOfferCategory(context).getObjectListObservable(OfferCategoryList::class.java)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<OfferCategoryList>> {
                    override fun onSubscribe(d: Disposable) {
                        // onSubscribe runs before any item or terminal event, so the spinner is
                        // visible before data can arrive.
                        view.showProgressOffer()
                    }

                    override fun onComplete() {
                        view.hideProgressOffer()

                    }

                    override fun onNext(data: List<OfferCategoryList>) {
                        view.successOffer(data)

                    }

                    override fun onError(e: Throwable) {
                        // onError and onComplete are mutually exclusive terminal events, so
                        // progress must also be hidden here or it would stay up after a failed
                        // request.
                        view.errorOffer(e)
                        view.hideProgressOffer()

                    }
                })

    }


    fun getOfferListPresenter(view: OffersListView, id: String) {


        // The id is passed on unchanged and is not checked here, so an empty or unknown id only
        // surfaces through errorOfferList if the request fails.
        API(context).getOfferList(context, id).getObjectListObservable(OfferList::class.java)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<OfferList>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgressOfferList()
                    }

                    override fun onComplete() {
                        view.hideProgressOfferList()
                    }

                    override fun onNext(data: List<OfferList>) {
                        view.successOfferList(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorOfferList(e)
                        view.hideProgressOfferList()
                    }
                })

    }


    fun getOfferDetailsPresenter(view: OffersDetailsView, offerId: String?) {

        // offerId!! throws a NullPointerException on the calling thread before any request is
        // built, so callers must pass a non-null id despite the nullable parameter type.
        API(context).getOfferDetail(context, offerId!!).getObjectObservable(OfferDetail::class.java)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OfferDetail> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgressOfferDetail()
                    }

                    override fun onComplete() {
                        view.hideProgressOfferDetail()
                    }

                    override fun onNext(data: OfferDetail) {
                        view.successOfferDetail(data)

                    }

                    override fun onError(e: Throwable) {
                        view.errorOfferDetail(e)
                        view.hideProgressOfferDetail()
                    }
                })

    }

    fun addChatId(view: OffersChatView, id: String, topic: String) {

        // This request yields a plain String observable, and successOfferChat receives that string
        // as it is.
        API(context).addChatTopicOfCustomer(context, id, topic).getStringObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgressOfferChat()
                    }

                    override fun onComplete() {
                        view.hideProgressOfferChat()
                    }

                    override fun onNext(data: String) {
                        view.successOfferChat(data)
                    }

                    override fun onError(e: Throwable) {
                        view.errorOfferChat(e)
                        view.hideProgressOfferChat()
                    }
                })

    }

}
