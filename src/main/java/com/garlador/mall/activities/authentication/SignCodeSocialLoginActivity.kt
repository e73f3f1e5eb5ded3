/*
 * Drives the phone-code step of a sign-in flow: it sends a one-time code to the number passed in
 * the launch intent, lets the user type it, verifies it, and on success opens
 * LoginViaPasswordActivity with the same data. onCreate reads the intent, sets up the toolbar and
 * builds the two presenters. Tapping tvSendCode calls SendOTPPresenterNew, whose success callback
 * unlocks edtCode and starts a 120-tick countdown. A TextWatcher unlocks both next buttons at six
 * characters, either button verifies through VerifyOTPNewPresenter, and results from the next
 * screen are relayed to this screen's caller in onActivityResult.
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

import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.garlador.mall.R
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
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
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.views.authentication.SendOTPNewView
import com.garlador.mall.views.authentication.VerifyOTPNewView

import kotlinx.android.synthetic.main.activity_sign_code_social_login.*

import java.math.BigInteger
import java.util.Timer
import java.util.TimerTask

/**
 * Implements both presenter view interfaces, so each presenter is handed this activity and reports
 * back through the override methods near the end.
 */
class SignCodeSocialLoginActivity : AppCompatActivity(), View.OnClickListener, SendOTPNewView,
    VerifyOTPNewView {

    /**
     * whereLogin and statusCode are read from the intent only to be forwarded in
     * successVerifyOTPResponse; statusCode stays 0 when the intent has no INTENT_DATA extra.
     */
    private var whereLogin: String = ""
    private var statusCode: Int?=0
    private var countryRegion: String = ""
    private var countryCode: String = ""
    private var countryName: String = ""
    private var mobileNumber: String = ""
    /**
     * Assigned only when the INTENT_DATA extra exists and read only inside that guarded branch, so
     * it is never touched while uninitialized.
     */
    private lateinit var hashMap: HashMap<String, Any>
    private lateinit var sendOTPPresenterNew: SendOTPPresenterNew
    private lateinit var verifyOTPNewPresenter: VerifyOTPNewPresenter
    private var userEnterCode: String = ""
    private lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_code_social_login)
        activity= this@SignCodeSocialLoginActivity
        // Must run before initComponent, which prints countryCode and mobileNumber and later
        // parses them for the requests.
        intentDatSet()
        initToolbar()
        initComponent()
    }

    var cdt: CountDownTimer? = null

    private fun intentDatSet() {
        // The shared globals act as defaults and are overwritten below when the intent carries
        // data.
        countryCode = countryCodeMain
        countryRegion = countryRegionMain
        countryName= countryNameMain

        if (intent != null && intent.hasExtra(INTENT_DATA)) {
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            // Any?.toString() turns a missing key into the text "null", which the number parsing
            // in onClick would then reject.
            mobileNumber = hashMap["MobileNo"].toString()
            countryCode = hashMap["CountryCode"].toString()
            countryRegion=hashMap["countryRegion"].toString()
            countryName= hashMap["CountryName"].toString()
            // Yields null when the key is absent and throws ClassCastException when the value is
            // not an Int; a null here makes the non-null assertion in successVerifyOTPResponse
            // throw.
            statusCode = hashMap["StatusCode"] as Int?
            whereLogin = hashMap["WhereLogin"].toString()
            for ((key, value) in hashMap) {
                Log.e("AllData==>", "key $key\nvalue $value")
            }
            Log.e("hashMap", hashMap.toString())
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // Non-null here because the toolbar was installed as the action bar on the line above.
        supportActionBar!!.title = ""
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
        tvDoneNext.text = getString(R.string.next)
        tvDoneNext.setOnClickListener(this)
        // Starts with the toolbar button visible but inactive until six characters are typed.
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(false)
    }
    /**
     * Restores the toolbar button to visible and enabled, hiding the loader.
     */
    private fun buttonResetDefault() {
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(true)
    }
    /**
     * rlButtonLoading gets the same background so the loader area matches the button's active or
     * inactive look.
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
     * The loader replaces tvDoneNext while a request runs, so the button cannot be tapped twice.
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
        sendOTPPresenterNew = SendOTPPresenterNew(activity, this)
        verifyOTPNewPresenter = VerifyOTPNewPresenter(activity, this)

        // With countryCode "1" and mobileNumber "5550100" this shows "+1 5550100".
        tvMobileNumber.text = "+$countryCode " + mobileNumber
        tvSendCode.setOnClickListener(this)
        edtCode.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        // Code entry stays disabled until successSendOTPResponse confirms a code was sent.
        callEnableEnterOtp(false)
        // Must run after tvNext.setOnClickListener, because setting a click listener makes a view
        // clickable again and would undo the isClickable = false set inside.
        callTextChangedListner()
        Glide.with(this).asGif().load(R.raw.loading).into(ivLoading)
    }

    private fun callTextChangedListner() {
        tvNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
        tvNext.isClickable = false
        edtCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(search: Editable?) {
                val searchStr: String = edtCode.text.toString()
                // Only the trimmed length counts: " 12345 " trims to 5 characters and stays
                // inactive, while "123456" unlocks both buttons; there is no upper limit here.
                if (!TextUtils.isEmpty(searchStr.trim { it <= ' ' }) && edtCode.text.toString().trim { it <= ' ' }.length >= 6) {
                    tvNext.setBackgroundResource(R.drawable.shape_authentication)
                    tvNext.isClickable = true
                    buttonResetDefault()
                } else {
                    tvNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
                    tvNext.isClickable = false
                    buttonWithEnableDisable(false)
                }
            }
            override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun callEnableEnterOtp(check: Boolean) {
        edtCode.isEnabled = check
    }

    var seconds = 60
    var minutes = 1
    var count = 120
    private var otpTimer: Timer? = null

    // Ticks once a second on the UI thread; after 120 ticks the resend option is shown again
    private fun callTimer() {
        // Each call makes a new Timer and resets the counters; otpTimer keeps the latest one so
        // onDestroy can cancel it.
        val timer = Timer()
        otpTimer = timer
        seconds = 60
        minutes = 1
        count = 120

        // With zero delay the first tick runs at once, taking count from 120 to 119, so count
        // reaches 0 on the 120th tick, about 119 seconds after the start.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // Running on the UI thread keeps every counter change and view write on the
                    // main thread.
                    count--
                    if (count == 0) {
                        timer.cancel()
                        tvSendCode.visibility = View.VISIBLE
                        tvSendCode.text = getString(R.string.re_send_otp)
                        llOtpTime.visibility = View.GONE
                        ivLoading.visibility = View.GONE
                        // By now minutes is 0 and seconds is 1, so this writes the unpadded text
                        // "0:1".
                        tvTime.text = "$minutes:$seconds"

                    } else {
                        // Zero-pads to two digits, so 5 becomes "05". The first tick shows
                        // "01:59", and the 60th tick shows "01:00" and then drops minutes to 0.
                        val strMinuts = if (count / 60 < 10) "0${count / 60}" else (count / 60).toString()
                        val strSeconds = if (count % 60 < 10) "0${count % 60}" else (count % 60).toString()
                        tvTime.text = "$strMinuts:$strSeconds"
                        // seconds and minutes run a second count alongside count and only
                        // overwrite tvTime when seconds reaches 0.
                        if (--seconds == 0) {
                            val strSecondsZero = if (seconds < 10) "0$seconds" else seconds.toString()
                            val strMinutsZero = if (minutes < 10) "0$minutes" else minutes.toString()
                            tvTime.text = "$strMinutsZero:$strSecondsZero"
                            seconds = 60
                            --minutes
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.tvDoneNext, R.id.tvNext -> {
                // Trimmed so spaces do not count, matching the six-character rule in the
                // TextWatcher.
                userEnterCode = edtCode.text.toString().trim()
                if (TextUtils.isEmpty(userEnterCode)) {
                    ToastMessage(
                        this,
                        getString(R.string.please_enter_otp)
                    )
                } else if (userEnterCode.length < 6) {
                    ToastMessage(
                        this,
                        getString(R.string.please_enter_valid_otp)
                    )
                } else {
                    // Without a connection no request is sent and the button keeps its current
                    // state.
                    if (isNetworkConnectionAvailable(activity)) {
                        buttonWithLoaderHideShow(true)
                        // The code, country code and number must all be numeric, since toLong,
                        // toInt and BigInteger throw NumberFormatException otherwise; the loader
                        // stays until hideProgressVerifyOTP.
                        verifyOTPNewPresenter.postVerifyOTP(userEnterCode.toLong(),countryCode.toInt(),BigInteger(mobileNumber.trim()))
                    }
                }
            }
            R.id.tvSendCode -> {
                if (isNetworkConnectionAvailable(activity)) {
                    // Hiding the link blocks a second tap until errorSendOtp or the end of the
                    // countdown shows it again.
                    tvSendCode.visibility = View.INVISIBLE
                    llOtpTime.visibility = View.VISIBLE
                    llOtpTime.visibility = View.VISIBLE
                    ivLoading.visibility = View.VISIBLE
                    sendOTPPresenterNew.postSendOTP(countryCode.toInt(), mobileNumber.toLong())
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun onDestroy() {
        // Stops the timer so its ticks no longer post view updates after the activity is
        // destroyed.
        otpTimer?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the LoginViaPasswordActivity launch made with this request code; results
        // other than RESULT_OK are ignored.
        if (requestCode == BACk_CODE_SUC_NEW_SIGN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra(Constant.backKey)) {
                        // "OpenMobileNoEnter" is relayed to the caller, "OpenPrevious" sets no
                        // result and leaves this screen as it is, and any other value gets a plain
                        // RESULT_OK.
                        val strBck = data.getStringExtra(Constant.backKey)
                        if (TextUtils.equals(strBck, "OpenMobileNoEnter")) {
                            // Reuses the launching intent, so the caller gets back its original
                            // INTENT_DATA extra along with the back key.
                            intent.putExtra(Constant.backKey, "OpenMobileNoEnter")
                            setResult(Activity.RESULT_OK, intent)
                            NextPreviousAnimation(this, false, true)
                        } else if (TextUtils.equals(strBck, "OpenPrevious")) {

                        } else {
                            setResult(Activity.RESULT_OK)
                            NextPreviousAnimation(this, false, true)
                        }
                    } else {
                        // No back key, or no data at all below, is treated like an unrecognised
                        // key: RESULT_OK with no intent.
                        setResult(Activity.RESULT_OK)
                        NextPreviousAnimation(this, false, true)
                    }
                } else {
                    setResult(Activity.RESULT_OK)
                    NextPreviousAnimation(this, false, true)

                }
            }
        }
    }

    override fun showProgressSendOtp() {
    }

    override fun successSendOTPResponse(data: SendOTPResponse) {
        ToastMessage(this, getString(R.string.otp_send_successfully))
        tvSendCode.visibility = View.INVISIBLE
        llOtpTime.visibility = View.VISIBLE
        // tvSendCode stays invisible until the countdown reaches zero and shows the resend text.
        ivLoading.visibility = View.VISIBLE
        callEnableEnterOtp(true)
        callTimer()
    }

    override fun hideProgressSendOtp() {
    }

    override fun errorSendOtp(e: Throwable) {
        // The cast requires the presenter to report an ANError; any other Throwable type throws
        // ClassCastException.
        onError(this, e as ANError)
        llOtpTime.visibility = View.GONE
        ivLoading.visibility = View.GONE
        tvSendCode.visibility = View.VISIBLE
    }

    override fun showProgressVerifyOTP() {
    }

    override fun hideProgressVerifyOTP() {
        // Undoes the loader shown in onClick whether verification succeeded or failed, so the user
        // can try again.
        buttonResetDefault()
    }

    override fun successVerifyOTPResponse(dataOtp: String) {
        // Uses the same keys that intentDatSet reads, so the next screen receives data in the
        // format this one accepted; CountryCode is now always a String.
        val intentDataAll = HashMap<String, Any?>()
        intentDataAll["MobileNo"] = mobileNumber
        intentDataAll["CountryCode"] = countryCode
        intentDataAll["countryRegion"] = countryRegion
        intentDataAll["CountryName"] = countryName
        intentDataAll["StatusCode"] = statusCode!!
        intentDataAll["WhereLogin"] = whereLogin

        // The request code matches the check in onActivityResult, which relays that screen's
        // result.
        startActivityforResultWithData(
            this,
            LoginViaPasswordActivity::class.java,
            BACk_CODE_SUC_NEW_SIGN,
            intentDataAll,
            false
        )
    }

    override fun errorVerifyOTP(e: Throwable) {
        onError(this, e as ANError)
    }
}
