/*
 * Starts a password reset by checking a mobile number, then moving on to UpdatePassword. firstLoad
 * defaults the country to code 852 and region HK; tapping the country row opens CountryActivity
 * for a result, and onActivityResult replaces both values and their labels. Submit checks the
 * inputs and connectivity, then asks ForgotPasswordPresenter to check the number as a BigInteger
 * with an Int country code. On success, successSendOTPResponse stores the returned token and
 * passes the number and code on to UpdatePassword. Going back opens SignIn.
 */
package com.garlador.mall.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.model.CountryData
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.presenter.ForgotPasswordPresenter
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntent
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.views.SendOTPView
import kotlinx.android.synthetic.main.forgot_password.*
import java.math.BigInteger

class ForgotPassword : AppCompatActivity(), View.OnClickListener, SendOTPView {
    var presenter: ForgotPasswordPresenter? = null
    var context: Context? = null
    var mCountryData: CountryData? = null
    /**
     * Held without the leading plus, which only the label adds, because Submit parses it with
     * Integer.parseInt.
     */
    var countryCode: String? = ""
    var countryRegion: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password)
        context = this@ForgotPassword
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.setTitle(getString(R.string.forgot_password_title))
        imgBack.setVisibility(View.VISIBLE)
        imgMenu.setVisibility(View.GONE)
        firstLoad()
    }

    fun firstLoad() {
        countryCode = "852"
        countryRegion = "HK"
        lblCountryRegion.text = countryRegion
        lblCountryCode.text = "+$countryCode"
        imgBack.setOnClickListener(this)
        btnSend.setOnClickListener(this)
        divCountryName.setOnClickListener(this)
        // The presenter reports back through this activity's SendOTPView callbacks.
        presenter = ForgotPasswordPresenter(context!!, this)
        lblCountryCode.text = "+$countryCode"
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.divCountryName -> {
                onTwiceClick(view)
                startActivityforResult(
                    this,
                    CountryActivity::class.java,
                    REQUEST_COUNTRY_CODE,
                    false
                )
            }
            R.id.btnSend -> {
                onTwiceClick(view)
                Submit()
            }
        }
    }

    /**
     * Checks run in order, and the first empty field shows a toast, takes focus and stops the
     * submit.
     */
    fun Submit() {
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
        // With no connection the method just returns; nothing in this method tells the user.
        if (isNetworkConnectionAvailable(context!!)) {
            // For example, "0912345678" is sent as 912345678 with country code 852; a number
            // containing non-digits makes the BigInteger constructor throw.
            presenter!!.sendCheckMobileNumber(
                BigInteger(txtMobileNumber.text.toString().trim()),
                Integer.parseInt(countryCode!!)
            )
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successSendOTPResponse(data: SendOTPResponse) {
        // The token is saved before UpdatePassword opens.
        setLoginToken(this@ForgotPassword, data.token)
        val map = HashMap<String, Any>()
        // Passes the trimmed text as typed, so leading zeros dropped in the BigInteger sent above
        // are kept here.
        map["MobileNo"] = txtMobileNumber.text.toString().trim()
        map["CountryCode"] = countryCode!!
        NewIntentWithData(this@ForgotPassword, UpdatePassword::class.java, map, false, true)
    }

    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any returned intent with data updates the country.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion = data.getStringExtra(COUNTRY_REGION)
            lblCountryRegion.text = countryRegion
            lblCountryCode.text = "+$countryCode"
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes this screen; SignIn is then opened in its place.
        NewIntent(this@ForgotPassword, SignIn::class.java, false)
        NextPreviousAnimation(this, false, true)
    }
}
