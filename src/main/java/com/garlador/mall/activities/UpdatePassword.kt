/*
 * Lets a user set a new password after confirming a one-time code sent to the mobile number passed
 * in through the intent map. onCreate calls FirstLoad, which wires the listeners and presenters,
 * reads the map and requests the code at once; while offline, run() re-posts itself every 100 ms
 * until a retry succeeds. A successful send binds an SMS listener that fills the pin field and
 * starts a 60 second countdown that re-enables the resend label. submit validates the fields
 * before calling the update presenter, and onDestroy stops the retry loop, the timer and the SMS
 * listener.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.chaos.view.PinView
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.model.update_password.UpdatePasswordResponse
import com.garlador.mall.presenter.SendOTPPresenter
import com.garlador.mall.presenter.UpdatePasswordPresenter
import com.garlador.mall.service_reciver.SmsReceiver
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.OTP_REGEX
import com.garlador.mall.utils.PasswordFieldHideShow
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.setSocialToken
import com.garlador.mall.views.SendOTPView
import com.garlador.mall.views.SmsListener
import com.garlador.mall.views.UpdatePasswordView

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The Runnable side is the offline retry loop for sending the code, scheduled on handler.
 */
class UpdatePassword : AppCompatActivity(), SendOTPView, UpdatePasswordView, View.OnClickListener,
    Runnable {

    lateinit var sendOTPPresenter: SendOTPPresenter
    lateinit var updatePasswordPresenter: UpdatePasswordPresenter
    /**
     * Comes from INTENT_DATA and must hold CountryCode and MobileNo whose string forms parse as
     * Int and Long, or SendOTP throws NumberFormatException.
     */
    lateinit var hashMap: HashMap<String, Any>
    lateinit var context: Context
    lateinit var handler: Handler
    /**
     * Set only by a successful update; onBackPressed reads it to choose between returning
     * RESULT_OK and a plain finish.
     */
    private var checkSubmitClick: Boolean = false
    private var resendTimer: CountDownTimer? = null
    private var smsListener: SmsListener? = null
    /**
     * Holds the last code matched from an SMS and keeps its value when a later message has no
     * match.
     */
    var Otp = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_password)
        context = this
        handler = Handler(Looper.getMainLooper())
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.update_password)
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        // Resend stays disabled until the countdown started after a successful send finishes.
        findViewById<TextView>(R.id.lblResendOTP).isEnabled = false
        findViewById<TextView>(R.id.lblResendOTP).isClickable = false
        FirstLoad()
    }

    fun FirstLoad() {
        findViewById<Button>(R.id.btnSend).setOnClickListener(this)
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<TextView>(R.id.lblResendOTP).setOnClickListener(this)
        findViewById<CheckBox>(R.id.ckPassword).setOnCheckedChangeListener { _, isChecked ->
            PasswordFieldHideShow(context, findViewById<EditText>(R.id.txtNewPassword), isChecked)
        }
        findViewById<CheckBox>(R.id.ckConfirmPassword).setOnCheckedChangeListener { _, isChecked ->
            PasswordFieldHideShow(context, findViewById<EditText>(R.id.txtConfirmPassword), isChecked)
        }
        updatePasswordPresenter = UpdatePasswordPresenter(context, this)
        sendOTPPresenter = SendOTPPresenter(context, this)
        // The intent must carry this extra, because a null result fails the cast to a non-null
        // map.
        hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
        SendOTP()
    }

    fun SendOTP() {
        if (isNetworkConnectionAvailable(context)) {
            // The social token is cleared before every code request, including resends.
            setSocialToken(this, "")
            sendOTPPresenter.postSendOTP(
                hashMap["CountryCode"].toString().toInt(),
                hashMap["MobileNo"].toString().toLong()
            )
        } else {
            // When offline, run() is posted 100 ms later and keeps rescheduling itself until a
            // connection is found.
            handler.postDelayed(this, 100)
        }
    }

    fun ReSendOtp() {
        // Sixty seconds with one-second ticks: the first tick sees about 59999 ms, which integer
        // division shows as 59, and the count falls from there.
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.lblResendOTP).text =
                    getString(R.string.resend_in) + " " + (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.lblResendOTP).text =
                    getString(R.string.resend_otp)
                findViewById<TextView>(R.id.lblResendOTP).isEnabled = true
                findViewById<TextView>(R.id.lblResendOTP).isClickable = true

            }

        }.start()
    }

    override fun run() {
        // A passing check calls SendOTP, which tests the network again with its own function and
        // can post another retry.
        if (CheckInternetConnection(this)) {
            SendOTP()
        } else {
            handler.postDelayed(this, 100)
        }
    }

    override fun onDestroy() {
        // Dropping the pending retry, the timer and the SMS listener keeps them from touching this
        // activity's views after it is destroyed.
        handler.removeCallbacks(this)
        resendTimer?.cancel()
        smsListener?.let { SmsReceiver.unbindListener(it) }
        super.onDestroy()
    }

    override fun onClick(p0: View?) {
        // Only btnSend, imgBack and lblResendOTP are registered with this listener.
        when (p0!!.id) {
            R.id.lblResendOTP -> {
                // Resend reuses SendOTP, and its success disables the label again and starts a new
                // countdown.
                SendOTP()
            }
            R.id.btnSend -> {
                submit()
            }
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * The checks run in order (pin, new password, confirm password, match, network), and only the
     * first failure is reported.
     */
    fun submit() {
        val PinView = findViewById<PinView>(R.id.lblPinView).text.toString()

        if (TextUtils.isEmpty(PinView.trim())) {
            ToastMessage(this, getString(R.string.please_enter_otp))
            findViewById<PinView>(R.id.lblPinView).requestFocus()
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.txtNewPassword).text.toString()
                .trim())
        ) {
            findViewById<EditText>(R.id.txtNewPassword).error =
                getString(R.string.please_enter_new_password)
            findViewById<EditText>(R.id.txtNewPassword).requestFocus()
        } else if (TextUtils.isEmpty(
                findViewById<EditText>(R.id.txtConfirmPassword).text.toString().trim()
            )
        ) {
            findViewById<EditText>(R.id.txtConfirmPassword).error =
                getString(R.string.please_enter_confirm_password)
            findViewById<EditText>(R.id.txtConfirmPassword).requestFocus()
        } else if (!TextUtils.equals(
                findViewById<EditText>(R.id.txtNewPassword).text.toString().trim(),
                findViewById<EditText>(R.id.txtConfirmPassword).text.toString().trim()
            )
        ) {
            ToastMessage(this, getString(R.string.password_not_matched))
        } else if (isNetworkConnectionAvailable(context)) {
            // Both passwords are trimmed before they are compared and sent, so " abc " and "abc"
            // count as a match. The pin text must parse as a Long.
            updatePasswordPresenter.sendForgotPassword(
                findViewById<PinView>(R.id.lblPinView).text.toString().toLong(),
                findViewById<EditText>(R.id.txtNewPassword).text.toString().trim()
            )
        }
    }


    fun ReadOTP() {
        // The listener is kept in smsListener so onDestroy can unbind it. Each successful send
        // binds the listener again.
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String) {
                val pattern: Pattern = Pattern.compile(OTP_REGEX)
                val matcher: Matcher = pattern.matcher(messageText)

                // Every match overwrites Otp, so a message with two matching numbers fills the pin
                // with the second one.
                while (matcher.find()) {
                    Otp = matcher.group()
                }
                findViewById<PinView>(R.id.lblPinView).setText(Otp)
            }
        }.also { smsListener = it })
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successSendOTPResponse(data: SendOTPResponse) {
        // SMS reading starts only after the server confirms the code was sent.
        ReadOTP()
        findViewById<TextView>(R.id.lblResendOTP).isEnabled = false
        findViewById<TextView>(R.id.lblResendOTP).isClickable = false
        ReSendOtp()
    }

    override fun successUpdatePassword(data: UpdatePasswordResponse) {
        // The login token is cleared and the flag is set before onBackPressed, so the caller
        // receives RESULT_OK.
        setLoginToken(this, "")
        ToastMessage(this, data.message)
        checkSubmitClick = true
        onBackPressed()
    }

    override fun error(e: Throwable) {
        // Every error passed here is assumed to be an ANError, so any other Throwable fails the
        // cast.
        onError(this, e as ANError)
    }

    override fun onBackPressed() {
        if (checkSubmitClick) { // check if submit button is press then success flag pass
            setResult(RESULT_OK)
            NextPreviousAnimation(this, false, true)
        } else { // press only back button then cancel flag pass
            finish()
        }
    }
}
