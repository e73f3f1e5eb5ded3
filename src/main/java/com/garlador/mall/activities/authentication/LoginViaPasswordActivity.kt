/*
 * Collects and confirms a password for a mobile number handed over in the launching intent, then
 * registers that number through one of two presenters. Intent extras fill the country and number
 * fields, and two text watchers enable the submit buttons while both fields are filled. On submit
 * the inputs are checked, and the flow goes to the social presenter when WhereLogin is "Social" or
 * to the sign-up presenter otherwise. The presenters answer through the view callbacks at the
 * bottom. A success stores the token and opens the profile screen for a result, and an OK result
 * from that screen is passed back to this screen's caller.
 */
package com.garlador.mall.activities.authentication

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.common.Constant
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.presenter.authentication.SignUpNewPresenter
import com.garlador.mall.presenter.authentication.SocialLoginNewPresenter
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.countryCodeMain
import com.garlador.mall.utils.countryNameMain
import com.garlador.mall.utils.countryRegionMain
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.views.authentication.SignUpNewView
import com.garlador.mall.views.authentication.SocialLoginNewView

import kotlinx.android.synthetic.main.activity_login_via_password.*

class LoginViaPasswordActivity : AppCompatActivity(), View.OnClickListener, SignUpNewView,
    SocialLoginNewView {

    // Passed to both presenters as their context.
    private lateinit var activity: Activity
    // Only initialised when the intent carries INTENT_DATA, so it must not be read on any other
    // path.
    private lateinit var hashMap: HashMap<String, Any>

    // These defaults are replaced in intentDatSet, first by the shared globals and then by any
    // intent extras.
    private var countryCode: String? = ""
    private var countryRegion: String? = ""
    private var countryName: String? = ""
    private var mobileNumber: String? = ""
    private var whereLogin: String? = ""
    // Must be non-null by the time a success callback runs, because it is force-unwrapped when the
    // next screen's map is built.
    private var statusCode: Int? = 0

    private lateinit var signUpNewPresenter: SignUpNewPresenter
    private lateinit var socialLoginNewPresenter: SocialLoginNewPresenter


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_via_password)
        activity = this

        // Must run before initComponent, which reads countryCode and mobileNumber to build the
        // number label.
        intentDatSet()
        initToolbar()
        initComponent()

    }

    // Globals give the fallback country values, and the extras map overrides them when present.
    private fun intentDatSet() {
        countryCode = countryCodeMain
        countryRegion = countryRegionMain
        countryName = countryNameMain

        if (intent != null && intent.hasExtra(INTENT_DATA)) {
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            // A missing key yields null, and toString turns that into the literal text "null", not
            // an empty string.
            mobileNumber = hashMap["MobileNo"].toString()
            countryCode = hashMap["CountryCode"].toString()
            countryRegion = hashMap["countryRegion"].toString()
            countryName = hashMap["CountryName"].toString()
            // A missing key gives null, and a value that is not an Int throws ClassCastException.
            statusCode = hashMap["StatusCode"] as Int?
            whereLogin = hashMap["WhereLogin"].toString()
            for (entry in hashMap.entries) {
                Log.e("AllData==>", "key " + entry.key + "\n" + "value " + entry.value)
            }
        }
    }


    //    ----------------------------        Initial Toolbar        ----------------------------
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.centerTitleToolbar))
        supportActionBar!!.title = ""
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
        tvDoneNext.text = getString(R.string.done)
        tvDoneNext.setOnClickListener(this)

        // The top-bar button starts visible but disabled until the text watchers see valid input.
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(false)

    }

    // Used after a request finishes and when input becomes valid, so the button is shown and
    // enabled again.
    private fun buttonResetDefault() {
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(true)
    }

    // Enabled state and background change together on both the button and its loading container,
    // so they always look the same.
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

    // The progress bar and the button text swap places, so exactly one of them is visible.
    private fun buttonWithLoaderHideShow(checkFrom: Boolean) {
        if (checkFrom) {
            pbLoading.visibility = View.VISIBLE
            tvDoneNext.visibility = View.GONE
        } else {
            pbLoading.visibility = View.GONE
            tvDoneNext.visibility = View.VISIBLE
        }
    }

    //    ----------------------------        Initial Component        ----------------------------
    private fun initComponent() {
        // Each presenter gets this activity as its view, so its results arrive in the
        // SignUpNewView or SocialLoginNewView callbacks below.
        signUpNewPresenter = SignUpNewPresenter(activity, this)
        socialLoginNewPresenter = SocialLoginNewPresenter(activity, this)

        // For example, countryCode "44" and mobileNumber "12345" show "+44 12345".
        tvMobileNumber.text = "+" + countryCode + " " + mobileNumber
        tvDone.setOnClickListener(this)
        tvLoginViaSms.setOnClickListener(this)
        callTextChangedListner()

    }


    //    ----------------------------        Initial TextChanged Listener        ----------------------------
    private fun callTextChangedListner() {
        // Runs after setOnClickListener in initComponent, which makes the view clickable, so the
        // false set here is the value that takes effect.
        tvDone.setBackgroundResource(R.drawable.shape_authentication_inactive)
        tvDone.isClickable = false
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(search: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(search: CharSequence, start: Int, before: Int, search1: Int) {
            }

            // Both fields must be non-empty, but this watcher checks only the password's trimmed
            // length (at least 5). With password "abcde" and confirmation "ab", an edit here
            // enables the buttons.
            override fun afterTextChanged(search: Editable) {
                val passwordStr = edtPassword.text.toString().trim { it <= ' ' }
                val cpasswordStr = edtConfirmPassword.text.toString().trim { it <= ' ' }

                if (!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(cpasswordStr)) {
                    if (passwordStr.trim { it <= ' ' }.length >= 5) {
                        tvDone.setBackgroundResource(R.drawable.shape_authentication)
                        tvDone.isClickable = true
                        buttonResetDefault()
                    } else {
                        tvDone.setBackgroundResource(R.drawable.shape_authentication_inactive)
                        tvDone.isClickable = false
                        buttonWithEnableDisable(false)
                    }
                } else {
                    tvDone.setBackgroundResource(R.drawable.shape_authentication_inactive)
                    tvDone.isClickable = false
                    buttonWithEnableDisable(false)
                }
            }
        })

        edtConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(search: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(search: CharSequence, start: Int, before: Int, search1: Int) {
            }

            // This is the mirror of the password watcher, but it checks only the confirmation's
            // length. Editing "ab" here with password "abcde" disables the buttons, so the result
            // depends on which field was edited last.
            override fun afterTextChanged(search: Editable) {
                val passwordStr = edtPassword.text.toString().trim { it <= ' ' }
                val cpasswordStr = edtConfirmPassword.text.toString().trim { it <= ' ' }

                if (!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(cpasswordStr)) {
                    if (cpasswordStr.trim { it <= ' ' }.length >= 5) {
                        tvDone.setBackgroundResource(R.drawable.shape_authentication)
                        tvDone.isClickable = true
                        buttonResetDefault()
                    } else {
                        tvDone.setBackgroundResource(R.drawable.shape_authentication_inactive)
                        tvDone.isClickable = false
                        buttonWithEnableDisable(false)
                    }
                } else {
                    tvDone.setBackgroundResource(R.drawable.shape_authentication_inactive)
                    tvDone.isClickable = false
                    buttonWithEnableDisable(false)
                }
            }
        })
    }

    //    ----------------------------        onClick        ----------------------------
    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> onBackPressed()
            R.id.tvDone, R.id.tvDoneNext -> {
                view.onTwiceClick()
                val passwordStr = edtPassword.text.toString().trim { it <= ' ' }
                val cpasswordStr = edtConfirmPassword.text.toString().trim { it <= ' ' }

                // The checks run in order: empty password, empty confirmation, then an exact match
                // of the trimmed strings. Only input that passes all three is sent.
                if (TextUtils.isEmpty(passwordStr)) {
                    ToastMessage(this, getString(R.string.enter_password))
                } else if (TextUtils.isEmpty(cpasswordStr)) {
                    ToastMessage(this, getString(R.string.please_enter_confirm_password))
                } else if (!TextUtils.equals(passwordStr, cpasswordStr)) {
                    ToastMessage(this, getString(R.string.password_not_matched))
                } else {
                    // The social branch has no connectivity check and shows the loader at once.
                    // The other branch does nothing when offline, with no message.
                    if (TextUtils.equals(whereLogin, "Social")) {
                        buttonWithLoaderHideShow(true)
                        // countryCode and mobileNumber must be numeric strings, since toInt and
                        // toLong throw NumberFormatException otherwise. A "null" text from a
                        // missing extra would throw too.
                        socialLoginNewPresenter.setMobileRegisterNew(
                            countryCode!!.toInt(),
                            mobileNumber.toString().toLong().toBigInteger(),
                            passwordStr
                        )
                    } else {
                        if (isNetworkConnectionAvailable(this@LoginViaPasswordActivity)) {
                            buttonWithLoaderHideShow(true)
                            // The number goes as a plain Long here, while the social path wraps it
                            // in a BigInteger.
                            signUpNewPresenter.setSignUpNew(
                                countryCode!!.toInt(), mobileNumber.toString().toLong(),
                                passwordStr, "user1234"
                            )
                        }
                    }
                }
            }
            R.id.tvLoginViaSms -> {
                val intent = intent
                // The launching intent is returned with its original extras plus backKey, so the
                // caller can tell "OpenPrevious" apart from a back press.
                intent.putExtra(Constant.backKey, "OpenPrevious")
                setResult(Activity.RESULT_OK, intent)
                NextPreviousAnimation(this, false, true)
            }
        }
    }

    // Go Previous Screen
    override fun onBackPressed() {
        // This does the same as the SMS link but sends "OpenMobileNoEnter", so the caller goes
        // back to number entry instead.
        val intent = intent
        intent.putExtra(Constant.backKey, "OpenMobileNoEnter")
        setResult(Activity.RESULT_OK, intent)
        NextPreviousAnimation(this, false, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the profile screen is passed on. That result carries no data, and
        // any other result leaves this screen open.
        if (requestCode == BACk_CODE_SUC_NEW_SIGN) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                NextPreviousAnimation(this, false, true)
            }
        }
    }

    // Left empty because onClick already shows the loader before it calls the presenter.
    override fun showProgressSignUp() {

    }

    // Runs when a request ends, with or without success, so the button is usable again.
    override fun hideProgressSignUp() {
        buttonResetDefault()
    }

    // The token is saved, and the response is kept in Constant.signUpResponse for later screens.
    // The map uses the same keys that intentDatSet reads, so the profile screen gets the same
    // context.
    override fun successResponseSignUp(dataa: SignUpResponse) {
        setLoginToken(this, dataa.token)
        Constant.signUpResponse = dataa
        val map = HashMap<String, Any>()
        map["MobileNo"] = mobileNumber.toString()
        map["CountryCode"] = countryCode!!
        map["countryRegion"] = countryRegion!!
        map["CountryName"] = countryName!!
        map["StatusCode"] = statusCode!!
        map["WhereLogin"] = whereLogin!!
        startActivityforResultWithData(
            this,
            SignProfileSelectActivity::class.java,
            BACk_CODE_SUC_NEW_SIGN,
            map,
            false
        )

    }

    // The presenter must deliver an ANError, or this cast throws. HTTP 409 is shown as "already
    // registered", and every other error goes to the shared onError handler.
    override fun errorSignUp(e: Throwable) {
        val anError = e as ANError
        if (anError.errorCode == 409)
            ToastMessage(this, getString(R.string.mobile_number_registered))
        else {
            onError(this, anError)

        }
    }

    override fun showProgressSocialLogin() {

    }

    override fun hideProgressSocialLogin() {
        buttonResetDefault()
    }

    // This matches successResponseSignUp and also stores restore_id from cust_detail, which must
    // be non-null here.
    override fun successSocialLogin(dataSignin: SignUpResponse) {
        setLoginToken(this, dataSignin.token)
        setRestoreID(this, dataSignin.cust_detail.restore_id)
        Constant.signUpResponse = dataSignin
        val map = HashMap<String, Any>()
        map["MobileNo"] = mobileNumber.toString()
        map["CountryCode"] = countryCode!!
        map["countryRegion"] = countryRegion!!
        map["CountryName"] = countryName!!
        map["StatusCode"] = statusCode!!
        map["WhereLogin"] = whereLogin!!
        startActivityforResultWithData(
            this,
            SignProfileSelectActivity::class.java,
            BACk_CODE_SUC_NEW_SIGN,
            map,
            false
        )

    }

    // A 409 here shows a different message, which points the user to log in instead of register.
    override fun errorSocialLogin(e: Throwable) {
        val anError = e as ANError
        if (anError.errorCode == 409) {
            ToastMessage(this@LoginViaPasswordActivity, getString(R.string.ready_register_please_login))
        } else {
            onError(this, anError)
        }
    }
}
