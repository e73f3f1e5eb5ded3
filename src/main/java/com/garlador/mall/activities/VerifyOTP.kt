/*
 * Screen that sends a one-time code to the mobile number stored in preferences, takes the code the
 * user types and verifies it. On creation it wires the click handlers and fires a send straight
 * away. While offline, the activity posts itself as a Runnable every 100 ms until a send can go
 * out. A successful send starts a 60-second countdown that re-enables the resend label. A
 * successful verify stores the returned token, currency and customer details, then branches on
 * customer status.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.presenter.SendOTPPresenter
import com.garlador.mall.presenter.VerifyOTPPresenter
import com.garlador.mall.service_reciver.SmsReceiver
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.OTP_REGEX
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setCountryCode
import com.garlador.mall.utils.setCountryRegion
import com.garlador.mall.utils.setCurrencySymbol
import com.garlador.mall.utils.setExchangeRate
import com.garlador.mall.utils.setIsLoginSuccess
import com.garlador.mall.utils.setIsSkip
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.setMobileNo
import com.garlador.mall.utils.setProfilePic
import com.garlador.mall.utils.setSocialToken
import com.garlador.mall.utils.setStatus
import com.garlador.mall.utils.setUserName
import com.garlador.mall.views.SendOTPView
import com.garlador.mall.views.SmsListener
import com.garlador.mall.views.VerifyOTPView
import kotlinx.android.synthetic.main.verify_otp.*
import java.util.regex.Matcher
import java.util.regex.Pattern

class VerifyOTP : AppCompatActivity(), View.OnClickListener, SendOTPView, VerifyOTPView, Runnable {

    lateinit var context : Context
    lateinit var sendOTPPresenter: SendOTPPresenter
    lateinit var verifyOTPPresenter: VerifyOTPPresenter
    /**
     * Filled by ReadOTP from an incoming SMS and copied into the pin view.
     */
    var otp: String = ""
    /**
     * Drives the offline retry loop through run(); its callbacks are removed in onDestroy.
     */
    lateinit var handler: Handler
    var count: Int = 0
    /**
     * Nullable so onDestroy can cancel it whether or not a countdown was ever started.
     */
    private var resendTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.verify_otp)
        context = this@VerifyOTP

        handler = Handler()
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = resources.getString(R.string.verify)
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        imgMenu.text = resources.getString(R.string.skip)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_skip, 0, 0, 0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()
        FirstLoad()
    }

    /**
     * First Load
     */
    fun FirstLoad() {

        btnSend.setOnClickListener(this)
        imgMenu.setOnClickListener(this)
        lblResendOTP.setOnClickListener(this)
        imgBack.setOnClickListener(this)

        // The label stays unusable until a send succeeds and its countdown finishes.
        lblResendOTP.isEnabled = false
        lblResendOTP.isClickable = false

        sendOTPPresenter = SendOTPPresenter(context, this)
        verifyOTPPresenter = VerifyOTPPresenter(context, this)


        // Reuses the resend click branch so the first code is requested as soon as the screen
        // opens.
        onClick(lblResendOTP)
    }

    /**
     * Posting Send OTP Presenter Method
     */
    fun SendOTP() {
        if (isNetworkConnectionAvailable(context)) {
            setSocialToken(this, "")
            // Both values are parsed from stored strings, so a non-numeric or empty stored value
            // throws NumberFormatException here.
            sendOTPPresenter.postSendOTP(
                getCountryCode(this).toInt(),
                getMobileNo(this).toLong()
            )
        } else {
            // Offline: run() fires in 100 ms and keeps rescheduling itself until a connection is
            // seen.
            handler.postDelayed(this, 100)
        }
    }

    /**
     * Retry step of the polling loop. It checks with CheckInternetConnection, while SendOTP checks
     * again with isNetworkConnectionAvailable and may reschedule.
     */
    override fun run() {
        if (CheckInternetConnection(this)) {
            SendOTP()
        } else {
            handler.postDelayed(this, 100)
        }
    }

    /**
     * Counts down before the OTP can be re-sent
     */
    fun ReSendOtp() {
        // 60000 ms total with 1000 ms ticks. Integer division shows whole seconds, so 59999 ms
        // left displays as 59.
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                lblResendOTP.text = resources.getString(R.string.resend_otp)
                lblResendOTP.isEnabled = true
                lblResendOTP.isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                lblResendOTP.text =
                    resources.getString(R.string.resend_in) + " " + (millisUntilFinished / 1000).toString()
            }
        }.start()
    }

    /**
     * Read OTP Message from service Message method
     */
    fun ReadOTP() {
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String) {
                val pattern: Pattern = Pattern.compile(OTP_REGEX)
                val matcher: Matcher = pattern.matcher(messageText)
                // Each match overwrites otp, so the last match in the message wins. With no match,
                // otp keeps its previous value.
                while (matcher.find()) {
                    otp = matcher.group()
                }
                lblPinView.setText(otp)
            }

        })
    }

    override fun onClick(v: View?) {
        // A null view throws here because of the non-null assertion.
        when (v!!.id) {

            R.id.btnSend -> {
                submit()
            }

            R.id.imgMenu -> {
                // Skipping sets both the skip flag and the login-success flag before leaving the
                // screen.
                setIsSkip(this, true)
                setIsLoginSuccess(this, true)
                onBackPressed()
            }
            R.id.lblResendOTP -> {
                SendOTP()
            }

            R.id.imgBack -> {
                onBackPressed()
            }


        }
    }

    /**
     * Check Otp is Proper or not
     */
    fun submit() {
        // Whitespace-only input counts as empty.
        if (TextUtils.isEmpty(lblPinView.text.toString().trim())) {
            ToastMessage(this, resources.getString(R.string.please_enter_otp))
            lblPinView.requestFocus()
        } else if (isNetworkConnectionAvailable(context)) {
            // The pin is parsed to Long, so non-digit input throws. When offline, nothing happens
            // and no message is shown.
            verifyOTPPresenter.postVerifyOTP(lblPinView.text.toString().toLong())

        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successSendOTPResponse(data: SendOTPResponse) {
        ToastMessage(this, resources.getString(R.string.otp_send_successfully))
        Log.e("OTP Done", "" + data)
        // Disabled again so the label cannot be pressed while the new countdown runs.
        lblResendOTP.isEnabled = false
        lblResendOTP.isClickable = false
        ReSendOtp()

    }

    override fun successVerifyOTPResponse(data: SiginResponse) {
        setLoginToken(this, data.token)
        setCurrencySymbol(this, data.currencyDetail.symbol)
        setExchangeRate(this, data.currencyDetail.exchange_rate.toString())
        setUserName(this, data.custDetail.name)
        setMobileNo(this, data.custDetail.mobileNo.toString())
        setCountryCode(this, data.custDetail.countryCode.toString())
        setCountryRegion(this, data.custDetail.countryRegion)
        setStatus(this, data.custDetail.status)
        setProfilePic(this, data.custDetail.profileImage)

        // Status 3 relaunches this screen. Status 1 marks login success and returns RESULT_OK to
        // the caller. Any other value clears the login flag and opens BlockedUser.
        when (data.custDetail.status) {
            3 -> {
                NewIntentWithAnimation(
                    this,
                    VerifyOTP::class.java,
                    false,
                    true
                )
            }
            1 -> {
                setIsLoginSuccess(this, true)
                setResult(Activity.RESULT_OK)
                this.finish()
            }
            else -> {
                setIsLoginSuccess(this, false)
                NewIntentWithAnimation(
                    this,
                    BlockedUser::class.java,
                    false,
                    true
                )
            }
        }
    }

    override fun error(e: Throwable) {
        // The throwable is cast to the networking library's ANError before it is handed to
        // onError.
        onError(this, e as ANError)
    }

    override fun onDestroy() {
        // Stops both the retry loop and the countdown, so neither touches views after the activity
        // is gone.
        handler.removeCallbacks(this)
        resendTimer?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Finishes without setting a result, so the caller receives Android's default
        // RESULT_CANCELED.
        finish()
    }
}
