/*
 * Drives the vehicle screens: it lists the user's vehicles, adds one with or without a photo,
 * updates or deletes one, and uploads a vehicle picture. Every method builds a new API client,
 * runs its request on an IO thread, delivers results on the main thread, and wraps the work in
 * showProgress and hideProgress. All six methods share the view's single error and progress
 * callbacks, so overlapping requests toggle the same indicator. Only the success callback tells
 * them apart.
 */
package com.garlador.mall.presenter.user.vehicle

import android.content.Context
import com.apiclient.API
import com.garlador.mall.model.customer.CustVehicleData
import com.garlador.mall.model.customer.UploadVehicleResponse
import com.garlador.mall.views.user.vehicle.VehicleView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The context is used both to build each API client and as an argument to every request method.
 */
class VehiclePresenter(internal var context: Context, internal var view: VehicleView) {

    /**
     * Parses the response into CustVehicleData objects and passes the list straight to
     * successVehicleListResponse.
     */
    fun getVehicleList(){
        API(context).getVehicleList(context).getObjectListObservable(CustVehicleData::class.java).subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<List<CustVehicleData>> {
            // onSubscribe runs as soon as subscribe is called, before the request starts on the IO
            // thread, so the spinner appears at once.
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(data: List<CustVehicleData>) {
                view.successVehicleListResponse(data)
            }

            // Errors go to view.error first, then the spinner is hidden, because a stream that
            // errors never reaches onComplete.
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
     * Sends the eleven text fields plus a photo file in one request, and the string reply goes to
     * successAddNewVehicle.
     */
    fun postAddNewVehicle(
        registration_mark1: String,
        registration_mark2: String,
        registration_mark3: String,
        make: String,
        model: String,
        year: String,
        color: String,
        chassis_no: String,
        vehicle_class: String,
        date_of_registration: String,
        date_of_issue: String,
        photos: File
    ){
        // Arguments are passed in the same order as the parameters. Swapping two String fields
        // here would still compile but would send the wrong data.
        API(context).postAddNewVehicle(context ,registration_mark1 ,   registration_mark2 ,   registration_mark3 ,   make ,   model ,   year ,
            color , chassis_no ,   vehicle_class , date_of_registration ,   date_of_issue , photos).getStringObservable().subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(data: String) {
                view.successAddNewVehicle(data)
            }

            override fun onError(e: Throwable) {
                view.error(e)
                view.hideProgress()
            }

            // Hides the spinner when the request finishes without error, after
            // successAddNewVehicle has run for each emitted reply.
            override fun onComplete() {
                view.hideProgress()

            }
        })
    }

    /**
     * Takes the same eleven fields as postAddNewVehicle but no file, and uses the same
     * successAddNewVehicle callback. The view therefore cannot tell from the callback which of the
     * two ran.
     */
    fun postAddNewVehicleWithoutImage(
        registration_mark1: String,
        registration_mark2: String,
        registration_mark3: String,
        make: String,
        model: String,
        year: String,
        color: String,
        chassis_no: String,
        vehicle_class: String,
        date_of_registration: String,
        date_of_issue: String
    ){
        API(context).postAddNewVehicleWithoutImage(context ,registration_mark1 ,   registration_mark2 ,   registration_mark3 ,   make ,   model ,   year ,
            color , chassis_no ,   vehicle_class , date_of_registration ,   date_of_issue ).getStringObservable().subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(data: String) {
                view.successAddNewVehicle(data)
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
     * Here photos is a String rather than a File, and id picks the vehicle to change. Success is
     * also reported through successAddNewVehicle, which both add methods share.
     */
    fun updateVehicle(  registration_mark1: String,
                        registration_mark2: String,
                        registration_mark3: String,
                        make: String,
                        model: String,
                        year: String,
                        color: String,
                        chassis_no: String,
                        vehicle_class: String,
                        date_of_registration: String,
                        date_of_issue: String,
                        photos: String,
                        id: String
    ){
        API(context).updateVehicle(context ,registration_mark1 ,   registration_mark2 ,   registration_mark3 ,   make ,   model ,   year ,
            color , chassis_no ,   vehicle_class , date_of_registration ,   date_of_issue , photos , id).getStringObservable().subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(data: String) {
                view.successAddNewVehicle(data)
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
     * Deletes the vehicle with the given id and hands the raw string reply to
     * successDeleteVehicle.
     */
    fun deleteVehicle(id: String ){
        API(context).deleteVehicle(context , id).getStringObservable().subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(data: String) {
                view.successDeleteVehicle(data)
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
     * Uploads a single file for vehicleId. Unlike the other write methods, the reply is parsed
     * into an UploadVehicleResponse object before it reaches successUploadImage.
     */
    fun postVehiclePic(file : File , vehicleId : String){
        API(context).postVehiclePic(context , file , vehicleId).getObjectObservable(UploadVehicleResponse::class.java).subscribeOn(
            Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :  Observer<UploadVehicleResponse> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onNext(data: UploadVehicleResponse) {
                view.successUploadImage(data)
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
