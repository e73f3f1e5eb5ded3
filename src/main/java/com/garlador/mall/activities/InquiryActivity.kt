/*
 * Collects a name, phone number, email and remark for an inquiry about the ad whose id arrives as
 * INTENT_DATA, checks the phone with a one-time password, and submits everything through
 * InquiryPresenter. Tapping the send-OTP view checks the name and number, then asks the presenter
 * to send a code. On success, an SmsReceiver listener is bound that writes the code into the PIN
 * view. Submitting checks every field and posts the verification with the ad id. The presenter
 * answers through the SendOTPView and CarInquiryVerifyView callbacks, and the country picker
 * returns its code and region through onActivityResult.
 */
package com.garlador.mall.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.presenter.InquiryPresenter
import com.garlador.mall.service_reciver.SmsReceiver
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.EmailValidaton
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.OTP_REGEX
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.views.CarInquiryVerifyView
import com.garlador.mall.views.SendOTPView
import com.garlador.mall.views.SmsListener

import kotlinx.android.synthetic.main.activity_inquiry.*

import java.util.regex.Pattern

class InquiryActivity : AppCompatActivity(), View.OnClickListener, SendOTPView, CarInquiryVerifyView {

    lateinit var context: Context
    lateinit var presenter: InquiryPresenter
    /**
     * Holds the dialling code as bare digits, such as "852", and is what submitVerify sends;
     * lblCountryCode shows the same value with a "+" in front.
     */
    var countryCode: String? = ""
    var countryRegion: String? = ""
    /**
     * Overwritten by every OTP match in every received SMS, so it ends up holding the most recent
     * one.
     */
    var Otp = ""
    /**
     * Assigned only when the launching intent carries INTENT_DATA; the same guard decides whether
     * the presenter and the click listeners exist.
     */
    lateinit var adsId:String
    /**
     * Kept so onDestroy can unbind the listener that ReadOTP registered with SmsReceiver.
     */
    private var smsListener: SmsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inquiry)
        context = this
        FirstLoad()
    }

    private fun FirstLoad() {

        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.sign_up)

        // Hong Kong is preselected, so the labels are filled before the user opens the country
        // picker.
        countryCode = "852"
        countryRegion = "HK"
        lblCountryRegion.text = countryRegion
        lblCountryCode.text = "+$countryCode"
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE


        // Without an ad id, no presenter is created and no click listener is set, so none of the
        // buttons respond.
        if (intent.getStringExtra(INTENT_DATA) != null) {
            adsId = intent.getStringExtra(INTENT_DATA)!!
            presenter = InquiryPresenter(context, this)

            imgBack.setOnClickListener(this)
            tvSendOTP.setOnClickListener(this)
            divCountryName.setOnClickListener(this)
            btnSubmit.setOnClickListener(this)
        }



    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.divCountryName -> {
                onTwiceClick(view)
                // The picker's reply comes back to onActivityResult under REQUEST_COUNTRY_CODE.
                startActivityforResult(CountryActivity::class.java!!, REQUEST_COUNTRY_CODE, false)

            }
            R.id.tvSendOTP -> {
                onTwiceClick(view)
                SubmitSendOTP()
            }
            R.id.btnSubmit -> {
                submitVerify()
            }
        }
    }

    override fun onDestroy() {
        // Detaches the SMS listener so a later message cannot call into this activity's views
        // after it is gone.
        smsListener?.let { SmsReceiver.unbindListener(it) }
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this!!, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(this)

    }

    override fun hideProgress() {
        HideProgressDialog(this)

    }

    override fun successSendOTPResponse(data: SendOTPResponse) {
        ToastMessage(this, getString(R.string.otp_send_successfully))
        Log.e("OTP Done", "" + data)

        ReadOTP()
    }

    override fun successCarInquiryResponse(data: UsedCarInquiryResponse) {
        ToastMessage(this, getString(R.string.inquiry_submit))
        onBackPressed()
    }

    /**
     * A 409 from the server means an inquiry was already sent for this ad and only shows a
     * dedicated toast; any other code goes to the shared onError handler.
     */
    override fun error(e: Throwable) {
        val anError = e as ANError
        if (anError.errorCode == 409) {
            ToastMessage(this, getString(R.string.already_inquire_submit))
        } else {
            onError(this, anError)
        }

    }

    // Fills the PIN view with the last OTP match found in an incoming SMS
    fun ReadOTP() {
        // This is bound only after the server confirms that an OTP was sent, so earlier SMS
        // messages are not read.
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String) {
                val pattern = Pattern.compile(OTP_REGEX)
                val matcher = pattern.matcher(messageText)
                while (matcher.find()) {
                    Otp = matcher.group()
                }
                lblPinView.setText(Otp)
            }
        }.also { smsListener = it })

    }

    fun SubmitSendOTP() {

        // The checks run in order and stop at the first blank field, which gets a toast and the
        // focus; no request is made until all three are filled.
        when {
            TextUtils.isEmpty(txtName.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.enter_name))
                txtName.requestFocus()
                return
            }
            TextUtils.isEmpty(lblCountryCode.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.select_country))

                lblCountryCode.requestFocus()
                return
            }
            TextUtils.isEmpty(txtMobileNumber.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.enter_your_mobile_number))

                txtMobileNumber.requestFocus()
                return
            }
            else -> {

                if (isNetworkConnectionAvailable(this)) {
                    // The label text is parsed together with its plus sign, so "+852" becomes 852,
                    // and the trimmed mobile text becomes a Long.
                    presenter.postSendOTP(lblCountryCode.text.toString().toInt(), txtMobileNumber.text.toString().trim().toLong())
                }

            }
        }
    }


    fun submitVerify() {
        // Uses the same first-failure order as SubmitSendOTP, then adds the PIN and email checks;
        // because the when branches are exclusive, no early return is needed.
        when {
            TextUtils.isEmpty(txtName.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.enter_name))

                txtName.requestFocus()
            }
            TextUtils.isEmpty(lblCountryCode.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.select_country))
                lblCountryCode.requestFocus()
            }
            TextUtils.isEmpty(txtMobileNumber.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.enter_your_mobile_number))
                txtMobileNumber.requestFocus()
            }
            TextUtils.isEmpty(lblPinView.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.please_enter_otp))
                lblPinView.requestFocus()
            }
            TextUtils.isEmpty(txtEmail.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.enter_email))
                txtEmail.requestFocus()
            }
            // A non-empty email that fails EmailValidaton gets the same prompt as a blank one.
            !EmailValidaton(this, txtEmail.text.toString().trim { it <= ' ' }) -> {
                ToastMessage(this, getString(R.string.enter_email))
                txtEmail.requestFocus()
            }
            else -> {
                if (isNetworkConnectionAvailable(context)) {

                    // Sends the bare countryCode field rather than the "+" label, and passes the
                    // PIN as a Long together with the ad id from the intent.
                    presenter.postInquiryVerify(txtName.text.toString(), txtEmail.text.toString(), txtRemark.text.toString(), countryCode.toString().toInt(), txtMobileNumber.text.toString().trim().toLong(), lblPinView.text.toString().toLong(), adsId)


                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any reply carrying data updates the selection whatever its result code, and it sets both
        // the stored values and both labels.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion = data.getStringExtra(COUNTRY_REGION)
            lblCountryRegion.text = countryRegion
            lblCountryCode.text = "+$countryCode"

        }
    }
}
