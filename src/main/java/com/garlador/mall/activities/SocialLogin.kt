/*
 * Runs mobile-number signup: the user picks a country, which defaults to 852/HK, and types a
 * number that is checked against that region on every edit. On submit, the dialing code and the
 * digits go to SocialLoginPresenter. The presenter reports back through the SocialLoginView
 * callbacks: showProgress, hideProgress, success and error. countryCode and countryRegion are the
 * shared state: FirstLoad sets them, the country picker's result replaces them, and both
 * validation and submit read them. On success the customer details are stored, then the user is
 * routed by account status.
 */
package com.garlador.mall.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.CountryData
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.presenter.SocialLoginPresenter
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.setCountryCode
import com.garlador.mall.utils.setCountryRegion
import com.garlador.mall.utils.setIsLoginSuccess
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.setMobileNo
import com.garlador.mall.utils.setProfilePic
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setStatus
import com.garlador.mall.utils.setUserName
import com.garlador.mall.views.SocialLoginView
import java.math.BigInteger

class SocialLogin : AppCompatActivity(), SocialLoginView, View.OnClickListener {

    /**
     * Assigned in onCreate; every later use unwraps it with !!, so nothing here may run before
     * onCreate.
     */
    var context: Context? = null

    /**
     * Written by MobileNumberValidation on each edit; it keeps its last value when parsing fails.
     */
    var isPhoneValid : Boolean = false

    var mCountryData: CountryData? = null

    var presenter: SocialLoginPresenter? = null

    /**
     * Dialing code as digits without the plus sign, for example "852"; submit converts it to an
     * Int.
     */
    var countryCode : String? = ""

