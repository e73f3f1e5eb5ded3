/*
 * Loads an ad's car details and the company's details, sends a logged-in inquiry about the ad and
 * adds a chat topic for a customer, each as its own request. All four share the view's
 * showProgress, hideProgress and error, so when two requests overlap, the first to end hides the
 * indicator.
 */
package com.garlador.mall.presenter.car

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.CompanyDetailsResponse
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.car.CarDetailsView

/**
 * Every method builds a new API client from context for its one request.
 */
class CarDetailsPresenter(internal var context: Context, internal var view: CarDetailsView) {

    fun getCompanyDetails() =
        API(context).getCompanyDetails(context).getObjectObservable(CompanyDetailsResponse::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCompanyDetailsResponse)

    /**
     * adId is sent as given, and the parsed CarDetailsResponse goes to successCarSaleDetails.
     */
    fun getCarDetails(adId: String) =
        API(context).getCarDetails(context, adId).getObjectObservable(CarDetailsResponse::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCarSaleDetails)

    /** The logged-in inquiry (no OTP); 409 means already inquired. */
    fun postUsedCarInquiry(adId: String, remark: String) =
        API(context).postUsedCarInquiry(context, adId, remark).getObjectObservable(UsedCarInquiryResponse::class.java)
            .observe(view::showProgress, view::hideProgress, view::error, view::successCarInquiryResponse)

    /**
     * The reply stays raw text, and successTopic reads it.
     */
    fun addChatId(id: String, topic: String) =
        API(context).addChatTopicOfCustomer(context, id, topic).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successTopic)
}
