/*
 * Runs the sign-in screen, which offers phone, Google and Facebook sign-in after wiping the stored
 * session state in onCreate. A tap on a social option opens a confirmation dialog, and its
 * Continue button starts that provider's flow. The provider result comes back through
 * onActivityResult: a Google account arrives as a Task, and a Facebook result is routed through
 * the CallbackManager. Either way the user's identity goes to SignInNewPresenter with a social
 * type of 4 for Google or 3 for Facebook. The presenter answers through
 * successSign(SocialLoginResponse), which either stores the session and sets RESULT_OK or hands
 * off to SignWithMobileActivity.
 */
package com.garlador.mall.activities.authentication

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.garlador.mall.R
import com.garlador.mall.activities.user.setting.TermsOfUseActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.CustomFontTextView
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse
import com.garlador.mall.presenter.authentication.SignInNewPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.authentication.SignInNewView
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

/**
 * Acts as its own click listener for the four sign-in views, and as the SignInNewView that
 * SignInNewPresenter reports back to.
 */
class SignNewActivity : AppCompatActivity(), View.OnClickListener, SignInNewView {

    /**
     * Assigned in onCreate before anything else runs, so the many activity!! dereferences below
     * depend on onCreate having run first.
     */
    private var activity: Activity? = null
    /**
     * Created in initComponent with this activity as its view; the social success paths
     * dereference it with !!.
     */
    private var signInNewPresenter: SignInNewPresenter? = null
    /**
     * Created in initFacebook and replaced on every onFacebookLogin call; onActivityResult hands
     * every non-Google result to whichever instance is current.
     */
    private var callbackManager: CallbackManager? = null
    private var backCode: Int = 100