    /**
     * Region code passed to the phone parser, so a number typed without "+" is read as local to
     * this region.
     */
    var countryRegion : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.social_login)
        // Set before FirstLoad, because building the presenter there unwraps context.
        context = this
        val centerTitleToolbar= findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.setTitle(getString(R.string.social_media_signup))
        findViewById<TextViewDrawableSize>(R.id.imgBack).setVisibility(View.VISIBLE)
        findViewById<TextViewDrawableSize>(R.id.imgMenu).setVisibility(View.GONE)
        // Runs after setContentView, since it looks up views in that layout.
        FirstLoad()
    }


    fun FirstLoad(){
        // Defaults used until the country picker returns a choice.
        countryCode = "852"
        countryRegion = "HK"
        findViewById<TextViewDrawableSize>(R.id.lblCountryRegion).setText(countryRegion)
        findViewById<TextView>(R.id.lblCountryCode).setText("+"+countryCode)
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.divCountryName).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<EditText>(R.id.txtMobileNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(mobileNo: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, so the field's state follows the current text.
                MobileNumberValidation(mobileNo.toString())
            }
        })
        // The activity passes itself as the view, so the presenter's progress and result callbacks
        // land in this class.
        presenter = SocialLoginPresenter(context!!,this)
    }

    /**
     * Method Name: MobileNumberValidation
     * @param: strMobile
     * Updates isPhoneValid and the mobile number field's state.
     */
    fun MobileNumberValidation(strMobile:String) {
        try{
            val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
            // Text that cannot be parsed, such as an empty field, throws from here. The outer
            // catch logs it and leaves isPhoneValid unchanged.
            val phoneNumber: Phonenumber.PhoneNumber? = phoneUtil.parse(strMobile, countryRegion)
            try {
                isPhoneValid = phoneUtil.isValidNumber(phoneNumber)
                if (isPhoneValid){
                    findViewById<EditText>(R.id.txtMobileNumber).setError(null)
                }else{
                    // An invalid number only pulls focus back to the field; no error text is set.
                    findViewById<EditText>(R.id.txtMobileNumber).requestFocus()
                }
            }
            catch (ne: NumberParseException) {
                Log.e("NumberParseException", ""+ne.toString())
            }
        }
        catch (e: Exception){
            Log.e("Exception","" + e.message)
        }
    }


    /**
     * Method Name: onClick
     * Functionality: Click Event For all the View Action
     * @param[v]: View of item
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> onBackPressed()
            R.id.btnSubmit -> {
                onTwiceClick(v)
                val value = findViewById<TextView>(R.id.lblCountryCode).text.toString()
                if (TextUtils.isEmpty(value.trim())) {
                    ToastMessage(this,context!!.getString(R.string.select_country))
                    findViewById<TextView>(R.id.lblCountryCode).requestFocus()
                }else {
                    val mobile_code: String = countryCode!!
                    // For example, "852" becomes 852. The presenter receives the code as a number,
                    // not as the "+852" label text.
                    val mobileCode_int: Int = mobile_code.toInt()
                    var mobile_no : String = findViewById<EditText>(R.id.txtMobileNumber).text.toString()
                    // An empty field or non-digit text is refused; leading zeros of the number
                    // are not kept.
                    val mobileNumber: BigInteger? = mobile_no.toBigIntegerOrNull()
                    if (mobileNumber == null) {
                        findViewById<EditText>(R.id.txtMobileNumber).requestFocus()
                    } else {
                        // For example, code 852 and text "91234567" are sent as 852 and 91234567.
                        presenter!!.setMobileRegister(mobileCode_int,mobileNumber)
                    }
                }
            }
            R.id.divCountryName ->{
                onTwiceClick(v)
                // The chosen country comes back through onActivityResult under
                // REQUEST_COUNTRY_CODE.
                startActivityforResult(this, CountryActivity::class.java, REQUEST_COUNTRY_CODE,false)
            }
        }
    }


    override fun showProgress() {
        ShowProgressDialog(context!!)
    }

    override fun hideProgress() {
        HideProgressDialog(context!!)
    }

    /**
     * Method Name: Success
     * Pre-condition: return success.
     * @param: data
     */
    override fun success(data: SiginResponse) {
        // All the details are stored before routing, so whichever screen opens next can read them.
        setLoginToken(this,data.token)
        setUserName(this,data.custDetail.name)
        setMobileNo(this, data.custDetail.mobileNo.toString())
        setCountryCode(this, data.custDetail.countryCode.toString())
        setCountryRegion(this, data.custDetail.countryRegion)
        setStatus(this, data.custDetail.status)
        setProfilePic(this, data.custDetail.profileImage)
        setRestoreID(this, data.custDetail.restore_id)
        // Status 1 marks the login as successful and goes back, which opens SignIn. Status 3 opens
        // VerifyOTP without touching the login flag. Any other status clears the flag and opens
        // BlockedUser.
        when (data.custDetail.status) {
            1 -> {
                setIsLoginSuccess(this,true)
                onBackPressed()
            }
            3 -> {
                NewIntentWithAnimation(this, VerifyOTP::class.java, false, true)
            }
            else -> {
                setIsLoginSuccess(this,false)
                NewIntentWithAnimation(this, BlockedUser::class.java, false, true)
            }
        }
    }

    override fun error(e : Throwable) {
        val error = e as ANError
        // A 409 reply means the number is already registered, so the user is told to log in
        // instead. Every other code goes to the shared onError handling.
        if (error.errorCode == 409){
            ToastMessage(this, getString(R.string.ready_register_please_login))
        }else{
            onError(this,error)
        }
    }


    //region::Startactivity for Result Call back
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a reply that carries data is used. Both values and both labels are replaced. Text
        // already in the field is not revalidated until its next edit.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null){
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion= data.getStringExtra(COUNTRY_REGION)
            findViewById<TextViewDrawableSize>(R.id.lblCountryRegion).setText(countryRegion)
            findViewById<TextView>(R.id.lblCountryCode).setText("+"+countryCode)
        }
    }

    override fun onBackPressed() {
        // Back always opens SignIn through NewIntentWithAnimation rather than calling the default
        // back handling. The status-1 branch of success relies on this.
        NewIntentWithAnimation(this, SignIn::class.java, false, true)
    }
}
