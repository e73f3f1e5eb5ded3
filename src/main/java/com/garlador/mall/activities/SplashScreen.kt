/*
 * Shows the splash image and chooses the app language, then makes the user wait for permissions, a
 * network connection and a location flag before it asks a presenter for app version data. The
 * activity is its own Runnable. Whenever a condition is not yet met, it re-posts itself on the
 * handler every 10 ms, so run() polls until it can call GetVersion. The presenter answers through
 * success or error. Success stores currency data and either shows an update dialog or calls
 * StartApp. StartApp records device details, opens MainActivity (passing notification extras along
 * when present) and closes this task's activities.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.an.deviceinfo.device.model.Device
import com.an.deviceinfo.device.model.Network
import com.garlador.mall.R
import com.garlador.mall.model.app_version.AppVersionData
import com.garlador.mall.presenter.AppVersionPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.PERMISSION_REQUEST_CODE
import com.garlador.mall.utils.REQUEST_CHECK_SETTINGS
import com.garlador.mall.utils.IsPermissionsAllowed
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.RequestPermission
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.getIsLanguageChanged
import com.garlador.mall.utils.setLanguageType
import com.garlador.mall.utils.SetLanguage
import com.garlador.mall.utils.getLoginToken
import com.garlador.mall.utils.getIsLocation
import com.garlador.mall.utils.setManufacturer
import com.garlador.mall.utils.setModel
import com.garlador.mall.utils.setBoard
import com.garlador.mall.utils.setSDK
import com.garlador.mall.utils.setAndroidVersion
import com.garlador.mall.utils.setDeviceID
import com.garlador.mall.utils.setBrand
import com.garlador.mall.utils.setIMEI
import com.garlador.mall.utils.setCurrencySymbol
import com.garlador.mall.utils.setExchangeRate
import com.garlador.mall.utils.StartLocationTrack
import com.garlador.mall.utils.startLocationUpdates
import com.garlador.mall.views.AppVersionView

import java.util.HashMap
import java.util.Locale

/**
 * Implements Runnable so that `this` can be posted to and removed from the handler, and implements
 * AppVersionView so that the presenter can report back through success, error and the progress
 * hooks.
 */