    /**
     * Assigned only in initGoogleLogin, so signOutWithGoogle or SignInWithGoogle called earlier
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code of the Google sign-in intent; onActivityResult treats any result carrying this
     * code as a Google result.
     */
    private val RC_SIGN_IN = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_new)
        activity = this
        // Clears stored data, blanks the restore ID and product, and resets the Freshchat user,
        // all before any sign-in can be attempted from this screen.
        ClearData(activity!!)
        setRestoreID(this, "")
        setproduct(this, "")
        Freshchat.resetUser(applicationContext)
        // Must come after setContentView, because initComponent looks up views in the inflated
        // layout.
        initToolbar()
        initComponent()
        initFacebookKey()
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the named package, one line per
     * signature; a failed package lookup or a missing algorithm ends the method with nothing
     * logged.
     */
    fun getKeyHash() {
        try {
            val info = packageManager.getPackageInfo(
                "com.garlador.mall",
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }

    private fun initComponent() {
        signInNewPresenter = SignInNewPresenter(activity!!, this)
        findViewById<LinearLayout>(R.id.llSignInWithPhone).setOnClickListener(this)
        findViewById<CustomFontTextView>(R.id.tvTAndC).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSignInWithGoogle).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSignInWithFb).setOnClickListener(this)
        initGoogleLogin();
        initFacebook()
    }

    private fun initGoogleLogin() {
        // Adds requestEmail to the default options so that GoogleSignInAccount.email can be filled
        // in for handleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)
    }

    private fun initFacebook() {
        callbackManager = CallbackManager.Factory.create()
    }

    private fun initFacebookKey() {
    }

    private fun initToolbar() {
    }

    /**
     * The phone option starts SignWithMobileActivity under BACk_CODE_SUC_NEW_SIGN, so its
     * RESULT_OK is handled in onActivityResult.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvTAndC -> {
                NewIntentWithAnimation(this, TermsOfUseActivity::class.java, true, false)
            }
            R.id.llSignInWithGoogle -> {
                openFunctionDialog("Google")
            }
            R.id.llSignInWithFb -> {
                openFunctionDialog("Facebook")
            }
            R.id.llSignInWithPhone -> {
                startActivityforResult(
                    this,
                    SignWithMobileActivity::class.java,
                    BACk_CODE_SUC_NEW_SIGN,
                    true
                )
            }
            else -> {
            }
        }
    }

    /**
     * Builds a confirmation dialog; any checkFrom other than "Google" is treated as Facebook, both
     * for the message and for the action on Continue.
     */
    private fun openFunctionDialog(checkFrom: String) {
        val signInWithSocialDialog = Dialog(activity!!)
        signInWithSocialDialog.setContentView(R.layout.dialog_sign_in_with_social)
        signInWithSocialDialog.setCanceledOnTouchOutside(false)
        // With both outside touches and back cancellation disabled, only the two buttons can close
        // the dialog.
        signInWithSocialDialog.setCancelable(false)
        val window: Window = signInWithSocialDialog.getWindow()!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val lblMessage = signInWithSocialDialog.findViewById(R.id.lblMessage) as TextView
        val btnCancel = signInWithSocialDialog.findViewById(R.id.btnCancel) as Button
        val btnContinue = signInWithSocialDialog.findViewById(R.id.btnContinue) as Button

        lblMessage.setText(
            when (TextUtils.equals(checkFrom, "Google")) {
                true -> activity!!.getString(R.string.social_login_google)
                false -> activity!!.getString(R.string.social_login_fb)
            }
        )
        // A transparent window background lets the dialog layout's own background and shape show
        // through.
        signInWithSocialDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                signInWithSocialDialog.dismiss()
                onTwiceClick(btnContinue)
                if (TextUtils.equals(checkFrom, "Google")) {
                    // Signs out of the cached Google account first, so the account picker is
                    // offered again instead of the last account being reused.
                    signOutWithGoogle()
                    SignInWithGoogle()
                } else {
                    onFacebookLogin()
                }
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                signInWithSocialDialog.dismiss()
            }
        })

        signInWithSocialDialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    /**
     * The two checks are not exclusive: a BACk_CODE_SUC_NEW_SIGN result is handled by the first
     * block and is then also passed to callbackManager by the else branch below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BACk_CODE_SUC_NEW_SIGN && resultCode == Activity.RESULT_OK) {
            // Passes the phone screen's success up to this activity's own caller.
            setResult(Activity.RESULT_OK)
            NextPreviousAnimation(this, false, true)
        }

        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed Google flow gives a failed task, so getResult in
            // handleSignInResult throws the ApiException that it catches.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun SignInWithGoogle() {
        val signInIntent: Intent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    fun signOutWithGoogle() {
        mGoogleSignInClient.signOut()
    }

    /**
     * getResult throws ApiException on failure, which shows a toast with its status code. A
     * non-null account is logged and, when the network is available, sent to the presenter as id,
     * display name, email and photo URL. id and displayName are asserted non-null with !!, while a
     * null email or photoUrl becomes the text "null" through Kotlin's nullable toString.
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val personName: String
            if (account != null) {
                personName = "Email -" + account.email + "\nDisplay Name -" + account.displayName + "\nPhoto Url -" + account.photoUrl + "\nGiven Name -" + account.givenName + "\nFamily Name -" + account.familyName + "\nIs Expired -" + account.isExpired + "\nOpen ID -" + account.id
                Log.e("textSocialLogin", "Google" + personName)
                // Without a connection nothing is sent and no message is shown, so the user stays
                // on this screen.
                if (isNetworkConnectionAvailable(this)) {
                    setSocialType(this, 4)
                    signInNewPresenter!!.setSocialSignInNew(
                        account.id!!.toString(),
                        account.displayName!!,
                        account.email.toString(),
                        account.photoUrl.toString()
                    )
                }
            } else {
                personName = "null"
                ToastMessage(activity!!, "signInResult:failed")
            }
            Log.d("Profile Google", personName)

        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            ToastMessage(activity!!, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Starts the Facebook login with public_profile and email permissions and registers the
     * callback in the same call. The outcome arrives later through onActivityResult, which
     * forwards it to this new callbackManager.
     */
    fun onFacebookLogin() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val profile = Profile.getCurrentProfile()
                    Log.e(
                        "textSocialLogin",
                        "profile.id\n" + profile.id + "profile.firstName\n" + profile.firstName + "profile.lastName\n" + profile.lastName + "profile.middleName\n" + profile.middleName + "profile.name\n" + profile.name + "profile.linkUri\nhttps://graph.facebook.com/" + profile.id + "/picture?type=large"
                    )
                    // Facebook sign-in passes an empty email, and the picture address is built
                    // from the profile id, so id 123 gives a Graph URL ending in
                    // /123/picture?type=large.
                    if (isNetworkConnectionAvailable(this@SignNewActivity)) {
                        setSocialType(this@SignNewActivity, 3)
                        signInNewPresenter!!.setSocialSignInNew(
                            profile.id.toString(),
                            profile.name,
                            "",
                            "https://graph.facebook.com/" + profile.id + "/picture?type=large"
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

    override fun showProgressSign() {

    }

    override fun hideProgressSign() {
    }

    override fun successSign(data: SiginResponse) {

    }

    /**
     * Handles three outcomes. If isMobileExists is set, the session and customer fields are stored
     * and RESULT_OK is returned. Otherwise, if isMobileNo is set, the social token is stored and
     * SignWithMobileActivity is opened to collect a number, and its RESULT_OK then comes back
     * through onActivityResult. In every other case the same fields as in the first branch are
     * stored.
     */
    override fun successSign(dataSocial: SocialLoginResponse) {
        if (dataSocial.isMobileExists) {
            setRestoreID(this, dataSocial.custDetail.restore_id)
            setLoginToken(this, dataSocial.token)
            setCurrencySymbol(this, dataSocial.currencyDetail.symbol)
            setExchangeRate(this, dataSocial.currencyDetail.exchange_rate.toString())
            setUserName(this, dataSocial.custDetail.name)
            setMobileNo(this, dataSocial.custDetail.mobileNo.toString())
            setCountryCode(this, dataSocial.custDetail.countryCode.toString())
            setCountryRegion(this, dataSocial.custDetail.countryRegion)
            setStatus(this, dataSocial.custDetail.status)
            setProfilePic(this, dataSocial.custDetail.profileImage)
            setStripeToken(this, dataSocial.custDetail.stripe_token)
            setCustomerID(this, dataSocial.custDetail.id)
            setIsLoginSuccess(this, true)
            setResult(Activity.RESULT_OK)
            NextPreviousAnimation(this, false, true)
        } else {
            if (dataSocial.isMobileNo) {
                setSocialToken(this, dataSocial.socialToken)
                // Keeps the whole response in Constant.signResponseSocial so that it is still held
                // after this call returns.
                Constant.signResponseSocial = dataSocial
                val map = HashMap<String, Any>()
                // The "WhereLogin" = "Social" entry goes into the map passed to
                // SignWithMobileActivity, whereas the plain phone option in onClick passes no such
                // map.
                map.put("WhereLogin", "Social")
                startActivityforResultWithData(
                    this,
                    SignWithMobileActivity::class.java,
                    BACk_CODE_SUC_NEW_SIGN,
                    map,
                    true
                )

            } else {
                setLoginToken(this, dataSocial.token)
                setRestoreID(this, dataSocial.custDetail.restore_id)

                setCurrencySymbol(this, dataSocial.currencyDetail.symbol)
                setExchangeRate(this, dataSocial.currencyDetail.exchange_rate.toString())

                setUserName(this, dataSocial.custDetail.name)
                setMobileNo(this, dataSocial.custDetail.mobileNo.toString())
                setCountryCode(this, dataSocial.custDetail.countryCode.toString())
                setCountryRegion(this, dataSocial.custDetail.countryRegion)
                setStatus(this, dataSocial.custDetail.status)
                setProfilePic(this, dataSocial.custDetail.profileImage)
                setStripeToken(this, dataSocial.custDetail.stripe_token)
                setIsLoginSuccess(this, true)
                setCustomerID(this, dataSocial.custDetail.id)
                setResult(Activity.RESULT_OK)
                NextPreviousAnimation(this, false, true)

            }
        }
    }

    /**
     * The cast means that any Throwable other than ANError raises ClassCastException here instead
     * of reaching onError.
     */
    override fun errorSign(e: Throwable) {
        onError(this, e as ANError)
    }

}
