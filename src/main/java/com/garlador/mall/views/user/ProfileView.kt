/*
 * Profile screen callbacks: fetching and updating the profile, city and district lists, and image
 * upload each get their own success method.
 */
package com.garlador.mall.views.user

import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.profile.ProfileData
import com.garlador.mall.model.profile.UploadProfileResponse

interface ProfileView {

    fun showProgress()
    fun hideProgress()
    fun successGetProfile(data: ProfileData)
    fun successUpdateProfile(data: String)
    fun successCity(data: List<CityData>)
    fun successDistrict(data: List<DistrictData>)
    fun successUploadImage(data:UploadProfileResponse)
    /**
     * One error method serves all of the success methods above, so the Throwable is the only clue
     * to which call failed.
     */
    fun error(e: Throwable)
}
