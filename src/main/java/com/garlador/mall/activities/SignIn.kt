/*
 * Signs a user in with country code, mobile number and password, or through Google or Facebook,
 * and then saves the returned session and customer details and decides where to go next. onCreate
 * reads the caller's INTENT_DATA into activityPath, and FirstLoad restores remembered fields,
 * builds the Facebook callback manager and Google client, wires listeners and creates the
 * SignInPresenter. Clicks go through onClick to SubmitSignIn or the social flows, which call the
 * presenter. The presenter reports back through showProgress, hideProgress, the two success
 * overloads and error. Results from the Google, Facebook, country picker and sign-up screens all
 * come back through onActivityResult.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.garlador.mall.R
import com.garlador.mall.model.CountryData
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse
import com.garlador.mall.presenter.SignInPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.IgnoreSpaceInPassword
import com.garlador.mall.utils.PasswordFieldHideShow
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.BACk_CODE_SUC
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getIsRemember
import com.garlador.mall.utils.getCountryRegion
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.setLoginToken
import com.garlador.mall.utils.setCurrencySymbol
import com.garlador.mall.utils.setExchangeRate
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setUserName
import com.garlador.mall.utils.setMobileNo
import com.garlador.mall.utils.setLoginPassword
import com.garlador.mall.utils.setCountryCode
import com.garlador.mall.utils.setCountryRegion
import com.garlador.mall.utils.setIsRemember
import com.garlador.mall.utils.setStatus
import com.garlador.mall.utils.setProfilePic
import com.garlador.mall.utils.setStripeToken
import com.garlador.mall.utils.setIsLoginSuccess
import com.garlador.mall.utils.setSocialToken
import com.garlador.mall.utils.setSocialType
import com.garlador.mall.views.SignInView
import kotlinx.android.synthetic.main.signin.*

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

class SignIn : AppCompatActivity(), View.OnClickListener, SignInView {

    /**
     * Set to this activity in onCreate; later methods force-unwrap it, so they must only run after
     * onCreate.
     */
    var context: Context? = null
    var presenter: SignInPresenter? = null
    var mCountryData: CountryData? = null
    /**
     * Created in FirstLoad and replaced on each Facebook login; onActivityResult forwards every
     * non-Google result to whichever instance is current.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Assigned in FirstLoad, so SignInWithGoogle and SignOutWithGoogle need FirstLoad to have run
     * first.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Rewritten by MobileNumberValidation on every change to the mobile field.
     */
    var isPhoneValid = false
    /**
     * Digits only, with no plus sign; SubmitSignIn converts it to an Int for setSignIn.
     */
    var countryCode: String? = ""
    /**
     * Region code passed to PhoneNumberUtil.parse as the default region when the mobile number is
     * checked.
     */
    var countryRegion: String? = ""
    /**
     * Stays empty unless the caller sends INTENT_DATA; the value "0" makes both success paths
     * close this screen whatever the customer status is.
     */
    var activityPath = ""

    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to choose between the
     * Google handler and the Facebook callback manager.
     */
    val RC_SIGN_IN = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signin)
        context = this@SignIn
        setSupportActionBar(centerTitleToolbar)
        // The force-unwrap depends on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.title = getString(R.string.sign_in)
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE

        // The extra is copied only when present, so activityPath keeps its empty default
        // otherwise.
        if (intent.getStringExtra(INTENT_DATA) != null) {
            activityPath = intent.getStringExtra(INTENT_DATA)!!
        }

        FirstLoad()
    }

    fun FirstLoad() {

        // Defaults used when remember-me is off; a remembered login below overwrites all three
        // fields.
        countryCode = "852"
        countryRegion = "HK"

        // Only region, code and mobile number are restored here; the password field is left empty.
        if (getIsRemember(this)) {
            ckRememberMe!!.isChecked = true

            countryRegion = getCountryRegion(this)
            countryCode = getCountryCode(this)
            txtMobileNumber!!.setText(getMobileNo(this))
        }

        lblCountryRegion.text = countryRegion
        // The label adds the plus sign, so a countryCode of "852" shows as "+852" while the field
        // keeps the bare digits.
        lblCountryCode.text = "+" + countryCode

        // Created up front so onActivityResult has a manager to forward to even before the
        // Facebook button is pressed.
        callbackManager = CallbackManager.Factory.create()

        // requestEmail is what makes account.email available to handleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(context!!, gso)

        /*-----Click------*/
        lblForgotPwd.setOnClickListener(this)
        btnSignIn.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        divSignUp.setOnClickListener(this)
        imgGoogle.setOnClickListener(this)
        imgFacebook.setOnClickListener(this)
        divRememberMe.setOnClickListener(this)
        divCountryName.setOnClickListener(this)

        txtMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Every keystroke re-runs the phone number check on the whole current text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                MobileNumberValidation(s.toString())
            }
        })

        IgnoreSpaceInPassword(this, txtPassword)

        ckPassword.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
                // The checkbox state goes straight to PasswordFieldHideShow each time it changes.
                PasswordFieldHideShow(context!!, txtPassword, isChecked)
            }
        })

        // Created last; the presenter calls back into this activity through the SignInView
        // methods.
        presenter = SignInPresenter(context!!, this)
    }

    /**
     * Every action except back and remember-me first passes the view to onTwiceClick before doing
     * its work.
     */
    override fun onClick(v: View) {

        when (v.id) {

            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.divCountryName -> {
                onTwiceClick(v);
                // The chosen country comes back in onActivityResult under REQUEST_COUNTRY_CODE.
                startActivityforResult(this, CountryActivity::class.java, REQUEST_COUNTRY_CODE, false)
            }

            R.id.btnSignIn -> {
                onTwiceClick(v);
                SubmitSignIn()
            }

            R.id.imgFacebook -> {
                onTwiceClick(v);
                onFacebookLogin()
            }

            R.id.imgGoogle -> {
                onTwiceClick(v);
                SignInWithGoogle()
            }

            R.id.lblForgotPwd -> {
                onTwiceClick(v);
                NewIntentWithAnimation(this, ForgotPassword::class.java, false, true)
            }

            R.id.divSignUp -> {
                onTwiceClick(v);
                // Started for a result: a RESULT_OK under BACk_CODE_SUC makes this screen return
                // RESULT_OK and finish as well.
                startActivityforResult(this, SignUp::class.java, BACk_CODE_SUC, false)
            }

            R.id.divRememberMe -> {
                // Tapping the whole row toggles the box; the choice is saved only when a sign-in
                // succeeds.
                ckRememberMe.isChecked = !ckRememberMe.isChecked
            }
        }
    }

    /* Submit Sign In------*/
    fun SubmitSignIn() {
        // The checks run in order: country code, then mobile, then password; the first empty one
        // shows a toast, takes focus and stops the submit.
        if (TextUtils.isEmpty(lblCountryCode.text.toString().trim())) {
            ToastMessage(this, context!!.getString(R.string.select_country))
            lblCountryCode.requestFocus()
            return
        }
        if (TextUtils.isEmpty(txtMobileNumber.text.toString().trim())) {
            ToastMessage(this, context!!.getString(R.string.enter_your_mobile_number))
            txtMobileNumber.requestFocus()
            return
        }
        if (TextUtils.isEmpty(txtPassword.text.toString().trim())) {
            ToastMessage(this, context!!.getString(R.string.enter_your_password))
            txtPassword.requestFocus()
            return
        }

        // The request goes out only when isNetworkConnectionAvailable returns true.
        if (isNetworkConnectionAvailable(this)) {
            // Both numbers must be plain digits: countryCode "852" becomes 852, and the trimmed
            // mobile text becomes a BigInteger; other text would throw NumberFormatException here.
            presenter!!.setSignIn(
                countryCode!!.toInt(),
                BigInteger(txtMobileNumber.text.toString().trim()),
                txtPassword.text.toString().trim()
            )
        }
    }

    override fun showProgress() {
        ShowProgressDialog(context!!)
    }

    override fun hideProgress() {
        HideProgressDialog(context!!)
    }

    /**
     * Saves the token, currency and every customer field from the response together with the typed
     * password and remember-me state, then routes. With activityPath "0" it always marks login
     * success and goes back. Otherwise status 1 does the same, status 3 opens VerifyOTP without
     * changing the login flag, and any other status clears the flag and opens BlockedUser.
     */
    override fun success(data: SiginResponse) {
        setLoginToken(this, data.token)

        setCurrencySymbol(this, data.currencyDetail.symbol)
        setExchangeRate(this, "${data.currencyDetail.exchange_rate}")

        setRestoreID(this, data.custDetail.restore_id)
        setUserName(this, data.custDetail.name)
        setMobileNo(this, "${data.custDetail.mobileNo}")
        // The password is read from the field when the callback runs, not from the response.
        setLoginPassword(this, txtPassword.text.toString().trim())
        setCountryCode(this, "${data.custDetail.countryCode}")
        setCountryRegion(this, data.custDetail.countryRegion)
        setIsRemember(this, ckRememberMe.isChecked)
        setStatus(this, data.custDetail.status)
        setProfilePic(this, data.custDetail.profileImage)
        setStripeToken(this, data.custDetail.stripe_token)

        // TextUtils.equals compares content, so an empty activityPath falls through to the status
        // check.
        if (TextUtils.equals(activityPath, "0")) {
            setIsLoginSuccess(this, true)
            onBackPressed()
        } else {

            when (data.custDetail.status) {
                1 -> {
                    setIsLoginSuccess(this, true)
                    onBackPressed()
                }

                3 -> {
                    NewIntentWithAnimation(this, VerifyOTP::class.java, false, true)
                }

                else -> {
                    setIsLoginSuccess(this, false)
                    NewIntentWithAnimation(this, BlockedUser::class.java, false, true)
                }
            }
        }
    }

    /**
     * Takes one of three branches. isMobileExists stores the session and always goes back as
     * logged in. isMobileNo stores only the social token and opens SocialLogin. Otherwise it
     * stores the session and routes by activityPath and status exactly as the password sign-in
     * does.
     */
    override fun success(data: SocialLoginResponse) {

        if (data.isMobileExists) {

            setLoginToken(this, data.token)

            setCurrencySymbol(this, data.currencyDetail.symbol)
            setExchangeRate(this, "${data.currencyDetail.exchange_rate}")

            setRestoreID(this, data.custDetail.restore_id)
            setUserName(this, data.custDetail.name)
            setMobileNo(this, "${data.custDetail.mobileNo}")
            // On the social paths this stores whatever is in the password field at that moment,
            // trimmed, which may be empty.
            setLoginPassword(this, txtPassword.text.toString().trim())
            setCountryCode(this, "${data.custDetail.countryCode}")
            setCountryRegion(this, data.custDetail.countryRegion)
            setIsRemember(this, ckRememberMe.isChecked)
            setStatus(this, data.custDetail.status)
            setProfilePic(this, data.custDetail.profileImage)
            setStripeToken(this, data.custDetail.stripe_token)

            setIsLoginSuccess(this, true)
            onBackPressed()

        } else if (data.isMobileNo) {

            // No login token or customer data is saved on this branch; SocialLogin carries on from
            // the saved social token.
            setSocialToken(this, data.socialToken)
            NewIntentWithAnimation(this, SocialLogin::class.java, false, true)

        } else {

            // Same storage and routing as success(SiginResponse), including the activityPath "0"
            // shortcut.
            setLoginToken(this, data.token)

            setCurrencySymbol(this, data.currencyDetail.symbol)
            setExchangeRate(this, "${data.currencyDetail.exchange_rate}")

            setRestoreID(this, data.custDetail.restore_id)
            setUserName(this, data.custDetail.name)
            setMobileNo(this, "${data.custDetail.mobileNo}")
            setLoginPassword(this, txtPassword.text.toString().trim())
            setCountryCode(this, "${data.custDetail.countryCode}")
            setCountryRegion(this, data.custDetail.countryRegion)
            setIsRemember(this, ckRememberMe.isChecked)
            setStatus(this, data.custDetail.status)
            setProfilePic(this, data.custDetail.profileImage)
            setStripeToken(this, data.custDetail.stripe_token)

            if (TextUtils.equals(activityPath, "0")) {
                setIsLoginSuccess(this, true)
                onBackPressed()
            } else {

                when (data.custDetail.status) {
                    1 -> {
                        setIsLoginSuccess(this, true)
                        onBackPressed()
                    }

                    3 -> {
                        NewIntentWithAnimation(this, VerifyOTP::class.java, false, true)
                    }

                    else -> {
                        setIsLoginSuccess(this, false)
                        NewIntentWithAnimation(this, BlockedUser::class.java, false, true)
                    }
                }
            }
        }
    }

    override fun error(e: Throwable) {
        // Expects the presenter to pass an ANError; any other Throwable type would throw
        // ClassCastException on this cast.
        onError(this, e as ANError)
    }

    /*Facebook login------*/
    fun onFacebookLogin() {

        // A new manager each time, and the callback below is registered on it, so the result
        // forwarded in onActivityResult reaches this callback.
        callbackManager = CallbackManager.Factory.create()
        // Asks for public_profile and email; the login result comes back through onActivityResult
        // and then the callback.
        LoginManager.getInstance()
            .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val profile: Profile = Profile.getCurrentProfile()
                    // Builds a debug string of profile fields that is only logged.
                    val sb = "profile.id\n" + profile.id +
                            "profile.firstName\n" + profile.firstName +
                            "profile.lastName\n" + profile.lastName +
                            "profile.middleName\n" + profile.middleName +
                            "profile.name\n" + profile.name +
                            "profile.linkUri\n" + "https://graph.facebook.com/" + profile.id + "/picture?type=large"

                    Log.d("Profile Facebook", sb)

                    if (isNetworkConnectionAvailable(this@SignIn)) {
                        // Records social type 3 before the request; the Google path records 4.
                        setSocialType(this@SignIn, 3)
                        // The fourth argument is a picture URL built from the profile id, and the
                        // email argument is sent empty.
                        val socialToken =
                            "https://graph.facebook.com/" + profile.id + "/picture?type=large"
                        presenter!!.setSocialSignIn(
                            profile.id.toString(),
                            profile.name,
                            "",
                            socialToken
                        )
                    }
                }

                override fun onCancel() {
                    Log.d("MainActivity", "Facebook onCancel.")

                }

                override fun onError(error: FacebookException) {
                    Log.d("MainActivity", "Facebook onError.")
                }
            })
    }

    /*Facebook Logout------*/
    fun onFacebookLogOut() {

        // Does nothing without a current token; after the DELETE on permissions finishes, the
        // callback clears the token and logs out of the SDK.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                GraphRequest.Callback {
                    AccessToken.setCurrentAccessToken(null)
                    LoginManager.getInstance().logOut()
                }).executeAsync()
        }
    }

    /*Get Key Hash*/
    fun getKeyHash() {
        try {
            // Hashes each signing certificate of the package with SHA and logs it Base64-encoded;
            // both exceptions are caught and ignored.
            val info: PackageInfo = context!!.packageManager.getPackageInfo(
                "com.garlador.mall",
                PackageManager.GET_SIGNATURES
            )
            for (signature: Signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }
    }


    /*Google Sign in--------*/
    fun SignInWithGoogle() {
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        // The result returns to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    fun SignOutWithGoogle() {
        mGoogleSignInClient.signOut()
    }

    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed; the catch below shows its status
            // code in a toast.
            val account = completedTask.getResult(ApiException::class.java)

            var result = "null"
            if (account != null) {
                result = ("Email -" + account.email +
                        "\nDisplay Name -" + account.displayName +
                        "\nPhoto Url -" + account.photoUrl +
                        "\nGiven Name -" + account.givenName +
                        "\nFamily Name -" + account.familyName +
                        "\nIs Expired -" + account.isExpired +
                        "\nOpen ID -" + account.id)

                if (isNetworkConnectionAvailable(this)) {
                    setSocialType(this, 4)
                    // id and displayName are force-unwrapped; email and photoUrl go through string
                    // templates, so a null value is sent as the text "null".
                    presenter!!.setSocialSignIn(
                        account.id!!.toString(),
                        account.displayName!!,
                        "${account.email}",
                        "${account.photoUrl}"
                    )
                }
            } else {
                ToastMessage(context!!, "signInResult:failed");
            }
            // Logged on both branches: either the account summary or the literal "null".
            Log.d("Profile Google", result)

        } catch (e: ApiException) {
            ToastMessage(context!!, "signInResult:failed code=" + e.statusCode);
        }
    }

    /**
     * The checks are not exclusive: any code other than RC_SIGN_IN, including the country and
     * sign-up codes, goes first to the Facebook manager and then through the two checks below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }

        // Only handled when the picker returned data; the labels are refreshed the same way
        // FirstLoad sets them.
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            countryCode = data.getStringExtra(COUNTRY_CODE)
            countryRegion = data.getStringExtra(COUNTRY_REGION)

            lblCountryRegion.text = countryRegion
            lblCountryCode.text = "+" + countryCode
        }

        if (requestCode == BACk_CODE_SUC && resultCode == Activity.RESULT_OK) {
            // Passes the sign-up success back to whoever started this screen.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Checks the typed number against countryRegion. A valid number clears the field error; an
     * invalid one only requests focus. parse sits outside the inner try, so its
     * NumberParseException reaches the outer catch and is logged there.
     */
    fun MobileNumberValidation(strMobile: String) {
        try {

            var phUtil = PhoneNumberUtil.getInstance()
            val phNumberProto: Phonenumber.PhoneNumber? = phUtil.parse(strMobile, countryRegion)

            try {
                isPhoneValid = phUtil.isValidNumber(phNumberProto);

                if (isPhoneValid) {
                    txtMobileNumber.setError(null);
                } else {
                    txtMobileNumber.requestFocus();
                }

            } catch (e: NumberParseException) {
                Log.e("NumberParseException", "" + e.toString());
            }

        } catch (ex: Exception) {
            Log.e("Exception", "" + ex.message);
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back transition runs after super, and every success path that closes this screen
        // goes through here.
        NextPreviousAnimation(this, false, true)
    }
}
