/*
 * Runs the settings screen: changing the language, opening the legal, FAQ and notification pages,
 * checking for an app update, and signing out. onCreate binds the toolbar and then initComponent,
 * which loads the stored language list, fills the labels, creates both presenters and routes every
 * row click to onClick. The update check and logout go through presenters that call back into this
 * activity through the AppVersionView and LogoutView methods: showProgress/success/error and
 * showProgressLogout/successLogout/errorLogout. The allLanguage list is shared state:
 * callLanguageSet and the language dialog both rewrite its is_selected flags, the adapter shows
 * that same list, and Done writes it back to preferences as JSON.
 */
package com.garlador.mall.activities.other

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.Freshchat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.user.setting.FAQActivity
import com.garlador.mall.activities.user.setting.PrivacyPolicyActivity
import com.garlador.mall.activities.user.setting.TermsOfUseActivity
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.app_version.AppVersionData
import com.garlador.mall.model.language.LanguageModel
import com.garlador.mall.presenter.AppVersionPresenter
import com.garlador.mall.presenter.user.LogOutPresenter
import com.garlador.mall.utils.ClearData
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithAnimationClearTop
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.SetLanguage
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getAllLanguage
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getLanguageType
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setAllLanguage
import com.garlador.mall.utils.setIsSetManual
import com.garlador.mall.utils.setLanguageName
import com.garlador.mall.utils.setLanguageType
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.AppVersionView
import com.garlador.mall.views.user.LogoutView
import com.stripe.android.PaymentSession
import com.stripe.android.PaymentSessionConfig
import com.stripe.android.PaymentSessionData
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.ShippingInformation
import kotlinx.android.synthetic.main.activity_app_setting.*

import java.util.Calendar

/**
 * The activity passes itself to both presenters as their view, so the presenter results land in
 * the overrides below.
 */
