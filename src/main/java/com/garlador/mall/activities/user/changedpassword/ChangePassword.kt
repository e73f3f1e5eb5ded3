/*
 * Lets the user either set a first password or change the existing one, choosing the path by
 * whether a login password is already stored. Input is checked on the screen in a fixed order, and
 * only valid values are passed to ChangePwdPresenter. The presenter reports back through the
 * ChangePasswordView callbacks: showProgress, hideProgress, successUpdatePassword and error. On
 * success the confirmed value becomes the stored login password and the screen closes. FirstLoad
 * must run before any click, because it creates the presenter and wires the listeners.
 */
package com.garlador.mall.activities.user.changedpassword

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.presenter.user.changedpassword.ChangePwdPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.IgnoreSpaceInPassword
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.PasswordFieldHideShow
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getLoginPassword
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLoginPassword
import com.garlador.mall.views.user.changedpassword.ChangePasswordView
import kotlinx.android.synthetic.main.change_password.*

class ChangePassword : AppCompatActivity(), View.OnClickListener,
    ChangePasswordView {
    // Holds this activity. It is assigned in onCreate before FirstLoad, and the visibility toggle
    // listeners read it later when they fire.
    lateinit var context: Context
    lateinit var changePwdPresenter: ChangePwdPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_password)
        context = this

        setSupportActionBar(centerTitleToolbar)
        // The !! relies on setSupportActionBar just above having installed the toolbar as the
        // action bar.
        supportActionBar!!.setTitle(getString(R.string.change_password))

        FirstLoad()
    }

    override fun onResume() {
        // This runs on every return to the screen, so the field's visibility follows the latest
        // stored password. For example, after a first password is set, later visits show the
        // current password field.
        super.onResume()
        // The current password field is only shown when a password is already stored
        if (TextUtils.isEmpty(
                getLoginPassword(
                    this
                )
            )
        )
            llCurrentPassword.visibility = View.GONE
        else llCurrentPassword.visibility = View.VISIBLE
    }


    fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The click handlers call this presenter. A click before this line would throw
        // UninitializedPropertyAccessException.
        changePwdPresenter = ChangePwdPresenter(this, this)
        IgnoreSpaceInPassword(this, txtCurrentPassword)
        IgnoreSpaceInPassword(this, txtNewPassword)
        IgnoreSpaceInPassword(this, txtConfirmPassword)
        btnSend.setOnClickListener(this)
        imgBack.setOnClickListener(this)

        // Each checkbox toggles visibility for one field only. The current password field has no
        // toggle.
        ckPassword.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                PasswordFieldHideShow(
                    context,
                    findViewById(R.id.txtNewPassword) as EditText,
                    isChecked
                )
            }
        })

        ckConfirmPassword.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                PasswordFieldHideShow(
                    context,
                    findViewById(R.id.txtConfirmPassword) as EditText,
                    isChecked
                )
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view would throw here.
        when (v!!.id) {
            R.id.btnSend -> {
                // No stored password means a new one is being set rather than changed
                if (TextUtils.isEmpty(
                        getLoginPassword(
                            this
                        )
                    )
                )
                    setPassword() else changePassword()
            }
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    // Checks stop at the first failure, and each field is trimmed before comparison. For example,
    // "abc " and "abc" count as matching.
    fun setPassword() {
        if (TextUtils.isEmpty(txtNewPassword.text.toString().trim())) {
            txtNewPassword.error = getString(R.string.please_enter_new_password)
            txtNewPassword.requestFocus()
        } else if (TextUtils.isEmpty(txtConfirmPassword.text.toString().trim())) {
            txtConfirmPassword.error = getString(R.string.please_enter_confirm_password)
            txtConfirmPassword.requestFocus()
        } else if (!TextUtils.equals(
                txtNewPassword.text.toString().trim(),
                txtConfirmPassword.text.toString().trim()
            )
        ) {
            ToastMessage(
                this,
                getString(R.string.password_not_matched)
            )
        } else {
            // The confirm field is sent. The check above has already shown it equals the trimmed
            // new password.
            changePwdPresenter.setPassword(txtConfirmPassword.text.toString().trim())
        }
    }

    fun changePassword() {
        if (TextUtils.isEmpty(txtCurrentPassword.text.toString().trim())) {
            txtCurrentPassword.error = getString(R.string.please_enter_current_password)
            txtCurrentPassword.requestFocus()
        } else if (!TextUtils.equals(txtCurrentPassword.text.toString().trim(), getLoginPassword(this))) {
            ToastMessage(
                this,
                getString(R.string.old_password_not_matched)
            )
        } else if (TextUtils.isEmpty(txtNewPassword.text.toString().trim())) {
            txtNewPassword.error = getString(R.string.please_enter_new_password)
            txtNewPassword.requestFocus()
        } else if (TextUtils.isEmpty(txtConfirmPassword.text.toString().trim())) {
            txtConfirmPassword.error = getString(R.string.please_enter_confirm_password)
            txtConfirmPassword.requestFocus()
        } else if (!TextUtils.equals(
                txtNewPassword.text.toString().trim(),
                txtConfirmPassword.text.toString().trim()
            )
        ) {
            ToastMessage(
                this,
                getString(R.string.password_not_matched)
            )
        } else {
            // The typed current password is sent together with the new one.
            changePwdPresenter.setChangePwd(
                txtCurrentPassword.text.toString().trim(),
                txtConfirmPassword.text.toString().trim()
            )
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(
            this
        )
    }

    // Saves the trimmed confirm field as the login password. From then on, onClick takes the
    // changePassword path and onResume shows the current password field.
    override fun successUpdatePassword(data: String) {
        setLoginPassword(
            this,
            txtConfirmPassword.text.toString().trim()
        )
        ToastMessage(
            this,
            getString(R.string.success_change_pass)
        )
        onBackPressed()
    }

    override fun error(e: Throwable) {
        // Assumes every reported error is an ANError. Any other Throwable makes this cast throw a
        // ClassCastException.
        val error = e as ANError
        // 409: the new password equals the old one
        if (error.errorCode == 409)
            ToastMessage(
                this,
                getString(R.string.new_password_not_same_old_password)
            )
        else onError(
            this,
            error
        )
    }

    // The back arrow and a successful update both end here, so both leave with the same
    // transition. The animation is requested after super.onBackPressed has begun finishing the
    // activity.
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }
}
