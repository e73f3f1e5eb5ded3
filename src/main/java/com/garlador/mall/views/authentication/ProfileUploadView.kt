/*
 * Progress, success and error callbacks carrying UploadProfileResponse, with
 * ProfileUpload-specific names. Those names let one class implement this alongside other
 * progress-bearing views without the methods merging.
 */
package com.garlador.mall.views.authentication

import com.garlador.mall.model.profile.UploadProfileResponse

interface ProfileUploadView {

    fun showProgressProfileUpload()
    fun hideProgressProfileUpload()

    fun successProfileUpload(data: UploadProfileResponse)

    fun errorProfileUpload(e: Throwable)

}
