/*
 * Shows the user's linked social accounts as a list and lets a tap on a row either unlink that
 * account or link a Google or Facebook account. The activity sets up the toolbar, the three
 * presenters and both sign-in clients, then asks the list presenter for the server's records.
 * Success and error replies both rebuild the adapter through callAdapterSuc. A row tap comes back
 * through clickValue: a row that holds a server record goes to the disconnect presenter, and an
 * empty row starts a Google or Facebook sign-in whose result reaches onActivityResult and then the
 * connect presenter. A successful connect, and any disconnect reply, fetches the list again so the
 * rows follow the server's state.
 */
package com.garlador.mall.activities.user.socialmedia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.garlador.mall.R
import com.garlador.mall.adapter.user.SocialMediaListAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.MultiTitleTextView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.presenter.user.socialmedia.SocialMediaConnectPresenter
import com.garlador.mall.presenter.user.socialmedia.SocialMediaDisconnectPresenter
import com.garlador.mall.presenter.user.socialmedia.SocialMediaListPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setSocialType
import com.garlador.mall.views.user.socialmedia.SocialMediaConnectView
import com.garlador.mall.views.user.socialmedia.SocialMediaDisconnectView
import com.garlador.mall.views.user.socialmedia.SocialMediaListView
import java.util.Calendar
import unnamed.SocialMediaList
import unnamed.SocialMediaMainResponse

