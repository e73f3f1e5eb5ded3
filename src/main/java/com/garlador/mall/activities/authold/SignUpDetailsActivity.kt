/*
 * Collects sign-up details (user name, country, mobile number, password and its confirmation),
 * checks them and passes them to a SignUpPresenter, which reports back through the SignUpView
 * callbacks. onCreate reads the country and mobile number from the launching intent or falls back
 * to 852/HK, then FirstLoad fills the labels, wires the listeners and creates the presenter.
 * Country changes come back through onActivityResult from CountryActivity. A successful response
 * stores the returned account data, and its status picks the next step: OTP verification,
 * returning to the caller, or the blocked-user screen.
 */
package com.garlador.mall.activities.authold

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.activities.BlockedUser
import com.garlador.mall.activities.CountryActivity
import com.garlador.mall.activities.VerifyOTP
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.CountryData
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.presenter.SignUpPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.SignUpView

import java.util.HashMap

class SignUpDetailsActivity : AppCompatActivity(), View.OnClickListener, SignUpView {

    /**
     * Created only in FirstLoad, so submitSignUp's non-null assertion depends on onCreate having
     * run first.
     */
    private var presenter: SignUpPresenter? = null
    /**
     * Not read or assigned anywhere in this class.
     */
    private var mCountryData: CountryData? = null
    /**
     * Holds the launching intent's data and is assigned only when the INTENT_DATA extra is
     * present.
     */
    private lateinit var hashMap: HashMap<String, Any>
    /**
     * Digits without a plus sign, e.g. "852"; submitSignUp converts this field, not the label
     * text, to the Int it sends.
     */
    private var countryCode: String? = ""
    private var countryRegion: String? = ""
    /**
     * Set only when the response status is 1, so onBackPressed sets RESULT_OK only after that
     * status.
     */
    private var checkSubmitClick: Boolean = false

