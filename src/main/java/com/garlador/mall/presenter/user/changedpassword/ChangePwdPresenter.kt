package com.garlador.mall.presenter.user.changedpassword

import android.content.Context
import com.apiclient.API
import com.garlador.mall.presenter.observe
import com.garlador.mall.views.user.changedpassword.ChangePasswordView

class ChangePwdPresenter(internal var context: Context, internal var view: ChangePasswordView) {

    /** For an account with no password yet (e.g. a social login). */
    fun setPassword(password: String) =
        API(context).postSetPassword(context, password).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successUpdatePassword)

    /** 409 means the new password equals the old one. */
    fun setChangePwd(oldPassword: String, newPassword: String) =
        API(context).postChangePassword(context, oldPassword, newPassword).stringObservable
            .observe(view::showProgress, view::hideProgress, view::error, view::successUpdatePassword)
}
