/*
 * Runs a sign-up screen with two flows that share one country selection. In the first, a form of
 * user name, mobile number and password goes through SignUpPresenter; on success the token,
 * currency and customer details are saved and the user is routed by account status. In the second,
 * the mobile number is checked through SignUpCheckMobileNumberPresenter, and the reply opens
 * either UpdatePassword or SignUpDetailsActivity. Both screens are started with BACk_CODE_SUC, so
 * their success also closes this activity. countryCode and countryRegion start at fixed defaults
 * in FirstLoad and are replaced by CountryActivity's result.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.activities.authold.SignUpDetailsActivity
import com.garlador.mall.model.CountryData
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.presenter.SignUpPresenter
import com.garlador.mall.presenter.authentication.SignUpCheckMobileNumberPresenter
import com.garlador.mall.utils.BACk_CODE_SUC
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.IgnoreSpaceInPassword
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.PasswordFieldHideShow
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.utils.setCountryCode
import com.garlador.mall.utils.setCountryRegion
import com.garlador.mall.utils.setCurrencySymbol
import com.garlador.mall.utils.setExchangeRate
import com.garlador.mall.utils.setIsLoginSuccess
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.setMobileNo
import com.garlador.mall.utils.setStatus
import com.garlador.mall.utils.setUserName
import com.garlador.mall.utils.startLocationUpdates
import com.garlador.mall.views.SignUpView
import com.garlador.mall.views.authentication.SignUpCheckMobileView
import kotlinx.android.synthetic.main.signup.*
import java.math.BigInteger
import java.util.HashMap

class SignUp : AppCompatActivity(), View.OnClickListener, SignUpView,SignUpCheckMobileView {

    /**
     * Created in FirstLoad and used with !!, so SubmitSignUp must not run before onCreate has
     * finished.
     */
    var presenter: SignUpPresenter? = null
    var context: Context? = null
    /**
     * Holds only the digits, without "+", such as "852"; requests convert it with toInt(), so it
     * must stay numeric.
     */
    var countryCode: String? = ""
    var countryRegion: String? = ""
    var mCountryData:CountryData? = null

    private lateinit var activity: Activity
    private var signUpCheckMobileNumberPresenter: SignUpCheckMobileNumberPresenter? = null

    /**
     * setContentView must come before any synthetic view such as centerTitleToolbar or imgBack is
     * touched; FirstLoad runs last because it wires those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup)
        context = this
        activity = this

        setSupportActionBar(centerTitleToolbar)
        // The !! holds only because setSupportActionBar was called on the line above.
        supportActionBar!!.title = getString(R.string.sign_up)
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        FirstLoad()
    }

    fun FirstLoad() {
        // These defaults give both flows a country before the user picks one, so the labels first
        // show "HK" and "+852".
        countryCode = "852"
        countryRegion = "HK"
        lblCountryRegion.setText(countryRegion)
        lblCountryCode.setText("+" + countryCode)

        IgnoreSpaceInPassword(this, txtPassword)

        ckPassword.setOnCheckedChangeListener({ buttonView, isChecked ->
            PasswordFieldHideShow(context!!, txtPassword, isChecked)
        })
        imgBack.setOnClickListener(this)
        divCountryName.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        presenter = SignUpPresenter(context!!, this)

        // Must run after countryCode and countryRegion are set, since callCountryCodeDisplay
        // copies them into the second pair of labels.
        callSignUpNewFlow()

    }

    private fun callSignUpNewFlow() {
        signUpCheckMobileNumberPresenter = SignUpCheckMobileNumberPresenter(context!!,this)
        btnSignUpNew.setOnClickListener(this)
        llCountryCode.setOnClickListener(this)
        callCountryCodeDisplay()
    }


    /**
     * Keeps the new flow's labels (tv*) matching the current selection; onActivityResult calls it
     * again after each pick.
     */
    private fun callCountryCodeDisplay() {
        tvCountryRegion.setText(countryRegion)
        tvCountryCode.setText("+" + countryCode)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> onBackPressed()
            R.id.divCountryName -> {
                // Only divCountryName goes through onTwiceClick; llCountryCode opens the same
                // picker without it.
                onTwiceClick(view)
                startActivityforResult(this, CountryActivity::class.java, REQUEST_COUNTRY_CODE, false)
            }
            R.id.btnSignUp -> SubmitSignUp()
            R.id.llCountryCode -> startActivityforResult(this, CountryActivity::class.java, REQUEST_COUNTRY_CODE, false)
            R.id.btnSignUpNew -> {
                val mobileNo = edtMobileNumber.text.toString().trim()

                if (TextUtils.isEmpty(mobileNo)) {
                    ToastMessage(this, getString(R.string.enter_your_mobile_number))
                    return
                    }
                if (isNetworkConnectionAvailable(this)) {
                    if (isNetworkConnectionAvailable(context!!)) {
                        // BigInteger(String) accepts only digits with an optional sign, so input
                        // like "12a" throws NumberFormatException here. When no connection is
                        // found, nothing happens and no message is shown.
                        signUpCheckMobileNumberPresenter!!.sendCheckMobileNumber(BigInteger(edtMobileNumber.text.toString().trim()), countryCode!!.toInt())
                            }
                        }

                   }
            }
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, showing a toast and
     * focusing it. The mobile number is then parsed with toLong(), so "98765432" is sent as
     * 98765432L, and non-digit text throws.
     */
    fun SubmitSignUp() {

        if (TextUtils.isEmpty(txtUserName.text.toString().trim())) {
            ToastMessage(this, getString(R.string.enter_user_name))
            txtUserName.requestFocus()
            return
        }
        // FirstLoad and onActivityResult always write "+" plus the code here, so after FirstLoad
        // this label holds at least "+".
        if (TextUtils.isEmpty(lblCountryCode.text.toString().trim())) {
            ToastMessage(this, getString(R.string.select_country))
            lblCountryCode.requestFocus()
            return
        }
        if (TextUtils.isEmpty(txtMobileNumber.text.toString().trim())) {
            ToastMessage(this, getString(R.string.enter_your_mobile_number))
            txtMobileNumber.requestFocus()
            return
        }
        if (TextUtils.isEmpty(txtPassword.text.toString().trim())) {
            ToastMessage(this, getString(R.string.enter_your_password))
            txtPassword.requestFocus()
            return
        }
        if (isNetworkConnectionAvailable(this)) {
            presenter!!.setSignUp(countryCode!!.toInt(), txtMobileNumber.text.toString().trim().toLong(), txtPassword.text.toString().trim(), txtUserName.text.toString().trim());
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Saves every field before choosing a route, so the next screen can read them from storage.
     * Status 3 opens VerifyOTP, status 1 marks login as done and closes the screen, and any other
     * value, such as 2, marks login as failed and opens BlockedUser.
     */
    override fun successResponse(data: SignUpResponse) {
        setLoginToken(this, data.token)
        setCurrencySymbol(this, data.currencyDetail.symbol)
        setExchangeRate(this, data.currencyDetail.exchange_rate.toString())

        setUserName(this, data.cust_detail.name)
        setMobileNo(this, data.cust_detail.mobile_no.toString())
        setCountryCode(this, data.cust_detail.country_code.toString())
        setCountryRegion(this, data.cust_detail.country_region)
        setStatus(this, data.cust_detail.status)

        if (data.cust_detail.status == 3) {
            NewIntentWithAnimation(this, VerifyOTP::class.java, false, true)
        } else if (data.cust_detail.status == 1) {
            setIsLoginSuccess(this, true)
            finish()
        } else {
            setIsLoginSuccess(this, false)
            NewIntentWithAnimation(this, BlockedUser::class.java, false, true)
        }

    }

    /**
     * Any Throwable that is not an ANError throws ClassCastException at this cast. Status 409 gets
     * its own message; all other codes go to the shared onError handler.
     */
    override fun error(e: Throwable) {
        val error: ANError = e as ANError
        if (error.getErrorCode() == 409) {
            ToastMessage(this, getString(R.string.mobile_number_registered))
        } else {
            onError(this, error)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A country result is applied whenever data is present, whatever resultCode says. Both
        // pairs of labels are refreshed so the two flows send the same code.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion = data.getStringExtra(COUNTRY_REGION)
            lblCountryRegion.setText(countryRegion)
            lblCountryCode.setText("+" + countryCode)
            callCountryCodeDisplay()
        }
        // Passes RESULT_OK on to whatever started SignUp, so a finished UpdatePassword or
        // SignUpDetailsActivity closes this screen as well.
        if (requestCode == BACk_CODE_SUC && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        startLocationUpdates(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun showProgressCheckMobileNo() {
        ShowProgressDialog(this)
    }

    override fun hideProgressCheckMobileNo() {
        HideProgressDialog(this)
    }

    /**
     * Saves the returned token before UpdatePassword opens, and passes the code without "+", such
     * as "852".
     */
    override fun successCheckMobileNo(data: SendOTPResponse) {
        setLoginToken(this, data.token)
        var mLoginData:HashMap<String,Any> = hashMapOf()
        mLoginData["MobileNo"] = (edtMobileNumber.text.toString().trim())
        mLoginData["CountryCode"] = countryCode!!
        startActivityforResultWithData(this, UpdatePassword::class.java, BACk_CODE_SUC, mLoginData, false)

    }

    /**
     * The same cast rule applies as in error. The log line prints the error code, not the body,
     * and only when a body exists.
     */
    override fun errorCheckMobileNo(e: Throwable) {
        val error: ANError = e as ANError
        if (error.errorBody != null) {
            Log.e("finalErrorBody", error.errorCode.toString())
        }
        // A 500 shows a retry message, a 400 moves on to SignUpDetailsActivity, and any other code
        // gives the user no feedback.
        if (error.getErrorCode() == 500) {
            ToastMessage(this, getString(R.string.please_try_again_later))
        } else if (error.getErrorCode() == 400) {
            var mLoginData:HashMap<String,Any> = hashMapOf()
            mLoginData["MobileNo"] = (edtMobileNumber.text.toString().trim())
            mLoginData["CountryCode"] = countryCode!!.toString()
            // The receiving screen must read these exact key spellings; "countryRegion" is camel
            // case, unlike the other two keys.
            mLoginData["countryRegion"] = countryRegion!!.toString()
            startActivityforResultWithData(this, SignUpDetailsActivity::class.java, BACk_CODE_SUC, mLoginData, false)

        }

    }


}