    /**
     * Assigned in onCreate before FirstLoad, whose listeners and presenter use context!!.
     */
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_details)
        context = this

        val toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.sign_up)

        val imgBack: TextViewDrawableSize = findViewById(R.id.imgBack)
        imgBack.visibility = View.VISIBLE

        val imgMenu: TextViewDrawableSize = findViewById(R.id.imgMenu)
        imgMenu.visibility = View.GONE

        if (intent != null) {
            if (intent.hasExtra(INTENT_DATA)) {
                hashMap =
                    intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
                // A missing key makes toString() of null produce the text "null" rather than an
                // empty value.
                countryCode = hashMap["CountryCode"].toString()
                countryRegion = hashMap["countryRegion"].toString()
                val mobileNo = hashMap["MobileNo"].toString()
                val etMobileNo: EditText = findViewById(R.id.txtMobileNumber)
                etMobileNo.text = Editable.Factory.getInstance().newEditable(
                    mobileNo
                )
            } else {
                // With no data extra, sign-up starts with the 852/HK defaults.
                countryCode = "852"
                countryRegion = "HK"
            }
        } else {
            countryCode = "852"
            countryRegion = "HK"

        }
        // after Taken DATA
        FirstLoad()

    }

    /**
     * Must run after the country fields are set, since it copies them straight into the labels.
     */
    fun FirstLoad() {

        val lblCountryRegion: TextViewDrawableSize = findViewById(R.id.lblCountryRegion)
        lblCountryRegion.text = countryRegion
        val lblCountryCode: TextView = findViewById(R.id.lblCountryCode)
        // The label shows the code with a plus sign, e.g. "852" becomes "+852".
        lblCountryCode.text = "+" + countryCode


        val txtPassword: EditText = findViewById(R.id.txtPassword)
        IgnoreSpaceInPassword(this, txtPassword)

        val ckPassword: CheckBox = findViewById(R.id.ckPassword)
        // Each checkbox toggles the visibility of its own password field.
        ckPassword.setOnCheckedChangeListener { buttonView, isChecked ->
            PasswordFieldHideShow(context!!, findViewById(R.id.txtPassword), isChecked)
        }

        val ckConfirmPassword: CheckBox = findViewById(R.id.ckConfirmPassword)
        ckConfirmPassword.setOnCheckedChangeListener { buttonView, isChecked ->
            PasswordFieldHideShow(context!!, findViewById(R.id.txtConfirmPassword), isChecked)
        }



        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.divCountryName).setOnClickListener(this)
        findViewById<Button>(R.id.btnSignUp).setOnClickListener(this)

        presenter = SignUpPresenter(context!!, this)

    }

    private fun callCountryCodeDisplay() {
        val lblCountryRegion: TextViewDrawableSize = findViewById(R.id.lblCountryRegion)
        lblCountryRegion.text = countryRegion

        val lblCountryCode: TextView = findViewById(R.id.lblCountryCode)
        lblCountryCode.text = "+" + countryCode
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.divCountryName -> {
                // Called before launching the picker, so a repeated tap is handled before
                // CountryActivity starts.
                onTwiceClick(view);
                startActivityforResult(
                    this,
                    CountryActivity::class.java,
                    REQUEST_COUNTRY_CODE,
                    false
                )
            }

            R.id.btnSignUp -> {
                submitSignUp()
            }

        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast and focus on that
     * field, so nothing is sent until all checks pass.
     */
    fun submitSignUp() {
        val txtUserName: EditText = findViewById(R.id.txtUserName)
        val name = txtUserName.text.toString()
        if (TextUtils.isEmpty(name.trim())) {
            ToastMessage(this, getString(R.string.enter_user_name))
            txtUserName.requestFocus()
            return
        }

        val lblCountryCode: TextView = findViewById(R.id.lblCountryCode)
        // This local shadows the field and holds the label text, e.g. "+852", which is only
        // checked for emptiness.
        val countryCode = lblCountryCode.text.toString()
        if (TextUtils.isEmpty(countryCode.trim())) {
            ToastMessage(this, getString(R.string.select_country))
            findViewById<TextView>(R.id.lblCountryCode).requestFocus()
            return
        }


        val txtMobileNumber: EditText = findViewById(R.id.txtMobileNumber)
        val mobileNumber = txtMobileNumber.text.toString()
        if (TextUtils.isEmpty(mobileNumber.trim())) {
            ToastMessage(this, getString(R.string.enter_your_mobile_number))
            findViewById<EditText>(R.id.txtMobileNumber).requestFocus()
            return
        }


        val txtPassword: EditText = findViewById(R.id.txtPassword)
        val password = txtPassword.text.toString()
        if (TextUtils.isEmpty(password.trim())) {
            ToastMessage(this, getString(R.string.enter_your_password))
            findViewById<EditText>(R.id.txtPassword).requestFocus()
            return
        }


        val txtConfirmPassword: EditText = findViewById(R.id.txtConfirmPassword)
        val confirmPassword = txtConfirmPassword.text.toString()
        if (TextUtils.isEmpty(confirmPassword.trim())) {
            ToastMessage(this, getString(R.string.enter_your_cnfrm_password))
            findViewById<EditText>(R.id.txtConfirmPassword).requestFocus()
            return
        }

        // Both passwords are trimmed before comparing, so "abc " and "abc" count as matching.
        if (!TextUtils.equals(
                findViewById<EditText>(R.id.txtConfirmPassword).text.toString().trim(),
                findViewById<EditText>(R.id.txtPassword).text.toString().trim()
            )
        ) {
            ToastMessage(this, getString(R.string.password_not_matched))
            return
        }

        // Without a connection this method sends nothing and shows no message of its own.
        if (isNetworkConnectionAvailable(this)) {
            presenter!!.setSignUp(
                this.countryCode!!.toInt(),
                mobileNumber.trim().toLong(),
                txtPassword.text.toString().trim(),
                txtUserName.text.toString().trim()
            )
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Saves the token, currency details and customer details before branching, so every branch
     * below sees the stored values.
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

        // For status 3, the request code BACk_CODE_SUC lets onActivityResult finish this screen
        // when verification returns RESULT_OK.
        if (data.cust_detail.status == 3) {
            startActivityforResult(
                this,
                VerifyOTP::class.java,
                BACk_CODE_SUC,
                false
            )
        } else if (data.cust_detail.status == 1) {
            setIsLoginSuccess(this, true)
            checkSubmitClick = true
            // Because checkSubmitClick is now true, this back navigation also sets RESULT_OK for
            // the caller.
            onBackPressed()

        } else {
            // Any status other than 1 or 3 clears the login flag and opens BlockedUser.
            setIsLoginSuccess(this, false)
            NewIntentWithAnimation(
                this,
                BlockedUser::class.java,
                false, true
            )
        }

    }

    override fun error(e: Throwable) {
        // This cast throws ClassCastException if the presenter passes a Throwable that is not an
        // ANError.
        val e = e as ANError
        // HTTP 409 is shown as the mobile number already being registered, and other errors go to
        // onError.
        if (e.errorCode == 409) {
            ToastMessage(this, getString(R.string.mobile_number_registered))
        } else {
            onError(this, e)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked here, so any non-null returned intent replaces the
        // country code and region. A missing extra leaves the field null.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion = data.getStringExtra(COUNTRY_REGION)
            val lblCountryRegion: TextViewDrawableSize = findViewById(R.id.lblCountryRegion)
            lblCountryRegion.text = countryRegion
            val lblCountryCode: TextView = findViewById(R.id.lblCountryCode)
            lblCountryCode.text = "+" + countryCode
            callCountryCodeDisplay()
        }

        // Passes RESULT_OK from a successful OTP verification back to this screen's caller.
        if (requestCode == BACk_CODE_SUC && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the country picker and the OTP screen.
        startLocationUpdates(this)
    }

    /**
     * super.onBackPressed is not called, so both branches leave the screen through
     * NextPreviousAnimation. They differ only in whether RESULT_OK is set first.
     */
    override fun onBackPressed() {
        if (checkSubmitClick) {
            setResult(Activity.RESULT_OK)
            NextPreviousAnimation(this, false, true)
        } else {
            NextPreviousAnimation(this, false, true)
        }
    }
}
