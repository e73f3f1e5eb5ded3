/*
 * Runs the network requests of a car-sale form and hands each result to a SaleCarView. Each method
 * builds a fresh API from the stored context and moves the request onto the io scheduler. Results
 * come back on the Android main thread. Every request drives the view the same way: showProgress
 * when it starts, one success method per value, then hideProgress once it finishes or fails, with
 * error reported before the progress is hidden. The lookup methods form two chains, where an id
 * chosen from one list is the argument of the next: brand, year, model, trim, and state, city,
 * district. The three post methods send the filled-in form.
 */
package com.garlador.mall.presenter.user.carpos.sale

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.CarSellPreviewResponse
import com.garlador.mall.model.car_sale.CarTrimData
import com.garlador.mall.model.car_sale.CarTypeData
import com.garlador.mall.model.car_sale.CarYearData
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.views.user.carpos.sale.SaleCarView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

/**
 * Both properties are vars, and every observer below reads view when its callback fires, not when
 * the request starts. If view is reassigned while a request is in flight, the result goes to the
 * new view. No state is kept between calls, and requests are not counted, so the first of two
 * overlapping requests to finish will hide the progress shown for both.
 */
class SaleCarPresenter internal constructor(internal var context: Context, internal var view: SaleCarView) {

    /**
     * Starts the vehicle chain and takes no input. Its brand list supplies the brandId for
     * getCarYearList and the later steps.
     */
    fun getCarBrandList() {

        // The same chain shape repeats in every method. subscribeOn moves the API work off the
        // caller's thread, and observeOn delivers onNext, onError and onComplete on the main
        // thread, where the view may touch widgets.
        API(context).getCarBrandList(context).getObjectListObservable(CarBrandData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CarBrandData>> {
                    // onSubscribe is called synchronously during subscribe on the calling thread,
                    // not through observeOn. Calling this method from the main thread keeps
                    // showProgress on the UI thread.
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    // Each list the observable emits is forwarded as is, with no filtering or
                    // sorting, so an empty list reaches the view as an empty list.
                    override fun onNext(data: List<CarBrandData>) {
                        view.successCarBrand(data)
                    }

                    // RxJava ends a stream with either onError or onComplete, never both. So
                    // exactly one of these two paths hides the progress after a request ends.
                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                    // Runs only after every onNext has returned, so the view has already received
                    // its data when the progress is hidden.
                    override fun onComplete() {
                        view.hideProgress()
                    }
                })

    }

