/*
 * Collects a mobile number and country code, asks the user to confirm the number in a dialog, then
 * has SignUpCheckMobileNumberPresenter check it with the server. The activity is also the
 * presenter's view, so the server's reply comes back through the callbacks at the end. On success
 * it stores the returned token and opens LoginPasswordActivity. An HTTP 400 reply opens a code
 * screen, chosen by the WhereLogin value passed in, and other codes show messages. Country details
 * start from shared defaults and are replaced by CountryActivity's result, and a RESULT_OK from
 * the next screen is passed back to this screen's caller.
 */
package com.garlador.mall.activities.authentication

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.activities.CountryActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.model.otp.SendOTPResponse
import com.garlador.mall.presenter.authentication.SignUpCheckMobileNumberPresenter
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_NAME
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.countryCodeMain
import com.garlador.mall.utils.countryNameMain
import com.garlador.mall.utils.countryRegionMain
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.views.authentication.SignUpCheckMobileView

import kotlinx.android.synthetic.main.activity_sign_with_mobile.*

import java.math.BigInteger

class SignWithMobileActivity : AppCompatActivity(), View.OnClickListener, SignUpCheckMobileView {

    private lateinit var activity: Activity
    /**
     * Assigned only when the launching intent carries INTENT_DATA, and read only inside
     * intentDatSet. The server callbacks build their own local maps instead.
     */
    private lateinit var hashMap: HashMap<String, Any>
    private lateinit var signUpCheckMobileNumberPresenter: SignUpCheckMobileNumberPresenter