class SplashScreen : AppCompatActivity(), Runnable, AppVersionView {
    var context: Context? = null
    var IsFirstTime = false
    var IsDownload = false
    lateinit var device: Device
    lateinit var network: Network
    lateinit var handler: Handler
    private var pDialog: ProgressDialog? = null
    private var dialog: Dialog? = null
    var translateScale: Animation? = null
    var hold: Animation? = null
    /**
     * Starts empty, so StartApp takes the plain launch path unless the launching intent carried a
     * map with a CHECK_FROM key.
     */
    var hashMap: HashMap<String, Any> = HashMap()
    lateinit var app_url:String
    lateinit var appVersionPresenter:AppVersionPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The cast assumes the extra is a HashMap<String, Any>; any other serializable type in
        // INTENT_DATA throws ClassCastException here.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val hashMapTemp = intent.getSerializableExtra(INTENT_DATA)
            hashMap = hashMapTemp as HashMap<String, Any>
        }
        // The country-based default is applied only while the user has not chosen a language. For
        // example, a zh_HK locale gives country "HK", which is lowercased to "hk", and the
        // language type is set to "cn".
        if(!getIsLanguageChanged(this)) {
            var locale = Locale.getDefault()
            var countryName = locale.country
            Log.e("countryName",countryName)
            countryName = countryName.lowercase()
            if (TextUtils.equals(countryName, "hk") || TextUtils.equals(countryName, "cn") || TextUtils.equals(
                    countryName,
                    "chn"
                ) || TextUtils.equals(countryName, "china")
            ) {
                setLanguageType(this,"cn")
            }
        }
            // Runs whether or not the country check above changed anything, and runs before
            // setContentView.
            SetLanguage(this)
        setContentView(R.layout.splash_screen)
        context = this
        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread in onCreate, so every polling pass of run() executes on the UI thread.
        handler = Handler()
        IsDownload = false
        val imgSplash = findViewById<ImageView>(R.id.imgSplash)
        LoadImage(this, R.drawable.splash, imgSplash!!, R.drawable.splash, R.drawable.splash)

        // The presenter receives this activity as its view, so getAppVersion results arrive in
        // success or error below.
        appVersionPresenter = AppVersionPresenter(context!!,this)
        hold = AnimationUtils.loadAnimation(context!!, R.anim.hold)
        translateScale = AnimationUtils.loadAnimation(context!!, R.anim.translate_scale)

        CheckPrm()
    }
    /**
     * Has three outcomes. Without permissions it asks for them and waits for
     * onRequestPermissionsResult. With permissions and a network it starts location tracking and
     * polls at once. With permissions but no network it schedules the first poll 10 ms later.
     */
    fun CheckPrm() {
        if (IsPermissionsAllowed(this)) {
            if (isNetworkConnectionAvailable(this)) {
                StartLocationTrack(this)
                run()
            } else {
                // Removing before posting keeps at most one pending copy of this Runnable in the
                // queue, so repeated calls do not multiply the polling.
                handler.removeCallbacks(this)
                handler.postDelayed(this, 10)
            }
        } else {
            RequestPermission(this)
        }
    }
    /**
     * Calls GetVersion once both the internet check and getIsLocation pass; otherwise it re-posts
     * itself, polling every 10 ms with no limit until both hold.
     */
    override fun run() {
        if (CheckInternetConnection(this)) {
            if (getIsLocation(this)) {
                GetVersion()
            } else {
                handler.removeCallbacks(this)
                handler.postDelayed(this, 10)
            }
        } else {
            handler.removeCallbacks(this)
            handler.postDelayed(this, 10)
        }
    }
    /**
     * Writes each device property through its own setter before leaving. The strManufacturer
     * variable is reused for the model, board, OS version, build ID and brand in turn.
     */
    fun StartApp(){
        device = Device(context)
        var strManufacturer = device.manufacturer
        setManufacturer(this, strManufacturer)
        strManufacturer = device.manufacturer
        setManufacturer(this, strManufacturer)
        strManufacturer = device.model
        setModel(this, strManufacturer)
        strManufacturer = device.board
        setBoard(this, strManufacturer)
        setSDK(this, device.sdkVersion)
        strManufacturer = device.osVersion
        setAndroidVersion(this, strManufacturer)
        strManufacturer = Build.ID
        setDeviceID(this, strManufacturer)
        strManufacturer = device.buildBrand
        setBrand(this, strManufacturer)
        // From Android 10 on, the platform restricts IMEI access for regular apps, so ANDROID_ID
        // is stored through setIMEI instead; older versions read the IMEI through Network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            setIMEI(this, android_id)
        } else {
            network = Network(context)
            val str = network.imei
            setIMEI(this, str)
        }
        // The notification path requires only CHECK_FROM. If DETAIL_ID or NOTIFICATION_TYPE is
        // absent, the lookup returns null and toString() turns it into the text "null", which is
        // what MainActivity then receives.
        if (hashMap.containsKey("CHECK_FROM")) {
            val strDetailId = hashMap["DETAIL_ID"].toString()
            val strNotificationType = hashMap["NOTIFICATION_TYPE"].toString()
            val strCheckFrom = hashMap["CHECK_FROM"].toString()

            var extras: MutableMap<String, String> = HashMap()
            extras["DETAIL_ID"] = strDetailId
            extras["CHECK_FROM"] = strCheckFrom
            extras["NOTIFICATION_TYPE"] = strNotificationType
            NewIntentWithData(
                context as Activity, MainActivity::class.java,
                extras, false, false
            )
        } else {
            NewIntentWithAnimation(
                this, MainActivity::class.java,
                true, false
            )
        }
        // Cancels any queued poll so that run() cannot fire again after navigation.
        handler.removeCallbacks(this)

        // Finishes this activity and every activity below it in the task that shares its affinity,
        // so back does not return to the splash.
        finishAffinity()
    }
    fun FirstLoad() {
        if (TextUtils.isEmpty(getLoginToken(this))) {
            IsFirstTime = true
            ContinueProcess()
        }
    }
    /**
     * Re-checks the network just before the request. If it has dropped, run() resumes polling, and
     * polling calls back here once the connection returns.
     */
    fun GetVersion() {
        if(isNetworkConnectionAvailable(this)){
            appVersionPresenter.getAppVersion()
        }else{
            run()
        }
    }
    /**
     * Both accepting and cancelling the location-settings prompt start location updates, so the
     * flag that run() waits on is not blocked by this result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> when (resultCode) {
                Activity.RESULT_OK -> startLocationUpdates(this)
                Activity.RESULT_CANCELED -> startLocationUpdates(this)
            }
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty permissions array means the request was interrupted; nothing is done in
            // that case.
            if (permissions.isEmpty()) {
            } else {
                val IsAllAllowed: Boolean = grantResults.all {
                    it == PackageManager.PERMISSION_GRANTED
                }
                if (IsAllAllowed) {
                    CheckPrm()
                } else {
                    var IsNeverAsk = false
                    // Sorts each permission. If a rationale should be shown, the denial was plain.
                    // If no rationale should be shown and the permission is still not granted, it
                    // is treated as "never ask again". Granted permissions are only logged.
                    for (permission in permissions) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                context as Activity,
                                permission
                            )
                        ) {
                            //denied
                            Log.e("denied", permission)
                        } else {
                            if (ActivityCompat.checkSelfPermission(
                                    context!!,
                                    permission
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                //allowed
                                Log.e("allowed", permission)
                            } else {
                                //set to never ask again
                                Log.e("set to never ask again", permission)
                                IsNeverAsk = true
                            }
                        }
                    }
                    // Any single "never ask again" permission opens this blocking dialog. Cancel
                    // re-runs CheckPrm, which requests the permissions again.
                    if (IsNeverAsk) {
                        AlertDialog.Builder(context)
                            .setTitle(getString(R.string.permissions_required))
                            .setMessage(getString(R.string.You_have_forcefully_denied_some_of_the_required_permissions) + getString(R.string.for_this_action_Please_open_settings_go_to_permissions_and_allow_them))
                            .setPositiveButton(
                                getString(R.string.settings)
                            ) { dialog, which ->
                                val intent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context!!.packageName, null)
                                )
                                // Opens the app's system settings page in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                            .setNegativeButton(
                                getString(R.string.cancel)
                            ) { dialog, which ->
                                CheckPrm()
                            }
                            .setCancelable(false)
                            .create()
                            .show()
                    } else {
                        // Only plain denials were found, so the permissions are requested again
                        // immediately.
                        CheckPrm()
                    }
                }
            }
        }
    }
    override fun onDestroy() {
        // Removes the pending poll so that run() does not execute on a destroyed activity.
        handler.removeCallbacks(this)
        super.onDestroy()
    }
    /**
     * Any failure goes back into polling. Once the connection and the location flag hold,
     * GetVersion runs again, so failed requests are retried without limit.
     */
    override fun error(e: Throwable) {
        run()
    }

    override fun success(data: AppVersionData) {
        // A null currency_detail skips both the currency storage and the version comparison and
        // launches straight away.
        if (data.currency_detail != null) {
            setCurrencySymbol(
                this,
                data.currency_detail.symbol
            )
            setExchangeRate(
                this,
                data.currency_detail.exchange_rate.toString()
            )
            // 26 is the version code of this build
            if (26 < data.version_code) {
                // For example, a version_code of 27 is greater than 26 and opens the dialog, while
                // 26 or lower goes to StartApp. is_hard_update decides whether the user may
                // continue without updating.
                showVersionDialog("", data.is_hard_update)
            } else {
                StartApp()
            }
        }else{
            StartApp()
        }
    }
    override fun showProgress() {

    }
    override fun hideProgress() {

    }
    /**
     * Returns early while a dialog is already showing, so repeated success callbacks do not stack
     * dialogs.
     */
    fun showVersionDialog(str: String?, IsHardUpdate: Boolean) {
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                return
            }
        }
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_app_update)
        // Neither back nor an outside tap closes the dialog, so the user must use one of its
        // buttons.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        //init control
        val lblDialogTitle = dialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        lblDialogTitle.text = getString(R.string.app_name)
        val lblSubTitle = dialog!!.findViewById<TextView>(R.id.lblSubTitle)
        lblSubTitle.text = getString(R.string.update_app)
        val lblMessage = dialog!!.findViewById<TextView>(R.id.lblMessage)
        val divContinue = dialog!!.findViewById<LinearLayout>(R.id.divContinue)
        // A hard update hides the continue row, which leaves only the update button and no way to
        // reach StartApp.
        if (IsHardUpdate) {
            divContinue.visibility = View.GONE
            lblMessage.text = getString(R.string.please_update_your_application)
        } else {
            divContinue.visibility = View.VISIBLE
            lblMessage.text = getString(R.string.application_update_msg)
        }

        val btnContinue = dialog!!.findViewById<Button>(R.id.btnContinue)
        val btnUpdate = dialog!!.findViewById<Button>(R.id.btnUpdate)
        btnContinue.text = getString(R.string.continue_hint)
        btnUpdate.text = getString(R.string.update)

        // Dismisses the dialog before StartApp, which then finishes the task's activities.
        btnContinue.setOnClickListener {
            dialog!!.dismiss()
            IsFirstTime = true
            StartApp()
        }
        btnUpdate.setOnClickListener {
            val packageName = packageName
            // Tries the store app's market scheme first. If no app handles it,
            // ActivityNotFoundException falls back to the store web page. The dialog is not
            // dismissed, so it is still showing when the user returns.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
        dialog!!.show()
    }

    fun ContinueProcess() {
    }
}
