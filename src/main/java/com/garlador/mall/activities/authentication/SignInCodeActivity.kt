/*
 * Runs the phone one-time-code step of sign-in. Country and phone details come from the launching
 * intent. Tapping tvSendCode asks SendOTPPresenterNew to send a code, and the typed code goes to
 * VerifyOTPNewPresenter. Results come back through the SendOTPNewView and VerifyOTPNewView
 * callbacks, which switch the send link, the countdown row and the next buttons between states. A
 * verified code opens LoginViaPasswordActivity with the same details, and onActivityResult passes
 * that screen's result back to this activity's caller.
 */
package com.garlador.mall.activities.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.garlador.mall.R
import com.garlador.mall.common.Constant
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.presenter.authentication.SendOTPPresenterNew
import com.garlador.mall.presenter.authentication.VerifyOTPNewPresenter
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.countryCodeMain
import com.garlador.mall.utils.countryNameMain
import com.garlador.mall.utils.countryRegionMain
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setSocialToken
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.views.authentication.SendOTPNewView
import com.garlador.mall.views.authentication.VerifyOTPNewView

import kotlinx.android.synthetic.main.activity_sign_in_code.*

import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the click listener for its own views and as the view for both presenters, which it
 * creates with itself as context and callback target.
 */
class SignInCodeActivity : AppCompatActivity(), View.OnClickListener, SendOTPNewView,
    VerifyOTPNewView {

    private var activity: Activity? = null
    private var sendOTPPresenterNew: SendOTPPresenterNew? = null
    private var verifyOTPNewPresenter: VerifyOTPNewPresenter? = null
    /**
     * Assigned only when the intent carries INTENT_DATA and read only inside intentDatSet.
     */
    private lateinit var hashMap: HashMap<String, Any>
    /**
     * These three defaults are replaced by the shared countryCodeMain, countryRegionMain and
     * countryNameMain values, then by intent values when present.
     */
    private var countryCode: String? = ""
    private var countryRegion: String? = ""
    private var countryName: String? = ""
    private var statusCode: Int? = 0
    private var whereLogin: String = ""
    private var CheckFrom: String = ""
    private var mobileNumber: String? = ""
    private var userEnterCode: String = ""
    var cdt: CountDownTimer? = null
    /**
     * Countdown state. callTimer resets all three before each run, so a resend always starts again
     * from 120.
     */
    var seconds = 60
    var minutes = 1
    var count = 120
    /**
     * Kept so onDestroy can cancel ticks that are still scheduled.
     */
    private var otpTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_code)
        activity = this

        // Must run before initComponent, which builds the footer from countryCode and mobileNumber
        // and picks the password link's visibility from CheckFrom and whereLogin.
        intentDatSet()
        initToolbar()
        initComponent()
    }

    private fun intentDatSet() {
        countryCode = countryCodeMain
        countryRegion = countryRegionMain
        countryName = countryNameMain

        if (intent != null) {
            if (intent.hasExtra(INTENT_DATA)) {
                hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>

                // The string templates turn a missing key into the text "null" rather than a
                // Kotlin null. StatusCode is the one value kept with its type, as a nullable Int.
                mobileNumber = "${hashMap["MobileNo"]}"
                countryCode = "${hashMap["CountryCode"]}"
                countryRegion = "${hashMap["countryRegion"]}"
                countryName = "${hashMap["CountryName"]}"
                statusCode = hashMap["StatusCode"] as Int?
                whereLogin = "${hashMap["WhereLogin"]}"
                CheckFrom = "${hashMap["CheckFrom"]}"

                hashMap.forEach {
                    Log.e("AllData==>", "key ${it.key}" + "\n" + "value ${it.value}")
                }

                Log.e("hashMap", hashMap.toString())
            }
        }

    }

    private fun initToolbar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = ""
        imgMenu.visibility = View.GONE

        imgBack.setOnClickListener(this)
        tvDoneNext.text = getString(R.string.next)
        tvDoneNext.setOnClickListener(this)

        // tvDoneNext starts hidden behind nothing but disabled and inactive, until the text
        // watcher sees a code long enough.
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(false)
    }

    /**
     * Used both when the typed code reaches six characters and when verification progress ends, so
     * the button comes back enabled after a request.
     */
    private fun buttonResetDefault() {
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(true)

    }

    /**
     * The checkFrom flag here means enabled, and both the button and its loading container get the
     * same active or inactive background.
     */
    private fun buttonWithEnableDisable(checkFrom: Boolean) {
        tvDoneNext.isEnabled = checkFrom
        if (checkFrom) {
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication)
        } else {
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication_inactive)
        }
    }

    /**
     * Swaps the button text for the progress bar while a verify request is running.
     */
    private fun buttonWithLoaderHideShow(checkFrom: Boolean) {
        if (checkFrom) {
            pbLoading.visibility = View.VISIBLE
            tvDoneNext.visibility = View.GONE
        } else {
            pbLoading.visibility = View.GONE
            tvDoneNext.visibility = View.VISIBLE
        }

    }

    private fun initComponent() {

        sendOTPPresenterNew = SendOTPPresenterNew(activity!!, this)
        verifyOTPNewPresenter = VerifyOTPNewPresenter(activity!!, this)

        val footerText = "+$countryCode $mobileNumber"
        tvMobileNumber.text = footerText

        tvSendCode.setOnClickListener(this)
        tvLoginViaPassword.setOnClickListener(this)
        edtCode.setOnClickListener(this)
        tvNext.setOnClickListener(this)

        // Code entry stays disabled until a send is started, either by the tap handler or by a
        // successful send.
        callEnableEnterOtp(false)


        // The password link is hidden for new members and for social logins. Otherwise it stays
        // visible as a way back.
        if (TextUtils.equals(CheckFrom, "NewMember")) {
            tvLoginViaPassword.visibility = View.GONE
        } else if (TextUtils.equals(whereLogin, "Social")) {
            tvLoginViaPassword.visibility = View.GONE
        } else {
            tvLoginViaPassword.visibility = View.VISIBLE
        }


        // Send Code Validation
        callTextChangedListner()
        Glide.with(this).asGif().load(R.raw.loading).into(ivLoading)
    }

    private fun callEnableEnterOtp(check: Boolean) {
        edtCode.isEnabled = check
    }

    private fun callTextChangedListner() {
        tvNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
        // This runs after initComponent has set tvNext's click listener. Setting a listener makes
        // a view clickable, so this order is what leaves tvNext unclickable at first.
        tvNext.isClickable = false


        edtCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(search: Editable?) {
                // Trimmed length decides: "12345 " trims to five characters and keeps both buttons
                // inactive, while "123456" activates tvNext and resets tvDoneNext to enabled.
                if (!TextUtils.isEmpty(edtCode.text.toString().trim())
                    && (edtCode.text.toString().trim().length >= 6)
                ) {
                    tvNext.setBackgroundResource(R.drawable.shape_authentication)
                    tvNext.isClickable = true
                    buttonResetDefault()

                } else {
                    tvNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
                    tvNext.isClickable = false
                    buttonWithEnableDisable(false)
                }
            }
        })
    }

    private fun callTimer() {
        val timer = Timer()
        otpTimer = timer
        seconds = 60
        minutes = 1
        count = 120
        // The first tick runs at once and then once per second on a background thread.
        // runOnUiThread moves each view update to the main thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // The count runs from 120 down to 0, so there are 120 ticks. When it reaches
                    // zero, the timer cancels itself, hides the countdown row and loader, and
                    // shows the resend text. It also restores the password link.
                    if (--count == 0) {
                        timer.cancel()
                        tvSendCode.visibility = View.VISIBLE
                        ivLoading.visibility = View.GONE
                        llOtpTime.visibility = View.GONE
                        tvSendCode.text = getString(R.string.re_send_otp)
                        tvTime.text = "$minutes:$seconds"
                        tvLoginViaPassword.isClickable = true
                        tvLoginViaPassword.setTextColor(ContextCompat.getColor(activity!!, R.color.auth_text_clr))
                    } else {
                        // The display comes from count. At the first tick count is 119, which
                        // gives "01" and "59" and shows "01:59".
                        val strMin = if (count / 60 < 10) "0${count / 60}" else "${count / 60}"
                        var strSec = if (count % 60 < 10) "0${count % 60}" else "${count % 60}"
                        tvTime.text = "$strMin:$strSec"
                        seconds--
                        if (seconds == 0) {
                            strSec = if (seconds < 10) "0$seconds" else "$seconds"
                            val strMinNew = if (minutes < 10) "0$minutes" else "$minutes"
                            tvTime.text = "$strMinNew:$strSec"
                            seconds = 60
                            minutes -= 1
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Both next buttons share one path. An empty code and a code shorter than six
            // characters each get their own toast before any request is made.
            R.id.tvNext, R.id.tvDoneNext -> {
                userEnterCode = edtCode.text.toString().trim()
                if (TextUtils.isEmpty(userEnterCode)) {
                    ToastMessage(this, getString(R.string.please_enter_otp))
                } else if (userEnterCode.length < 6) {
                    ToastMessage(this, getString(R.string.please_enter_valid_otp))
                } else {
                    // This branch makes no request when no connection is reported.
                    if (isNetworkConnectionAvailable(activity!!)) {
                        // The loader stays up until hideProgressVerifyOTP calls
                        // buttonResetDefault.
                        buttonWithLoaderHideShow(true)
                        // The code is sent as a Long, the country code as an Int and the trimmed
                        // number as a BigInteger. Each conversion throws on text that is not a
                        // plain integer.
                        verifyOTPNewPresenter!!.postVerifyOTP(
                            userEnterCode.toLong(),
                            countryCode!!.toInt(),
                            mobileNumber!!.trim().toBigInteger()
                        )
                    }
                }
            }
            R.id.imgBack -> onBackPressed()
            R.id.tvLoginViaPassword -> onBackPressed()
            // The UI switches to the waiting state and code entry opens before the response
            // arrives. The countdown itself only starts in successSendOTPResponse.
            R.id.tvSendCode -> {
                if (isNetworkConnectionAvailable(activity!!)) {
                    // The social token is set to empty before each send.
                    setSocialToken(this, "")
                    tvSendCode.visibility = View.INVISIBLE
                    llOtpTime.visibility = View.VISIBLE
                    ivLoading.visibility = View.VISIBLE
                    tvLoginViaPassword.isClickable = false
                    callEnableEnterOtp(true)
                    tvLoginViaPassword.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.auth_text_clr_alpha
                        )
                    )
                    sendOTPPresenterNew!!.postSendOTP(countryCode.toString().toInt(), mobileNumber.toString().toLong())
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun onDestroy() {
        // Cancelling here stops later ticks from posting view updates after the activity is
        // destroyed.
        otpTimer?.cancel()
        super.onDestroy()
    }

    //result data
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the result from LoginViaPasswordActivity. "OpenMobileNoEnter" is passed on by
        // adding it to this activity's own intent. "OpenPrevious" sets no result. Any other
        // status, a missing extra or null data all give a plain RESULT_OK. In each case the result
        // is set before NextPreviousAnimation is called.
        if (requestCode == BACk_CODE_SUC_NEW_SIGN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra(Constant.backKey)) {
                        val status = data.getStringExtra(Constant.backKey)
                        if (TextUtils.equals(status, "OpenMobileNoEnter")) {
                            val intentM = intent
                            intentM.putExtra(Constant.backKey, "OpenMobileNoEnter")
                            setResult(RESULT_OK, intentM)
                            NextPreviousAnimation(this, false, true)
                        } else if (!TextUtils.equals(status, "OpenPrevious")) {
                            setResult(RESULT_OK)
                            NextPreviousAnimation(this, false, true)
                        }
                    } else {
                        setResult(RESULT_OK)
                        NextPreviousAnimation(this, false, true)
                    }
                } else {
                    setResult(RESULT_OK)
                    NextPreviousAnimation(this, false, true)
                }
            }
        }
    }


    // Send Code Listner
    override fun showProgressSendOtp() {}
    /**
     * Repeats the waiting state set by the tap handler and then starts a new countdown. Only this
     * path starts the timer.
     */
    override fun successSendOTPResponse(data: SendOTPResponse) {
        ToastMessage(this, getString(R.string.otp_send_successfully))
        tvSendCode.visibility = View.INVISIBLE
        llOtpTime.visibility = View.VISIBLE
        ivLoading.visibility = View.VISIBLE
        tvLoginViaPassword.isClickable = false
        callEnableEnterOtp(true)
        tvLoginViaPassword.setTextColor(ContextCompat.getColor(activity!!, R.color.auth_text_clr_alpha))
        callTimer()
    }

    /**
     * The error is cast to ANError before being handed to onError. The controls go back to the
     * idle state so the user can ask for a code again.
     */
    override fun errorSendOtp(e: Throwable) {
        onError(this, e as ANError)
        llOtpTime.visibility = View.GONE
        tvSendCode.visibility = View.VISIBLE
        ivLoading.visibility = View.GONE
        tvLoginViaPassword.isClickable = true
        tvLoginViaPassword.setTextColor(ContextCompat.getColor(activity!!, R.color.auth_text_clr))
    }

    override fun hideProgressSendOtp() {}

    // Verify Code Listner
    override fun showProgressVerifyOTP() {}
    /**
     * Re-enables the next button whether verification succeeded or failed.
     */
    override fun hideProgressVerifyOTP() {
        buttonResetDefault()
    }

    /**
     * Builds a new local map that hides the field of the same name. It uses the same keys the
     * activity received, minus CheckFrom, and statusCode is unwrapped with a non-null assertion.
     */
    override fun successVerifyOTPResponse(dataOtp: String) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["MobileNo"] = mobileNumber.toString()
        hashMap["CountryCode"] = countryCode!!
        hashMap["countryRegion"] = countryRegion!!
        hashMap["CountryName"] = countryName!!
        hashMap["StatusCode"] = statusCode!!
        hashMap["WhereLogin"] = whereLogin

        startActivityforResultWithData(
            this,
            LoginViaPasswordActivity::class.java,
            BACk_CODE_SUC_NEW_SIGN,
            hashMap,
            false
        )
    }

    /**
     * Unlike a send failure, a verify failure leaves the countdown and the send controls as they
     * are.
     */
    override fun errorVerifyOTP(e: Throwable) {
        onError(this, e as ANError)
    }

}
