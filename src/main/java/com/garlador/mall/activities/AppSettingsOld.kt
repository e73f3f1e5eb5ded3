package com.garlador.mall.activities

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.user.setting.FAQActivity
import com.garlador.mall.activities.user.setting.PrivacyPolicyActivity
import com.garlador.mall.activities.user.setting.TermsOfUseActivity
import com.garlador.mall.model.app_version.AppVersionData
import com.garlador.mall.model.language.LanguageModel
import com.garlador.mall.presenter.AppVersionPresenter
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.InstallAPK
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.NewIntentWithAnimationClearTop
import com.garlador.mall.utils.getAllLanguage
import com.garlador.mall.utils.setAllLanguage
import com.garlador.mall.utils.setLanguageName
import com.garlador.mall.utils.setIsLanguageChanged
import com.garlador.mall.utils.setLanguageType
import com.garlador.mall.utils.SetLanguage
import com.garlador.mall.utils.setIsSetManual
import com.garlador.mall.views.AppVersionView

import kotlinx.android.synthetic.main.app_settings.*

import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar

/**
 * Acts as its own click listener for every settings row and as the view the presenter calls back
 * into, so the presenter must exist before any row can reach GetVersion.
 */
class AppSettingsOld : AppCompatActivity(), View.OnClickListener, AppVersionView {
    /**
     * Set by success just before DownloadApp runs and read again by DownloadReceiver; being
     * lateinit, reading it before any success call throws UninitializedPropertyAccessException.
     */
    lateinit var app_url: String
    /**
     * Mirrors the one entry of allLanguage whose is_selected is true; refreshed in FirstLoad and
     * after a confirmed language change.
     */
    var selectedLanguage: LanguageModel? = null
    /**
     * Starts empty and is replaced by the parsed preference list in FirstLoad; the dialog's
     * LanguageAdapter holds this same list object, so flag changes made in the dialog appear in
     * its rows.
     */
    var allLanguage: List<LanguageModel> = ArrayList()
    private lateinit var context: Context
    private var pDialog: ProgressDialog? = null
    private var dialog: Dialog? = null
    /**
     * Checked and cleared by DownloadReceiver, so the install step after progress reaches 100 runs
     * at most once each time this is set.
     */
    var IsDownload: Boolean = false
    lateinit var appVersionPresenter: AppVersionPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_settings)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar?.setTitle(R.string.settings)
        imgMenu.visibility = View.GONE
        // Built with this activity as its view before FirstLoad attaches the listeners that can
        // call GetVersion.
        appVersionPresenter = AppVersionPresenter(context, this)
        FirstLoad()
    }

    fun FirstLoad() {
        // The label shows the same literal that success compares against the server's
        // version_name.
        lblVersion.text = "1.9.7"

        // The TypeToken lets Gson produce a typed List of LanguageModel instead of untyped maps.
        allLanguage = Gson().fromJson<List<LanguageModel>>(
            getAllLanguage(context),
            object : TypeToken<List<LanguageModel>?>() {}.type
        )
        // single() throws unless exactly one stored language has is_selected set, so the stored
        // list must always keep one selected entry.
        selectedLanguage = allLanguage.filter { it.is_selected }.single()
        lblChangeLanguage.setSubTitle(selectedLanguage!!.title)

        val c = Calendar.getInstance()
        var thisYear = c.get(Calendar.YEAR)
        tvCopyRight.findViewById<TextView>(R.id.textview_subtitle)
            .setText(getString(R.string.copyright) + " " + thisYear)

        imgBack.setOnClickListener(this)
        divCheckForUpdate.setOnClickListener(this)
        divChangeLanguage.setOnClickListener(this)
        divTermsOfUse.setOnClickListener(this)
        divFAQ.setOnClickListener(this)
        divPrivacyPolicy.setOnClickListener(this)
    }

    /**
     * Every row except the back arrow calls onTwiceClick on the view before opening a dialog,
     * starting the version check or starting another screen.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.divChangeLanguage -> {
                v.onTwiceClick()
                ShowDialogLanguage()
            }
            R.id.divCheckForUpdate -> {
                v.onTwiceClick()
                GetVersion()
            }
            R.id.divPrivacyPolicy -> {
                v.onTwiceClick()
                NewIntentWithData(
                    this,
                    PrivacyPolicyActivity::class.java,
                    false,
                    false
                )
            }
            R.id.divFAQ -> {
                v.onTwiceClick()
                NewIntentWithData(
                    this,
                    FAQActivity::class.java,
                    false,
                    false
                )
            }
            R.id.divTermsOfUse -> {
                v.onTwiceClick()
                NewIntentWithData(
                    this,
                    TermsOfUseActivity::class.java,
                    false,
                    false
                )
            }
        }
    }

    /**
     * Without a network connection nothing happens: no request, no progress indicator and no
     * message.
     */
    fun GetVersion() {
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
     * Both the hardcoded code 26 and the name "1.9.7" must match for the toast; a record with code
     * 26 but name "1.9.8" still goes to DownloadApp. The URL is kept in app_url so
     * DownloadReceiver can rebuild the same local path later.
     */
    override fun success(data: AppVersionData) {
        if (26 == data.version_code && TextUtils.equals(
                "1.9.7",
                data.version_name
            )
        ) {
            ToastMessage(this, getString(R.string.application_already_updated))
        } else {
            app_url = data.file_name
            DownloadApp(app_url, data.is_hard_update)
        }
    }

    /**
     * The throwable is cast to ANError before it is passed to onError, so only that error type may
     * be reported here.
     */
    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    /**
     * Downloads nothing itself: it takes the last path segment of sURL as the file name and looks
     * for it under external storage, in a folder named after the app name with spaces removed,
     * inside Download. For example, a URL path /files/mall.apk gives mall.apk. A file that exists
     * and matches this app is installed; otherwise the update dialog is shown, with isUpdate
     * deciding whether it can be skipped.
     */
    private fun DownloadApp(sURL: String, isUpdate: Boolean) {
        try {
            val url = URL(sURL)

            val urlString = url.path
            // lastIndexOf returns -1 when there is no slash, so +1 gives index 0 and the whole
            // path is kept; a path ending in a slash gives an empty name.
            var destinationFile =
                urlString.substring(urlString.lastIndexOf('/') + 1)

            val destination = Environment.getExternalStorageDirectory()
                .toString() + java.io.File.separator + getString(R.string.app_name).replace(
                " ",
                ""
            ) + java.io.File.separator + "Download" + java.io.File.separator + destinationFile

            val file = File(destination)
            // A media scan for the path is broadcast whether or not the file exists.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            sendBroadcast(intent)

            if (file.exists() && isOwnPackageArchive(file)) {
                InstallAPK(this, file)
            } else {
                showVersionDialog(isUpdate)
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            showVersionDialog(isUpdate)
        }
    }

    /**
     * True only when the file parses as an archive, its package name equals this app's, it carries
     * at least one signature and its signature array equals the installed one element by element
     * in order; any exception gives false.
     */
    private fun isOwnPackageArchive(file: File): Boolean {
        return try {
            val pm = packageManager
            // A null result means the file could not be read as a package archive.
            val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES)
                ?: return false
            val installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archive.signatures ?: return false
            val installedSignatures = installed.signatures ?: return false
            archive.packageName == packageName && archiveSignatures.isNotEmpty() &&
                    Arrays.equals(archiveSignatures, installedSignatures)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Only one update dialog is held in the dialog field; if that one is showing, a second call
     * returns without building another.
     */
    fun showVersionDialog(isUpdate: Boolean) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_app_update)
        // Back and outside touches do nothing, so only btnOk dismisses it; the update button opens
        // the store and leaves the dialog in place.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        val txtTitle = dialog!!.findViewById(R.id.lblDialogTitle) as TextView
        txtTitle.setText(getString(R.string.app_name))
        val txtSubTitle = dialog!!.findViewById(R.id.lblSubTitle) as TextView
        txtSubTitle.setText(getString(R.string.update_app))
        val txtMessage = dialog!!.findViewById(R.id.lblMessage) as TextView
        val divContinue = dialog!!.findViewById(R.id.divContinue) as LinearLayout
        // A hard update hides the option to continue without updating
        if (isUpdate) {
            divContinue.visibility = View.GONE
            txtMessage.setText(getString(R.string.please_update_your_application))
        } else {
            divContinue.visibility = View.VISIBLE
            txtMessage.setText(getString(R.string.application_update_msg))
        }
        val btnOk = dialog!!.findViewById(R.id.btnContinue) as Button
        val btnUpdate = dialog!!.findViewById(R.id.btnUpdate) as Button
        btnOk.setText(getString(R.string.continue_hint))
        btnUpdate.setText(getString(R.string.update))
        btnOk.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                dialog!!.dismiss()
            }
        })
        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                try {
                    // Tries the market: scheme first; if no activity handles it, the
                    // ActivityNotFoundException branch opens the web store page for the same
                    // package id.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.garlador.mall")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.garlador.mall")
                        )
                    )
                }
            }
        })
        dialog!!.show()
    }

    /**
     * Builds a new dialog on every call, held in a local that shadows the dialog field, so it does
     * not interact with the update dialog's check.
     */
    fun ShowDialogLanguage() {
        var dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dynamic)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.divLanguageDialog) as LinearLayout).visibility = View.VISIBLE
        val listViewLanguage = dialog.findViewById(R.id.listLanguage) as ListView
        val txtTitle = dialog.findViewById(R.id.lblDialogTitle) as TextView
        val btnDone = dialog.findViewById(R.id.btnPositive) as Button

        txtTitle.setText(context.getString(R.string.change_language))
        btnDone.setText(context.getString(R.string.done))

        // True only while the last tapped row differs from the language selected when the dialog
        // opened; tapping another row and then the original one sets it back to false.
        var isUpdate = false
        // Holds the id of the language selected when the dialog opened; tapped rows are compared
        // with it by id.
        val lastSelectedPosition =
            allLanguage.filter { it.is_selected }.single().id

        val arrayAdapter = LanguageAdapter(context, allLanguage)
        listViewLanguage.adapter = arrayAdapter
        listViewLanguage.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    isUpdate = allLanguage[position].id != lastSelectedPosition
                    // Clears every flag and then sets the tapped one, keeping exactly one selected
                    // so the later single() calls hold; notifyDataSetChanged redraws the
                    // checkboxes from the shared list.
                    for (temp in allLanguage) {
                        temp.is_selected = false
                    }
                    allLanguage[position].is_selected = true
                    arrayAdapter.notifyDataSetChanged()
                }
            }

        btnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only a real change is saved: the list JSON, name, changed flag, language key and
                // manual flag are stored, SetLanguage applies them, and MainActivity is started
                // later. Without a change Done just dismisses.
                if (isUpdate) {
                    setAllLanguage(context, Gson().toJson(allLanguage))

                    selectedLanguage = allLanguage.filter { it.is_selected }.single()
                    lblChangeLanguage.setSubTitle(selectedLanguage!!.title)

                    setLanguageName(context, selectedLanguage!!.title)
                    setIsLanguageChanged(this@AppSettingsOld, true)
                    setLanguageType(context, selectedLanguage!!.language_key)
                    SetLanguage(this@AppSettingsOld)
                    setIsSetManual(this@AppSettingsOld, true)
                    ToastMessage(context, getString(R.string.language_setup_complete))
                    // The restart is posted 1000 ms later on the current thread's looper; the
                    // dialog is dismissed right below, before it runs.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            NewIntentWithAnimationClearTop(
                                this@AppSettingsOld,
                                MainActivity::class.java,
                                true
                            )
                        }
                    }, 1000)
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Runs the back handling, including its transition animation, then returns the superclass
     * result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The transition helper is called after super, which has already begun finishing the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    /**
     * Keeps a reference to the caller's list, so changing is_selected in that list and calling
     * notifyDataSetChanged updates the checkboxes; item ids are simply positions.
     */
    class LanguageAdapter(
        context: Context,
        userlist: List<LanguageModel>
    ) : BaseAdapter() {
        var mInflator: LayoutInflater
        var arrayList: List<LanguageModel>

        init {
            this.arrayList = userlist
            mInflator = LayoutInflater.from(context)
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int, convertView: View?,
            parent: ViewGroup
        ): View? {
            val vh: ListRowHolder
            var convertView = convertView
            // Rows are inflated once and then reused; the holder kept in the tag saves repeated
            // findViewById calls on rebind.
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.dialog_language_cell, parent, false)
                vh = ListRowHolder(convertView)
                convertView.tag = vh
            } else {
                vh = convertView.tag as ListRowHolder
            }

            vh.lblTitle.setText(arrayList[position].title)

            // The checkbox is set from the model on every bind, so a reused row never keeps
            // another language's check state.
            vh.ckLanguage.isChecked = arrayList[position].is_selected

            return convertView
        }

        private class ListRowHolder(itemView: View) {
            var lblTitle: TextView
            var ckLanguage: CheckBox

            init {
                this.lblTitle = itemView.findViewById(R.id.lblTitle) as TextView
                this.ckLanguage = itemView.findViewById(R.id.ckLanguage) as CheckBox
            }
        }
    }

    /**
     * Handles results on the given handler's thread. When a progress result reaches 100, it closes
     * the progress dialog and, if IsDownload is set, rebuilds from app_url the same local path
     * DownloadApp uses. It installs that file only if it passes isOwnPackageArchive.
     */
    inner class DownloadReceiver(handler: Handler) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            super.onReceiveResult(resultCode, resultData)

            // Result code sent with download progress updates
            if (resultCode == 8344) {
                // Only a value of exactly 100 triggers the finish path; any other value only moves
                // the progress bar.
                val progress = resultData.getInt("progress")
                pDialog!!.setProgress(progress)
                if (progress == 100) {
                    pDialog!!.dismiss()
                    if (IsDownload) {
                        IsDownload = false
                        // The install step is posted 1000 ms after the progress dialog is
                        // dismissed.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                try {
                                    val url = URL(app_url)

                                    val urlString = url.path
                                    var destinationFile =
                                        urlString.substring(
                                            urlString.lastIndexOf('/') + 1
                                        )

                                    val destination = Environment.getExternalStorageDirectory()
                                        .toString() + java.io.File.separator + getString(R.string.app_name).replace(
                                        " ",
                                        ""
                                    ) + java.io.File.separator + "Download" + java.io.File.separator + destinationFile
                                    val file = File(destination)

                                    val intent =
                                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                    intent.data = Uri.fromFile(file)
                                    this@AppSettingsOld.sendBroadcast(intent)

                                    // Unlike DownloadApp there is no exists() check here; a
                                    // missing or unreadable file fails isOwnPackageArchive and
                                    // nothing is installed.
                                    if (isOwnPackageArchive(file)) {
                                        InstallAPK(
                                            this@AppSettingsOld,
                                            file
                                        )
                                    }
                                } catch (e: MalformedURLException) {
                                    e.printStackTrace()
                                }
                            }
                        }, 1000)
                    }
                }
            }
        }
    }
}