    /**
     * Second step of the vehicle chain: brandId is forwarded unchanged and the years come back
     * through successCarYear.
     */
    fun getCarYearList(brandId: String) {

        API(context).getCarYearList(context, brandId).getObjectListObservable(CarYearData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CarYearData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<CarYearData>) {
                        view.successCarYear(data)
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
     * Third step, which needs both earlier choices. For example, after brand "12" and year "2018"
     * are picked, getCarModelList("12", "2018") asks for the models of that pair and passes them
     * to successCarModel.
     */
    fun getCarModelList(brandId: String, year: String) {

        API(context).getCarModelList(context, brandId, year).getObjectListObservable(CarModelData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CarModelData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<CarModelData>) {
                        view.successCarModel(data)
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
     * Last vehicle step, taking all three earlier choices in brand, year, model order. The result
     * goes to successCarTrim.
     */
    fun getCarTrimList(brandId: String, year: String, modelId: String) {

        API(context).getCarTrimList(context, brandId, year, modelId).getObjectListObservable(CarTrimData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CarTrimData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<CarTrimData>) {
                        view.successCarTrim(data)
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
     * One method serves every lookup kind selected by infoType. Every result arrives through the
     * same successCarType, so the view has to keep track of which infoType it asked for when
     * several are requested.
     */
    fun getCarType(infoType: String) {

        API(context).getCarType(context, infoType).getObjectListObservable(CarTypeData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CarTypeData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<CarTypeData>) {
                        view.successCarType(data)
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
     * Starts the location chain. Its list supplies the stateId for getCity.
     */
    fun getState() {
        API(context).getState(context).getObjectListObservable(StateData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<StateData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<StateData>) {
                        view.successState(data)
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
     * Second location step. stateId is forwarded unchanged and the cities come back through
     * successCity.
     */
    fun getCity(stateId: String) {
        API(context).getCity(context, stateId).getObjectListObservable(CityData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CityData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<CityData>) {
                        view.successCity(data)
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
     * Both ids are forwarded to API.getDistrict in the order given, and the result goes to
     * successDistrict.
     */
    fun getDistrict(stateId: String, districtId: String) {
        API(context).getDistrict(context, stateId, districtId).getObjectListObservable(DistrictData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<DistrictData>> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: List<DistrictData>) {
                        view.successDistrict(data)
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
     * Takes 29 values and forwards them positionally to API.postCarSell. All are Strings except
     * files and is_nti_product. Two adjacent String arguments swapped here or at a call site would
     * still compile, so the order must match the API method exactly.
     */
    fun postCarSell(brand_id: String, year: String, model_id: String, trim_id: String, fuel_type_id: String,
                    car_type_id: String, transmission_type_id: String, kms_driven: String, no_of_owner: String,
                    condition_grade: String, ad_title: String, ad_desc: String,
                    files: ArrayList<File>, sell_price: String, stateId: String, cityId: String, districtId: String,
                    power_window: String, power_stearing: String, vin_number: String,
                    car_class: String ,car_colour: String, car_seat_capacity: String,
                    license_exp_month: String, license_exp_year: String,
                    reg_date: String, cert_issue_date: String, number_plate: String, is_nti_product: Boolean) {
        // stringObservable hands the raw response body to the view without parsing it into a
        // model, unlike the lookups and the preview.
        API(context).postCarSell(context,
                brand_id,
                year,
                model_id,
                trim_id,
                fuel_type_id,
                car_type_id,
                transmission_type_id,
                kms_driven,
                no_of_owner,
                condition_grade,
                ad_title,
                ad_desc,
                files,
                sell_price,
                stateId,
                cityId,
                districtId,
                power_window,
                power_stearing,
                vin_number,
                car_class,car_colour,car_seat_capacity,
                license_exp_month,license_exp_year,
                reg_date,cert_issue_date,number_plate,is_nti_product).stringObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: String) {
                        // Shared with updateCarSell. The view gets the same callback for a new
                        // post and for an update and cannot tell them apart from the string alone.
                        view.successCarSalePostUpdate(data)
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
     * Takes the same 29 values as postCarSell, in the same order, plus five contact fields, 34 in
     * all. Only the two country codes may be null, and they are passed through as is.
     */
    fun postCarSellPreview(brand_id: String, year: String, model_id: String, trim_id: String, fuel_type_id: String,
                    car_type_id: String, transmission_type_id: String, kms_driven: String, no_of_owner: String,
                    condition_grade: String, ad_title: String, ad_desc: String,
                    files: ArrayList<File>, sell_price: String, stateId: String, cityId: String, districtId: String,
                    power_window: String, power_stearing: String, vin_number: String,
                    car_class: String ,car_colour: String, car_seat_capacity: String,
                    license_exp_month: String, license_exp_year: String,
                    reg_date: String, cert_issue_date: String, number_plate: String, is_nti_product: Boolean,
                    whatsAppNo: String,phoneNo: String,emailId: String,
                    countryCodePhoneNo: String?,countryCodeWhatsAppNo: String?) {
        // The response is parsed into a CarSellPreviewResponse through getObjectObservable, and
        // the view receives that object rather than a string.
        API(context).postCarSellPreview(context,
                brand_id,
                year,
                model_id,
                trim_id,
                fuel_type_id,
                car_type_id,
                transmission_type_id,
                kms_driven,
                no_of_owner,
                condition_grade,
                ad_title,
                ad_desc,
                files,
                sell_price,
                stateId,
                cityId,
                districtId,
                power_window,
                power_stearing,
                vin_number,
                car_class,car_colour,car_seat_capacity,
                license_exp_month,license_exp_year,
                reg_date,cert_issue_date,number_plate,is_nti_product,
                whatsAppNo,phoneNo,emailId,countryCodePhoneNo,countryCodeWhatsAppNo)
                .getObjectObservable(CarSellPreviewResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CarSellPreviewResponse> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }
                    override fun onNext(data: CarSellPreviewResponse) {
                        // Receives the parsed preview object. The view decides what to show, and
                        // the presenter does not send a post afterwards on its own.
                        view.successCarSalePreview(data)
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
     * The first 19 parameters match postCarSell's first 19 in order, followed by postAdId and
     * vinNumber, 21 in all. The class, colour, seat, licence, date, number plate and nti fields
     * are not part of an update.
     */
    fun updateCarSell(brand_id: String, year: String, model_id: String, trim_id: String, fuel_type_id: String,
                      car_type_id: String, transmission_type_id: String, kms_driven: String, no_of_owner: String,
                      condition_grade: String, ad_title: String, ad_desc: String,
                      files: ArrayList<File>, sell_price: String, stateId: String, cityId: String, districtId: String,
                      power_window: String, power_stearing: String, postAdId: String, vinNumber: String) {
        // Also positional: postAdId comes just before vinNumber, and both are Strings, so swapping
        // them would still compile.
        API(context).updateCarSell(context,
                brand_id,
                year,
                model_id,
                trim_id,
                fuel_type_id,
                car_type_id,
                transmission_type_id,
                kms_driven,
                no_of_owner,
                condition_grade,
                ad_title,
                ad_desc,
                files,
                sell_price,
                stateId,
                cityId,
                districtId,
                power_window,
                power_stearing,
                postAdId,vinNumber).stringObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: String) {
                        // Same callback as postCarSell, so any handling added to
                        // successCarSalePostUpdate applies to both new posts and updates.
                        view.successCarSalePostUpdate(data)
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