class SocialMediaActivity : AppCompatActivity(),
    View.OnClickListener, SocialMediaListAdapter.ClickSocialLogin,
    SocialMediaListView, SocialMediaDisconnectView, SocialMediaConnectView {
    private lateinit var activity: Activity
    /**
     * Built again on every list reply; each entry's accountMatchType is a social type code as a
     * string ("3", "4" or "5") that is matched against the server records' social_type.
     */
    private lateinit var socialMediaList: ArrayList<SocialMediaMainResponse>

    private lateinit var socialMediaListPresenter: SocialMediaListPresenter

    private lateinit var socialMediaListAdapter: SocialMediaListAdapter
    /**
     * Request code that onActivityResult uses to send the Google result to handleSignInResult;
     * every other request code goes to the Facebook callbackManager.
     */
    private val RC_SIGN_IN = 1

    /*GOOGLE AND FB*/
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned in initGoogleLogin during onCreate, and then used by both signOutWithGoogle and
     * SignInWithGoogle.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Only holds the empty list that errorSocialMediaList passes to callAdapterSuc.
     */
    private var tmplisty: List<SocialMediaList>? = null

    private lateinit var socialMediaDisconnectPresenter: SocialMediaDisconnectPresenter

    private lateinit var socialMediaConnectPresenter: SocialMediaConnectPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_media)
        activity = this@SocialMediaActivity
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.social_media)
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this@SocialMediaActivity)
    }

    private fun initComponent() {
        Constant.recyclerViewVerticalLayoutLayout(activity, findViewById<RecyclerView>(R.id.rvSocialMedia))

        callCopyRight()

        socialMediaListPresenter = SocialMediaListPresenter(activity, this)
        socialMediaDisconnectPresenter = SocialMediaDisconnectPresenter(activity, this)
        socialMediaConnectPresenter = SocialMediaConnectPresenter(activity, this)

        callGetAllSocialAccount()

        initSocail()


    }

    private fun callCopyRight() {
        val cal: Calendar = Calendar.getInstance()
        cal.get(Calendar.YEAR)
        val tvCopyRight: MultiTitleTextView = findViewById(R.id.tvCopyRight)
        tvCopyRight.findViewById<TextView>(R.id.textview_subtitle).text =
            getString(R.string.copyright).plus(" ").plus(cal.get(Calendar.YEAR))
    }

    private fun initSocail() {
        initGoogleLogin()
        initFacebook()
    }


    private fun callGetAllSocialAccount() {
        // When there is no network, no request is sent, so the rows keep their last state, or stay
        // empty on first open.
        if (isNetworkConnectionAvailable(this@SocialMediaActivity)) {
            socialMediaListPresenter.getSocialAccountList()
        }

    }

    override fun onClick(view: View?) {
        // Only imgBack registers this listener, so the back arrow is the only id handled.
        when (view!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Builds the fixed rows, Google (type "4") then Facebook (type "3"), adds Apple (type "5")
     * only when the server already reports one, and then attaches each row's matching server
     * record. For example, server records of types 4 and 5 give a Google row with its record, a
     * Facebook row with null (unlinked) and an Apple row with its record.
     */
    private fun callAdapterSuc(dataSocialList: List<SocialMediaList>) {
        socialMediaList = ArrayList()
        socialMediaList.add(
            SocialMediaMainResponse(
                "4",
                getString(R.string.social_media_g),
                R.mipmap.ic_social_google, null
            )
        )
        socialMediaList.add(
            SocialMediaMainResponse(
                "3",
                getString(R.string.social_media_f),
                R.mipmap.ic_social_facebook, null
            )
        )

        // No Apple row is ever offered for linking: it appears only when an Apple record exists,
        // so a tap on it always goes to disconnect.
        if (!dataSocialList.isNullOrEmpty()) {
            for (index in dataSocialList.indices) {
                if (TextUtils.equals(
                        dataSocialList[index].social_type!!.toString(),
                        "5"
                    )
                ) {
                    socialMediaList.add(
                        SocialMediaMainResponse(
                            "5",
                            getString(R.string.social_media_a),
                            R.mipmap.ic_social_apple, null
                        )
                    )
                    // Stops at the first type-5 record, so several Apple records still produce one
                    // Apple row.
                    break
                }
            }
        }




        // For each row, the first server record with the same type becomes its socialMediaList.
        // Later duplicates are ignored, and rows with no match keep null, which clickValue reads
        // as not linked.
        for (finalIndexSettingList in socialMediaList.indices) {
            val accountMatchType = socialMediaList[finalIndexSettingList].accountMatchType

            for (index in dataSocialList.indices) {
                val socialMatchType = dataSocialList[index].social_type
                // social_type is compared through toString, so a numeric 4 matches the row code
                // "4".
                if (TextUtils.equals(accountMatchType, socialMatchType.toString())) {
                    socialMediaList[finalIndexSettingList].socialMediaList = dataSocialList[index]
                    break
                }
            }
        }


        // A new adapter replaces the old one on every refresh instead of the old one being updated
        // in place.
        socialMediaListAdapter = SocialMediaListAdapter(
            activity,
            socialMediaList
        )
        socialMediaListAdapter.registerInterface(this)
        findViewById<RecyclerView>(R.id.rvSocialMedia).adapter = socialMediaListAdapter
    }


    /**
     * The order of the checks matters: a row that holds a record is always unlinked, whatever its
     * type, and only an empty row can start a Google or Facebook link.
     */
    override fun clickValue(socialMediaList: SocialMediaMainResponse) {
        if (socialMediaList.socialMediaList != null) {
            socialMediaDisconnectPresenter.getSocialAccountDisConnectList(
                socialMediaList.socialMediaList!!.open_id,
                socialMediaList.socialMediaList!!.id
            )
        } else if (TextUtils.equals(socialMediaList.accountMatchType, "3")) {
            onFacebookLogin()
        } else if (TextUtils.equals(socialMediaList.accountMatchType, "4")) {
            // Clears the cached Google account first so that the sign-in intent asks for an
            // account again rather than reusing the last one.
            signOutWithGoogle()
            SignInWithGoogle()
        }
    }

    override fun showProgressSocialMediaList() {
        ShowProgressDialog(activity)
    }

    override fun hideProgressSocialMediaList() {
        HideProgressDialog(activity)
    }

    override fun errorSocialMediaList(e: Throwable) {
        HideProgressDialog(activity)
        onError(activity, e as ANError)
        // After a failed fetch the list is still drawn with no server data, so Google and Facebook
        // show as unlinked and no Apple row appears.
        tmplisty = ArrayList()
        callAdapterSuc(tmplisty!!)
    }

    override fun successSocialMediaList(dataSocialList: List<SocialMediaList>) {
        callAdapterSuc(dataSocialList)
    }

    override fun showProgressDisconnect() {
        ShowProgressDialog(activity)
    }

    override fun hideProgressDisconnect() {
        HideProgressDialog(activity)
    }

    override fun successDisconnect(data: String) {
        callGetAllSocialAccount()
    }

    override fun errorDisconnect(e: Throwable) {
        onError(activity, e as ANError)
        // Fetches the list even after a failed unlink so the rows show what the server actually
        // holds.
        callGetAllSocialAccount()
    }

    override fun showProgressConnect() {
        ShowProgressDialog(activity)
    }

    override fun hideProgressConnect() {
        HideProgressDialog(activity)
    }

    override fun successConnect(data: String) {
        callGetAllSocialAccount()
    }

    override fun errorConnect(e: Throwable) {
        // A 409 Conflict reply shows the already-bound message; any other error goes to the shared
        // handler. Nothing is fetched again here, so the rows stay as they were.
        if ((e as ANError).errorCode == 409)
            ToastMessage(activity, getString(R.string.social_account_already_bind))
        else
            onError(activity, e as ANError)
    }


    private fun initGoogleLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)


    }


    private fun initFacebook() {
        // This manager is replaced by a new one on each onFacebookLogin, so the one made here only
        // serves onActivityResult before the first Facebook tap.
        callbackManager = CallbackManager.Factory.create();
    }

    // ... for GOOGLE
    fun SignInWithGoogle() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    // ... for GOOGLE
    fun signOutWithGoogle() {
        mGoogleSignInClient.signOut()
    }

    // ... for GOOGLE
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // shows its status code.
            val account = completedTask.getResult(ApiException::class.java)

            // Stays as the text "null" in the debug log when no account came back.
            var signInResult = "null"
            if (account != null) {
                signInResult =
                    "Email -" + account.email + "\n" + "Display Name -" + account.displayName + "\n" + "Photo Url -" + account.photoUrl + "\n" +
                            "Given Name -" + account.givenName + "\n" + "Family Name -" + account.familyName + "\n" +
                            "Is Expired -" + account.isExpired + "\n" +
                            "Open ID -" + account.id

                Log.e("textSocialLogin", "Google" + signInResult)
                if (isNetworkConnectionAvailable(this@SocialMediaActivity)) {
                    // Records type 4, the same code as the Google row's accountMatchType, before
                    // the connect request is sent.
                    setSocialType(this@SocialMediaActivity, 4)
                    socialMediaConnectPresenter.addSocialAccountConnectList(
                        account.id.toString(), account.displayName!!,
                        account.email.toString(), account.photoUrl.toString()
                    )
                }

            } else {
                ToastMessage(activity, "signInResult:failed")
            }

            Log.d("Profile Google", signInResult)
        } catch (e: ApiException) {
            ToastMessage(activity, "signInResult:failed code=" + e.statusCode)
        }
    }

    // ... for FB
    fun onFacebookLogin() {
        // A new callback manager is made for each login. Registering the callback after the login
        // call still works because the result comes back later through onActivityResult, which
        // forwards it to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance()
            .logInWithReadPermissions(this@SocialMediaActivity, listOf("public_profile", "email"));
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // The current Profile can be null right after login; in that case nothing is
                    // linked and only a log line is written.
                    val profile: Profile? = Profile.getCurrentProfile()
                    if (profile != null) {
                        Log.e(
                            "textSocialLogin",
                            "profile.id" + "\n" + profile.id +
                                    "profile.firstName" + "\n" + profile.firstName +
                                    "profile.lastName" + "\n" + profile.lastName +
                                    "profile.middleName" + "\n" + profile.middleName +
                                    "profile.name" + "\n" + profile.name +
                                    "profile.linkUri" + "\n" + "https://graph.facebook.com/" + profile.id + "/picture?type=large"
                        )
                        if (isNetworkConnectionAvailable(this@SocialMediaActivity)) {
                            // Records type 3, the same code as the Facebook row, before the
                            // connect request is sent.
                            setSocialType(this@SocialMediaActivity, 3)
                            socialMediaConnectPresenter.addSocialAccountConnectList(
                                profile.id.toString(), profile.name,
                                "", "https://graph.facebook.com/" + profile.id + "/picture?type=large"
                            )
                        }
                    } else {
                        Log.e("textSocialLogin", "NULL Profile")
                    }

                }

                // Cancel and error are only logged, so the user sees no message and the Facebook
                // row stays unlinked.
                override fun onCancel() {
                    Log.d("MainActivity", "Facebook onCancel.")
                }


                override fun onError(error: FacebookException) {
                    Log.d("MainActivity", "Facebook onError.")
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Google request code is checked first; any other result is passed to the Facebook
        // manager, which is null-safe in case it was never created.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task)
        } else

            callbackManager?.onActivityResult(requestCode, resultCode, data);
    }

}
