/*
 * Backs a profile screen by updating and loading the user's profile, uploading a profile picture
 * and loading city and district lists, sending each result to one ProfileView. Every method
 * follows the same path: a new API client issues the request, RxJava runs it on the IO scheduler,
 * and the observer receives results on the main thread. All five methods share the view's single
 * showProgress, hideProgress and error callbacks, so the error callback alone does not say which
 * request failed, and when requests overlap the first to finish hides the indicator. Unlike the
 * other presenters it holds a plain Context rather than an Activity.
 */
package com.garlador.mall.presenter.user

import android.content.Context

import com.apiclient.API
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.profile.ProfileData
import com.garlador.mall.model.profile.UploadProfileResponse
import com.garlador.mall.views.user.ProfileView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.math.BigInteger

class ProfileSettingPresenter (internal var context: Context, internal var view: ProfileView) {
    /**
     * All ten values are forwarded unchanged and in this order to putUpdateProfile, and the reply
     * goes as a raw string to successUpdateProfile. mobile is a BigInteger, so a number longer
     * than a Long can hold still passes through without overflow.
     */
    fun UpdateProfile(name:String,address:String,mobile_code:Int,mobile:BigInteger,city:String,
                      districtId:String,email:String,zipcode:String,remarks:String,img_url:String){
        API(context).putUpdateProfile(context,name,address,mobile_code,mobile,city,districtId,email,zipcode,remarks,img_url)
                .getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: String) {
                        view.successUpdateProfile(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })

    }
    /**
     * The response is parsed into a single ProfileData object before it reaches the view.
     */
    fun getProfile(){
        API(context).getProfile(context)
                .getObjectObservable(ProfileData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ProfileData> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }

                    override fun onNext(data: ProfileData) {
                        view.successGetProfile(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })

    }

    /**
     * The file is handed to the API layer as is, with no check here on its existence or size; the
     * parsed UploadProfileResponse goes to successUploadImage.
     */
    fun postUploadPic(file: File){
        API(context).postUploadPic(context,file)
                .getObjectObservable(UploadProfileResponse::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UploadProfileResponse> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress()
                    }


                    override fun onNext(data: UploadProfileResponse) {
                        view.successUploadImage(data)
                    }

                    override fun onError(e: Throwable) {
                        view.error(e)
                        view.hideProgress()
                    }

                })

    }
    /**
     * The reply for the given stateId is parsed as a list of CityData and passed to successCity as
     * received, after which onComplete hides the progress.
     */
    fun getCity(stateId: String){
        API(context).getCity(context,stateId)
                .getObjectListObservable(CityData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CityData>> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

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

                })

    }
    /**
     * Both ids are forwarded to getDistrict and the reply is parsed as a list of DistrictData;
     * failures use the same error callback as every other request here.
     */
    fun getDistrict(stateId: String,districtId : String){
        API(context).getDistrict(context,stateId,districtId)
                .getObjectListObservable(DistrictData::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<DistrictData>> {
                    override fun onComplete() {
                        view.hideProgress()
                    }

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

                })

    }
}