    /**
     * These three are nullable because onActivityResult fills them from getStringExtra. They must
     * be non-null by the time the server replies, since both callbacks read them with !!.
     */
    private var countryCode: String? = ""
    private var countryRegion: String? = ""
    private var countryName: String? = ""
    private var mobileNumber: String = ""
    /**
     * Stays "Normal" unless the intent map supplies a value. Because of toString, a map without
     * the key yields the text "null" instead of null.
     */
    private var whereLogin: String? = "Normal"
    /**
     * Used only as the confirmation dialog's title. For example, code "91" and input "9876543210"
     * give "+91 9876543210".
     */
    private var mobileNumberFinal: String = ""
    private var selectCountryCoe: Int? = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_with_mobile)
        activity = this
        countryCode = countryCodeMain
        countryRegion = countryRegionMain
        countryName = countryNameMain
        intentDatSet()
        initToolbar()
        initComponent()
    }

    private fun intentDatSet() {
        if (intent != null && intent.hasExtra(INTENT_DATA)) {
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            whereLogin = hashMap["WhereLogin"].toString()
            Log.e("hashMap", hashMap.toString())
        }
    }

    private fun initToolbar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = ""
        imgMenu.setVisibility(View.GONE)
        imgBack.setOnClickListener(this)
        tvDoneNext.text = getString(R.string.next)
        tvDoneNext.setOnClickListener(this)
        // The done button starts with its spinner hidden and stays disabled until the number field
        // has text.
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(false)
    }

    /**
     * Called both when text is entered and when the presenter hides its progress, so the button
     * becomes usable again after each request.
     */
    private fun buttonResetDefault() {
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(true)
    }

    /**
     * rlButtonLoading gets the same background as the label, so the spinner shown in its place
     * looks like the same button.
     */
    private fun buttonWithEnableDisable(checkFrom: Boolean) {
        tvDoneNext.setEnabled(checkFrom)
        if (checkFrom) {
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication)
        } else {
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication_inactive)
        }
    }

    private fun buttonWithLoaderHideShow(checkFrom: Boolean) {
        if (checkFrom) {
            pbLoading.setVisibility(View.VISIBLE)
            tvDoneNext.setVisibility(View.GONE)
        } else {
            pbLoading.setVisibility(View.GONE)
            tvDoneNext.setVisibility(View.VISIBLE)
        }
    }

    private fun initComponent() {
        signUpCheckMobileNumberPresenter = SignUpCheckMobileNumberPresenter(activity, this)
        tvChangeCountryCode.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        callTextChangedListner()
        callSetCountryCode()
        tvNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
        tvNext.setClickable(false)
        Constant.hideKeyboard(activity, edtMobileNumber)
    }

    private fun callTextChangedListner() {
        edtMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) { }

            // Any non-empty text enables the buttons, even spaces only. onClick trims the text, so
            // spaces-only input still ends in the empty-number toast.
            override fun afterTextChanged(search: Editable?) {
                if (TextUtils.isEmpty(search.toString())) {
                    tvNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
                    tvNext.setClickable(false)
                    buttonWithEnableDisable(false)
                } else {
                    tvNext.setBackgroundResource(R.drawable.shape_authentication)
                    tvNext.setClickable(true)
                    buttonResetDefault()
                }
            }
        })
    }

    private fun callSetCountryCode() {
        tvCountryCode.text = "+${countryCode}"
        tvCountryName.text = countryName
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.tvChangeCountryCode -> {
                startActivityforResult(activity, CountryActivity::class.java, REQUEST_COUNTRY_CODE, false)
            }
            // Both next buttons share this path. Trimming happens before the empty check, so "   "
            // counts as empty.
            R.id.tvNext, R.id.tvDoneNext -> {
                mobileNumber = edtMobileNumber.text.toString().trim()
                mobileNumberFinal = "+${countryCode} " + mobileNumber
                if (TextUtils.isEmpty(mobileNumber)) {
                    ToastMessage(activity, getString(R.string.enter_your_mobile_number))
                } else {
                    openFunctionDialog()
                }
            }
        }
    }

    /**
     * The dialog can't be cancelled by the back key or an outside touch, so only its two buttons
     * close it. btnContinue just closes it so the number can be edited. btnYes closes it and sends
     * the request.
     */
    private fun openFunctionDialog() {
        val mobileVerifyDialog = Dialog(activity)
        mobileVerifyDialog.setContentView(R.layout.dialog_sign_in_with_mobile)
        mobileVerifyDialog.setCanceledOnTouchOutside(false)
        mobileVerifyDialog.setCancelable(false)
        mobileVerifyDialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mobileVerifyDialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        val lblDialogTitle = mobileVerifyDialog.findViewById<View>(R.id.lblDialogTitle) as TextView
        val btnContinue = mobileVerifyDialog.findViewById<View>(R.id.btnContinue) as Button
        val btnYes = mobileVerifyDialog.findViewById<View>(R.id.btnYes) as Button
        lblDialogTitle.setText(mobileNumberFinal)
        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mobileVerifyDialog.dismiss()
            }
        })
        btnYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mobileVerifyDialog.dismiss()
                if (isNetworkConnectionAvailable(this@SignWithMobileActivity)) {
                    // The spinner replaces the done button before the call and stays until
                    // hideProgressCheckMobileNo resets it. With no connection the dialog simply
                    // closes and nothing is sent.
                    buttonWithLoaderHideShow(true)
                    if (isNetworkConnectionAvailable(activity)) {
                        // The number is sent as a BigInteger, so leading zeros are lost ("0987"
                        // becomes 987), and text that isn't all digits throws
                        // NumberFormatException. The country code is parsed the same way, so "91"
                        // becomes 91.
                        signUpCheckMobileNumberPresenter.sendCheckMobileNumber(
                            BigInteger(edtMobileNumber.text.toString().trim()),
                            countryCode!!.toInt()
                        )
                    }
                }
            }
        })
        mobileVerifyDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's result is taken whenever data is present, whatever the resultCode.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion = data.getStringExtra(COUNTRY_REGION)
            countryName = data.getStringExtra(COUNTRY_NAME)
            callSetCountryCode()
        }
        // When the next screen returns RESULT_OK, this screen passes RESULT_OK to its own caller
        // and runs the back animation. The one exception is when backKey equals
        // "OpenMobileNoEnter": then the screen stays open so the number can be entered again.
        if (requestCode == BACk_CODE_SUC_NEW_SIGN && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra(Constant.backKey)) {
                    if (!TextUtils.equals(data.getStringExtra(Constant.backKey), "OpenMobileNoEnter")) {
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

    override fun onBackPressed() {
        super.onBackPressed()
        // The back animation runs after the default back handling, both for the toolbar back icon
        // and for the system back key.
        NextPreviousAnimation(this, false, true)
    }

    /**
     * Left empty because btnYes has already switched the button to its spinner before the request.
     */
    override fun showProgressCheckMobileNo() { }

    override fun hideProgressCheckMobileNo() {
        buttonResetDefault()
    }

    /**
     * The token is saved before LoginPasswordActivity starts. MobileNo is the trimmed input
     * without the country code, and StatusCode is fixed at 200 to mark an existing member.
     */
    override fun successCheckMobileNo(dataOtp: SendOTPResponse) {
        setLoginToken(this@SignWithMobileActivity, dataOtp.token)
        val hashMap = HashMap<String, Any>()
        hashMap["MobileNo"] = mobileNumber
        hashMap["CountryCode"] = countryCode!!
        hashMap["countryRegion"] = countryRegion!!
        hashMap["CountryName"] = countryName!!
        hashMap["StatusCode"] = 200
        hashMap["WhereLogin"] = whereLogin!!
        hashMap["CheckFrom"] = "AlreadyMember"
        startActivityforResultWithData(this@SignWithMobileActivity, LoginPasswordActivity::class.java, BACk_CODE_SUC_NEW_SIGN, hashMap, false)
    }

    /**
     * The presenter is expected to pass an ANError, and any other Throwable fails at this cast.
     * The error code is logged only when the error has a body.
     */
    override fun errorCheckMobileNo(e: Throwable) {
        val anError = e as ANError
        if (anError.errorBody != null) {
            Log.e("finalErrorBody", anError.errorCode.toString())
        }
        // Each status code has its own path. 500 shows a retry-later toast. 400 is treated as an
        // unregistered number and opens a code screen. 403 shows the social-account message. Any
        // other code goes to the shared onError handler.
        if (anError.errorCode == 500) {
            ToastMessage(activity, getString(R.string.please_try_again_later))
        } else if (anError.errorCode == 400) {
            val hashMap = HashMap<String, Any>()
            hashMap["MobileNo"] = mobileNumber
            hashMap["CountryCode"] = countryCode!!
            hashMap["countryRegion"] = countryRegion!!
            hashMap["CountryName"] = countryName!!
            hashMap["StatusCode"] = anError.errorCode
            hashMap["WhereLogin"] = whereLogin!!
            hashMap["CheckFrom"] = "NewMember"
            // Only the exact value "Social" selects SignCodeSocialLoginActivity. Any other
            // whereLogin, including the default "Normal", goes to SignInCodeActivity. Both screens
            // get the same map, marked "NewMember", and report back through
            // BACk_CODE_SUC_NEW_SIGN.
            if (TextUtils.equals(whereLogin, "Social")) {
                startActivityforResultWithData(this@SignWithMobileActivity, SignCodeSocialLoginActivity::class.java, BACk_CODE_SUC_NEW_SIGN, hashMap, false)
            } else {
                startActivityforResultWithData(this@SignWithMobileActivity, SignInCodeActivity::class.java, BACk_CODE_SUC_NEW_SIGN, hashMap, false)
            }
        } else if (anError.errorCode == 403) {
            ToastMessage(activity, getString(R.string.mobile_already_exists_social))
        } else {
            onError(activity, anError)
        }
    }
}
