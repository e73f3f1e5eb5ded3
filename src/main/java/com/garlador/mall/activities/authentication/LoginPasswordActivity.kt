package com.garlador.mall.activities.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse
import com.garlador.mall.presenter.authentication.SignInNewPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.authentication.SignInNewView
import kotlinx.android.synthetic.main.activity_login_password.*
import java.math.BigInteger

/**
 * Password step of sign-in for a mobile number that is already known: it sends the password to
 * SignInNewPresenter, receives the outcome through the SignInNewView callbacks, and offers an
 * SMS-code alternative, passing RESULT_OK back to its caller in both cases.
 */
class LoginPasswordActivity : AppCompatActivity(), View.OnClickListener, SignInNewView {

    /**
     * The three country fields start from the countryCodeMain, countryRegionMain and
     * countryNameMain values in intentDatSet and are overwritten when the intent carries
     * INTENT_DATA.
     */
    private var countryCode: String = ""
    private var countryRegion: String = ""
    private var countryName: String = ""
    /**
     * Only initialised when the intent has INTENT_DATA; the SMS branch of onClick builds its own
     * local map instead of reading this one.
     */
    private lateinit var hashMap: HashMap<String,Any>
    /**
     * Only the exact value "Social" routes the SMS option to SignCodeSocialLoginActivity; any
     * other value goes to SignInCodeActivity.
     */
    private var WhereLogin: String = ""
    private var statusCode:Int? = 0

    private lateinit var signInNewPresenter: SignInNewPresenter
    private var mobileNumber: String = ""
    private lateinit var activity: Activity