class AppSetting : AppCompatActivity(), View.OnClickListener, AppVersionView, LogoutView {
    /**
     * Kept in a field so signoutDialog can see whether one is already showing and return instead
     * of stacking a second dialog.
     */
    private var signOutDialog: Dialog? = null
    private var paymentSession: PaymentSession? = null
    /**
     * Holds the update dialog for the same one-at-a-time guard in showVersionDialog.
     */
    private var dialog: Dialog? = null
    private var stripe: Stripe? = null
    lateinit var dbHelper: DBHelper
    lateinit var appVersionPresenter: AppVersionPresenter
    /**
     * Starts empty and is replaced in callLanguageSet. LanguageAdapter is given this same list
     * object, so flag changes made here appear after notifyDataSetChanged.
     */
    var allLanguage: List<LanguageModel> = ArrayList()
    /**
     * Stays null until callLanguageSet finds an entry whose key matches the stored language type.
     * initComponent dereferences it with !!, so the stored key must match one entry.
     */
    var selectedLanguage: LanguageModel? = null
    /**
     * Assigned only in success, and only when the server reports a version different from this
     * build.
     */
    lateinit var app_url: String
    private var activity: Activity? = null
    var logOutPresenter: LogOutPresenter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting)
        // Must be set before initComponent, because callLanguageSet and the presenter constructors
        // read activity!!.
        activity = this@AppSetting
        initToolBar()
        initComponent()
        callPaymentSession()
    }

    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.setting)
        imgBack.setOnClickListener(this)
        imgMenu.visibility = View.GONE
    }

    private fun initComponent() {
        dbHelper = DBHelper(this)
        // Must run before tvLanguageName is filled, because that line reads selectedLanguage.
        callLanguageSet()
        callCopyRight()
        tvLanguageName.text = selectedLanguage!!.title
        // Shown as a fixed string; success compares the server's version_name against this same
        // text.
        tvAppVersionName.text = "1.9.7"
        // Both presenters get the activity as context and this as the callback target.
        appVersionPresenter = AppVersionPresenter(activity!!, this)
        logOutPresenter = LogOutPresenter(activity!!, this)
        llChangedLanguage.setOnClickListener(this)
        llTermsOfUse.setOnClickListener(this)
        llFaq.setOnClickListener(this)
        llPrivacyPolicy.setOnClickListener(this)
        llCheckForUpdate.setOnClickListener(this)
        llSignOut.setOnClickListener(this)
        llNotificationOnOff.setOnClickListener(this)
        // The sign-out and notification rows are visible only when the stored login flag is true;
        // otherwise their click handlers can't be reached.
        if (getIsLoginSuccess(this)) {
            llSignOut.visibility = View.VISIBLE
            llNotificationOnOff.visibility = View.VISIBLE
        } else {
            llSignOut.visibility = View.GONE
            llNotificationOnOff.visibility = View.GONE
        }
    }

    /**
     * Parses the JSON language list from preferences, clears every is_selected flag, then flags
     * each entry whose language_key equals the stored type. Example: stored "en" with entries [fr,
     * en] leaves only en flagged and selectedLanguage pointing at en. If several entries share the
     * key, all are flagged and the last one becomes selectedLanguage.
     */
    private fun callLanguageSet() {
        val gson = Gson()
        val strLanguage = getAllLanguage(activity!!)
        // A TypeToken is used because a plain List class can't carry the LanguageModel element
        // type for Gson.
        allLanguage = gson.fromJson(strLanguage, object : TypeToken<List<LanguageModel?>?>() {}.type)
        val strCurrentLanguage = getLanguageType(this)
        for (i in allLanguage.indices) {
            val language_key = allLanguage[i].language_key
            allLanguage[i].is_selected = false
            if (language_key == strCurrentLanguage) {
                allLanguage[i].is_selected = true
                selectedLanguage = allLanguage[i]
            }
        }
    }

    private fun callCopyRight() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        // tvCopyRight is an included layout, so the text goes to its inner textview_subtitle
        // child.
        tvCopyRight!!.findViewById<TextView>(R.id.textview_subtitle).text = getString(R.string.copyright) + " " + c[Calendar.YEAR]
    }

    override fun onClick(view: View?) {
        view!!.onTwiceClick()
        // Dispatches on the view id. An id not listed here does nothing after onTwiceClick has
        // run.
        when (view.id) {
            R.id.llChangedLanguage -> showDialogLanguage()
            R.id.llTermsOfUse -> NewIntentWithData(this, TermsOfUseActivity::class.java, false, false)
            R.id.llSignOut -> {
                signoutDialog()
            }
            R.id.llCheckForUpdate -> getVersion()
            R.id.imgBack -> onBackPressed()
            R.id.llFaq -> NewIntentWithData(this, FAQActivity::class.java, false, false)
            R.id.llPrivacyPolicy -> NewIntentWithData(this, PrivacyPolicyActivity::class.java, false, false)
            R.id.llNotificationOnOff -> NewIntentWithData(this, NotificationsSettingActivity::class.java, false, false)
        }
    }

    /**
     * Asks the presenter for the server version only when a connection is available; otherwise the
     * tap has no visible effect.
     */
    fun getVersion() {
        if (isNetworkConnectionAvailable(this)) {
            appVersionPresenter.getAppVersion()
        }

    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * The app counts as current only if both the code and the name match. Example: the server
     * returns code 26 with name "1.9.8", so the names differ and the update dialog opens.
     */
    override fun success(data: AppVersionData) {
        if (26 == data.version_code &&
                TextUtils.equals("1.9.7", data.version_name)) {
            val app_already_updated = R.string.application_already_updated
            ToastMessage(this, getString(app_already_updated))
        } else {
            app_url = data.file_name
            showVersionDialog(app_url, data.is_hard_update)
        }
    }

    override fun error(e: Throwable) {
        // Precondition: the presenter hands over an ANError here; the cast throws for any other
        // Throwable type.
        onError(this, e as ANError)
    }

    /**
     * Returns early if the update dialog is already on screen. Otherwise it builds a new dialog
     * that can't be cancelled by the back key or by an outside touch.
     */
    private fun showVersionDialog(file_name: String, is_hard_update: Boolean) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(activity!!)
        dialog!!.setContentView(R.layout.dialog_app_update)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val divContinue = dialog!!.findViewById<LinearLayout>(R.id.divContinue)
        val btnContinue = dialog!!.findViewById<Button>(R.id.btnContinue)
        val btnUpdate = dialog!!.findViewById<Button>(R.id.btnUpdate)
        val lblDialogTitle = dialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        lblDialogTitle.text = getString(R.string.app_name)
        val lblSubTitle = dialog!!.findViewById<TextView>(R.id.lblSubTitle)
        lblSubTitle.text = getString(R.string.update_app)
        val lblMessage = dialog!!.findViewById<TextView>(R.id.lblMessage)
        // A hard update hides the Continue row, so Update is the only button and the dialog can't
        // be closed. A soft update shows Continue, which just dismisses it.
        if (is_hard_update) {
            divContinue.visibility = View.GONE
            lblMessage.text = getString(R.string.please_update_your_application)
        } else {
            divContinue.visibility = View.VISIBLE
            lblMessage.text = getString(R.string.application_update_msg)
        }
        btnContinue.text = getString(R.string.continue_hint)
        btnUpdate.text = getString(R.string.update)
        btnContinue.setOnClickListener { dialog!!.dismiss() }
        // Tries the market: URI first. If no activity handles it, the ActivityNotFoundException
        // falls back to the https store page for the same package id. The dialog stays open either
        // way.
        btnUpdate.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.garlador.mall")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.garlador.mall")))
            }
        }
        dialog!!.show()
    }

    /**
     * Builds a new dialog on each call, with no showing-guard. It re-marks the stored language,
     * lets a tap move the single checkmark, and on Done persists and applies the choice only if
     * the tapped language differs from the stored one.
     */
    fun showDialogLanguage() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dynamic)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val divLanguageDialog = dialog.findViewById<View>(R.id.divLanguageDialog) as LinearLayout
        divLanguageDialog.visibility = View.VISIBLE
        val listLanguage = dialog.findViewById<ListView>(R.id.listLanguage)
        val lblDialogTitle = dialog.findViewById<TextView>(R.id.lblDialogTitle)
        val btnDone = dialog.findViewById<Button>(R.id.btnYes)
        lblDialogTitle.text = activity!!.getString(R.string.change_language)
        btnDone.text = activity!!.getString(R.string.done)
        var isUpdate = false
        val languageSelected = getLanguageType(this@AppSetting)
        // Holds the LanguageModel id of the stored language, not its list index, because taps
        // compare ids. It stays 0 if no key matches.
        var selectedPosition = 0
        for (i in allLanguage.indices) {
            val language_key = allLanguage[i].language_key
            allLanguage[i].is_selected = false
            if (language_key == languageSelected) {
                allLanguage[i].is_selected = true
                selectedPosition = allLanguage[i].id
            }
        }
        val arrayAdapter = LanguageAdapter(activity!!, allLanguage)
        listLanguage.adapter = arrayAdapter
        listLanguage.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            isUpdate = allLanguage[position].id != selectedPosition
            for (lst in allLanguage) {
                lst.is_selected = false
            }
            allLanguage[position].is_selected = true
            // Redraws the rows so each checkbox follows the updated is_selected flags.
            arrayAdapter.notifyDataSetChanged()
        }
        btnDone.setOnClickListener {
            // When nothing changed, Done only dismisses the dialog.
            if (isUpdate) {

                // save in shared prefs
                val gson = Gson()
                val allLanguages = gson.toJson(allLanguage)
                setAllLanguage(this@AppSetting, allLanguages)

                //get selected language and save in app
                val selected = allLanguage.filter { x -> x.is_selected }
                // single() throws unless exactly one entry is flagged. The tap handler keeps
                // exactly one flagged, and the loop before the adapter is built flags the stored
                // language.
                selectedLanguage = selected.single()
                setLanguageName(this@AppSetting, selectedLanguage!!.title)
                setLanguageType(this@AppSetting, selectedLanguage!!.language_key)

                //change current language
                SetLanguage(this@AppSetting)
                setIsSetManual(this@AppSetting, true)
                val language_setup_complete = R.string.language_setup_complete
                ToastMessage(this@AppSetting, getString(language_setup_complete))
                val handler = Handler(Looper.getMainLooper())
                val r = Runnable {
                    NewIntentWithAnimationClearTop(this@AppSetting, MainActivity::class.java, true)
                }
                // The relaunch of MainActivity is posted on the main looper 1000 ms later, while
                // the dialog is dismissed at once below.
                handler.postDelayed(r, 1000)
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * A list adapter over LanguageModel that keeps the caller's list reference rather than a copy.
     * This is why flag changes in showDialogLanguage appear after notifyDataSetChanged.
     */
    class LanguageAdapter : BaseAdapter {

        var mInflator: LayoutInflater
        var arrayList: List<LanguageModel>

        constructor(context: Context, userlist: List<LanguageModel>) {
            mInflator = LayoutInflater.from(context)
            arrayList = userlist
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(i: Int): Any {
            return arrayList[i]
        }

        /**
         * Uses the row position as the item id.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ListRowHolder
            if (view == null) {
                view = mInflator.inflate(R.layout.dialog_language_cell, parent, false)
                holder = ListRowHolder(view)
                view!!.tag = holder
            } else {
                holder = view.tag as ListRowHolder
            }
            holder.lblTitle.text = arrayList[position].title
            holder.ckLanguage.isChecked = arrayList[position].is_selected
            return view
        }

        /**
         * Caches the row's title and checkbox views so recycled rows skip the findViewById calls.
         */
        private class ListRowHolder(row: View?) {
            var lblTitle: TextView
            var ckLanguage: CheckBox

            init {
                lblTitle = row!!.findViewById<View>(R.id.lblTitle) as TextView
                ckLanguage = row.findViewById<View>(R.id.ckLanguage) as CheckBox
            }
        }

    }

    /**
     * Routes the toolbar Up action through onBackPressed so the exit animation runs, then returns
     * the default result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The exit animation is applied after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this@AppSetting, false, true)
    }

    /**
     * Shows a confirmation dialog with the stored user name, guarded like the update dialog
     * against stacking.
     */
    fun signoutDialog() {
        if (signOutDialog != null) {
            if (signOutDialog!!.isShowing) {
                return
            }
        }
        signOutDialog = Dialog(activity!!)
        signOutDialog!!.setContentView(R.layout.dialog_dynamic)
        signOutDialog!!.setCanceledOnTouchOutside(false)
        signOutDialog!!.setCancelable(false)
        signOutDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        signOutDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val divSignOutDialog = signOutDialog!!.findViewById<LinearLayout>(R.id.divDynamic)
        val divUserSignOutLayout = signOutDialog!!.findViewById<LinearLayout>(R.id.divUserSignOutLayout)
        val lblDialogTitle = signOutDialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        val tvUserName = signOutDialog!!.findViewById<TextView>(R.id.tvUserName)
        val lblMessage = signOutDialog!!.findViewById<TextView>(R.id.lblMessage)
        val btnYes = signOutDialog!!.findViewById<Button>(R.id.btnYes)
        val btnNo = signOutDialog!!.findViewById<Button>(R.id.btnNo)
        btnNo.visibility = View.VISIBLE
        divSignOutDialog.visibility = View.VISIBLE
        divUserSignOutLayout.visibility = View.VISIBLE

        lblDialogTitle.text = activity!!.getString(R.string.sign_out)
        tvUserName.text = getUserName(activity!!)
        lblMessage.text = activity!!.getString(R.string.sign_out_msg)
        btnYes.text = activity!!.getString(R.string.yes)
        btnNo.text = activity!!.getString(R.string.no)
        btnNo.setOnClickListener { signOutDialog!!.dismiss() }
        // Local state is cleared first: shared data, restore id, product, chat user and feed
        // notifications. Only then is the server logout posted, so a failed request still leaves
        // the device signed out.
        btnYes.setOnClickListener {
            signOutDialog!!.dismiss()
            ClearData(this@AppSetting)
            setRestoreID(this@AppSetting, "")
            setproduct(this@AppSetting, "")
            Freshchat.resetUser(applicationContext)
            dbHelper.clearAllFeedNotification()
            // The result comes back through successLogout or errorLogout.
            logOutPresenter!!.postLogout()
        }
        signOutDialog!!.show()
    }

    private fun callPaymentSession() {
        callStripeMethos()
    }

    /**
     * Returns a new empty ShippingInformation on every read.
     */
    private val defaultShippingInfo: ShippingInformation
        private get() = ShippingInformation()

    override fun showProgressLogout() {
        ShowProgressDialog(this)
    }

    override fun hideProgressLogout() {
        HideProgressDialog(this)
    }

    /**
     * Success and failure both run the same local completion, so the server's answer doesn't
     * change what the user sees.
     */
    override fun successLogout(data: String) {
        CallLogOutSuc()
    }

    override fun errorLogout(e: Throwable) {
        CallLogOutSuc()
    }

    /**
     * Clears the stored data again, then relaunches MainActivity with the clear-top helper after a
     * 500 ms main-looper delay.
     */
    private fun CallLogOutSuc() {
        ClearData(activity!!)
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable { NewIntentWithAnimationClearTop(this@AppSetting, MainActivity::class.java, true) }
        handler.postDelayed(runnable, 500)
    }

    private fun callStripeMethos() {
    }

    private fun setupPaymentSession() {
    }

    /**
     * Returns a listener that only logs. onError logs just the code, and a data change logs the
     * payment method id when one is present, or the whole data object otherwise.
     */
    fun createPaymentSessionListener(): PaymentSession.PaymentSessionListener {
        return object : PaymentSession.PaymentSessionListener {
            override fun onCommunicatingStateChanged(isCommunicating: Boolean) {
                Log.e("PaymentSession", "onCommunicatingStateChanged")
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                Log.e("PaymentSession", "$errorCode")
            }

            override fun onPaymentSessionDataChanged(data: PaymentSessionData) {
                if (data.paymentMethod != null) {
                    Log.e("PaymentSession", data.paymentMethod!!.id.toString())

                } else {
                    Log.e("PaymentSession", "$data")
                }
            }
        }
    }

    /**
     * Builds a PaymentSessionConfig with the builder's defaults and no options set.
     */
    private fun createPaymentSessionConfig(): PaymentSessionConfig {
        return PaymentSessionConfig.Builder()
                .build()
    }

    /**
     * A standalone listener that writes each callback to the log under the "PaymentSession" tag.
     */
    class MyPaymentSessionListener : PaymentSession.PaymentSessionListener {
        override fun onPaymentSessionDataChanged(data: PaymentSessionData) {
            Log.e("PaymentSession", "PaymentSession")
            val paymentMethod: PaymentMethod? = if (data.useGooglePay) { // customer used Google Pay
                data.paymentMethod
            } else { // customer used a card
                data.paymentMethod
            }
            data.isPaymentReadyToCharge
        }

        override fun onCommunicatingStateChanged(isCommunicating: Boolean) {
            Log.e("PaymentSession", "PaymentSession" + isCommunicating)
        }

        /**
         * Logs only the error code, appended to the tag text.
         */
        override fun onError(errorCode: Int, errorMessage: String) {
            Log.e("PaymentSession", "PaymentSession" + errorCode.toString())
        }
    }
}