    /**
     * Order matters: intentDatSet fills countryCode and mobileNumber before initComponent writes
     * them into tvMobileNumber and creates the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_password)
        activity = this
        intentDatSet()
        initToolbar()
        initComponent()
    }

    private fun intentDatSet(){
        countryCode = countryCodeMain
        countryRegion = countryRegionMain
        countryName = countryNameMain

        // A missing key gives the string "null" through toString(), so the fields are never left
        // empty once this branch runs.
        if (intent != null && intent.hasExtra(INTENT_DATA)){
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String,Any>
            mobileNumber = hashMap["MobileNo"].toString()
            countryCode = hashMap["CountryCode"].toString()
            countryRegion = hashMap["countryRegion"].toString()
            countryName = hashMap["CountryName"].toString()
            // A missing key yields null here, while a value that is not an Int makes the cast
            // throw.
            statusCode = hashMap["StatusCode"] as Int?
            WhereLogin = hashMap["WhereLogin"].toString()
            for ((key, value) in hashMap) {
                Log.e("AllData==>","key $key" + "\nvalue $value")
            }
        }
    }


    //=================== Init Toolbar ======================//
    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.centerTitleToolbar) as CenterTitleToolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
        tvDoneNext.text = getString(R.string.done)
        tvDoneNext.setOnClickListener(this)
        // The toolbar button starts showing its label with no loader and disabled, until the
        // password watcher enables it.
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(false)
    }

    //=================== Button Reset Default =================//
    private fun buttonResetDefault() {
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(true)
    }

    //=================== Button Enable Disable =================//
    private fun buttonWithEnableDisable(checkFrom: Boolean) {
        // Enabling and the active background are applied together to both tvDoneNext and its
        // loading container, so the two always look alike.
        tvDoneNext.isEnabled = checkFrom
        if (checkFrom) {
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication)
        } else {
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication_inactive)
        }
    }

    //=================== Button With Loader Hide-Show =================//
    private fun buttonWithLoaderHideShow(checkFrom: Boolean) {
        // true swaps the Done label for the progress bar while a request runs; false restores the
        // label.
        if (checkFrom) {
            pbLoading.visibility = (View.VISIBLE)
            tvDoneNext.visibility = (View.GONE)
        } else {
            pbLoading.visibility = (View.GONE)
            tvDoneNext.visibility = (View.VISIBLE)
        }
    }

    //=================== Init Component =================//
    private fun initComponent() {
        signInNewPresenter = SignInNewPresenter(activity, this)
        // For example, countryCode "91" and mobileNumber "9876543210" display as "+91 9876543210".
        tvMobileNumber.text = ("+" + countryCode + " " + mobileNumber)
        tvDone.setOnClickListener(this)
        tvLoginViaSms.setOnClickListener(this)
        callTextChangedListner()
    }

    /**
     * Gates two buttons differently: tvDone through isClickable and its background, tvDoneNext
     * through buttonWithEnableDisable; both start inactive.
     */
    private fun callTextChangedListner() {
        tvDone.setBackgroundResource(R.drawable.shape_authentication_inactive)
        tvDone.isClickable = false
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if (!TextUtils.isEmpty(p0.toString())) {
                    // The length is counted after trimming, so "  abcd " (4 characters) keeps the
                    // buttons inactive while "abcde" activates them.
                    if (edtPassword.text.toString().trim().length >= 5) {
                        tvDone.setBackgroundResource(R.drawable.shape_authentication)
                        tvDone.isClickable = true
                        // Besides enabling tvDoneNext, this also hides the loader, so typing
                        // during a request brings the label back.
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

    //=================== On Click =================//
    override fun onClick(p0: View?) {
        // Every listener set in this class is a view, so the id always selects one of the branches
        // below.
        when (p0!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.tvDone, R.id.tvDoneNext -> {
                onTwiceClick(p0)
                var password = edtPassword.text.toString().trim()
                // An empty trimmed password only shows a toast; no request is made and the loader
                // stays hidden.
                if (TextUtils.isEmpty(password)){
                    ToastMessage(this,getString(R.string.enter_password))
                }else if(isNetworkConnectionAvailable(this)){
                    buttonWithLoaderHideShow(true)
                    // The country code must parse as an Int and the trimmed number as a
                    // BigInteger, or these conversions throw before the request. The result comes
                    // back through hideProgressSign, successSign or errorSign.
                    signInNewPresenter.setSignIn(countryCode.toInt(),BigInteger(mobileNumber.trim()),password)
                }

            }
            R.id.tvLoginViaSms ->{
                // This local map shadows the field and is rebuilt on each click; StatusCode 200
                // and CheckFrom "AlreadyMember" are fixed values handed to the code screen.
                var hashMap = HashMap<String,Any>()
                hashMap.put("MobileNo", mobileNumber.toString())
                hashMap.put("CountryCode", countryCode)
                hashMap.put("countryRegion", countryRegion)
                hashMap.put("CountryName", countryName)
                hashMap.put("StatusCode", 200)
                hashMap.put("WhereLogin",WhereLogin)
                hashMap.put("CheckFrom", "AlreadyMember")

                // TextUtils.equals is case-sensitive, so only "Social" picks the social code
                // screen.
                if (TextUtils.equals(WhereLogin, "Social")){
                    startActivityforResultWithData(
                        this,
                        SignCodeSocialLoginActivity::class.java,
                        BACk_CODE_SUC_NEW_SIGN,
                        hashMap,
                        false
                    )
                }else{
                    startActivityforResultWithData(
                        this,
                        SignInCodeActivity::class.java,
                        BACk_CODE_SUC_NEW_SIGN,
                        hashMap,
                        false
                    )
                }

            }
        }
    }

    //=================== On Back Pressed =================//
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    //=================== On Activity Result =================//
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the SMS screen started above is forwarded, so the caller
        // sees RESULT_OK however the user signed in; a cancelled result leaves this screen in
        // place.
        if (requestCode == BACk_CODE_SUC_NEW_SIGN && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            NextPreviousAnimation(this, false, true)
        }
    }

    override fun showProgressSign() {}
    /**
     * Removes the loader and re-enables tvDoneNext whenever the presenter ends a request, whatever
     * the outcome.
     */
    override fun hideProgressSign() {
        buttonResetDefault()
    }
    /**
     * Saves the session from the response, with the password taken from the field as it stands
     * when the response arrives, and then hands RESULT_OK to the caller.
     */
    override fun successSign(data: SiginResponse) {
        setLoginToken(this, data.token)
        setCurrencySymbol(this, data.currencyDetail.symbol)
        setExchangeRate(this, data.currencyDetail.exchange_rate.toString())
        setUserName(this, data.custDetail.name)
        setMobileNo(this, data.custDetail.mobileNo.toString())
        setLoginPassword(this, edtPassword.text.toString().trim())
        setCountryCode(this, data.custDetail.countryCode.toString())
        setCountryRegion(this, data.custDetail.countryRegion)
        setIsRemember(this, false)
        setStatus(this, data.custDetail.status)
        setProfilePic(this,data.custDetail.profileImage)
        setStripeToken(this,data.custDetail.stripe_token)
        setStripeToken(this,data.custDetail.stripe_token)
        setRestoreID(this,data.custDetail.restore_id)
        setCustomerID(this,data.custDetail.id)
        setIsLoginSuccess(this,true)
        setResult(Activity.RESULT_OK)
        NextPreviousAnimation(this, false, true)
    }
    override fun errorSign(e: Throwable) {
        // The error is passed to onError as an ANError, the type used by the networking library
        // this screen imports.
        onError(this, e as ANError)
    }
    /**
     * Social sign-in responses are not handled on this password screen.
     */
    override fun successSign(data: SocialLoginResponse) {}
}
