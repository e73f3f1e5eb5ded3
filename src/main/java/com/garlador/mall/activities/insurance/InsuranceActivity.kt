/*
 * Shows a list of insurance entries fetched through a presenter and offers call and chat actions
 * for them. onCreate reads the product title from the launching intent and asks the presenter for
 * data only when a network is available. The presenter then drives the progress, error and success
 * callbacks, which fill the list and store the contact numbers that the call and WhatsApp actions
 * use. The llWhatsApp click opens a Freshchat conversation filtered by the "insurance" tag, sends
 * a product inquiry when the stored product changes, and passes the conversation's restore id to
 * the presenter. onResume and onBackPressed also save the restore id when none is stored yet and
 * the presenter exists.
 */
package com.garlador.mall.activities.insurance

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garlador.mall.R
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.adapter.InsuraceAdapter
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.presenter.insurance.InsurancesPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.StartTimer
import com.garlador.mall.utils.StopTimer
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.convertStringToList
import com.garlador.mall.utils.getFreshchatInstance
import com.garlador.mall.utils.getFreshchatUser
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getRestoreId
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.getproduct
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.setFreshchatUser
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.insurance.InsuranceAssView

import unnamed.InsuranceResponse

class InsuranceActivity : AppCompatActivity(), View.OnClickListener, InsuranceAssView {

    /**
     * Assigned in onCreate before initComponent, because the presenter and the adapter are built
     * with activity!!.
     */
    private var activity: Activity? = null
    /**
     * Created only when a network is available, so onResume and onBackPressed check isInitialized
     * before using it.
     */
    private lateinit var insurancesPresenter: InsurancesPresenter
    /**
     * Created empty in initComponent. successInsurance appends to it with addAll, so repeated
     * successes add to the list rather than replacing it.
     */
    private var insurance: ArrayList<unnamed.Insurance>? = null
    /**
     * Product name from the intent, compared with the stored product in SetFreshChat and put into
     * the inquiry message.
     */
    private var title = ""
    /**
     * Filled by successInsurance. firstContact and secondContact feed the bottom sheet, and
     * callContact feeds the dialer.
     */
    private var firstContact =""
    private var secondContact=""
    private var callContact=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance)
        activity = this
        // The toolbar is set up before initComponent, so title is already known before any chat
        // can be opened.
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        val intent = intent
        if (intent != null) {
            // If the extra is missing, string interpolation stores the literal text "null" rather
            // than an empty string.
            title = "${intent.getStringExtra("IntentDataModel")}"
        }
        val toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        // The toolbar shows a fixed string resource, not the intent title.
        supportActionBar!!.title = getString(R.string.insurance_title)
        val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
        imgMenu.visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    private fun initComponent() {
        val isInternetAvail = isNetworkConnectionAvailable(this)
        insurance = ArrayList()
        findViewById<RecyclerView>(R.id.rvRoadAss).layoutManager = LinearLayoutManager(this)
        // When offline no request is made, and the list and menu keep their layout's default
        // visibility.
        if (isInternetAvail) {
            insurancesPresenter = InsurancesPresenter(activity!!, this)
            insurancesPresenter.getInsurancesPresenter()
        }
        findViewById<LinearLayout>(R.id.llWhatsApp).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCall).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // The view is assumed to be non-null.
        when (v!!.id) {

            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.llWhatsApp -> {

                // Users who are not logged in are sent to the sign-in screen instead of the chat.
                if (getIsLoginSuccess(this)) {
                    SetFreshChat()
                } else {
                    NewIntentWithAnimation(this, SignNewActivity::class.java, true, false)
                }

            }
            R.id.llCall -> {
                // Until successInsurance supplies a number, or if the number is empty, the tap
                // does nothing. ACTION_DIAL only pre-fills the dialer and places no call.
                if(!TextUtils.isEmpty(callContact)){
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:"+callContact)
                    startActivity(intent)
                }
            }
        }

    }


    /**
     * Identifies the stored user to Freshchat, optionally sends a product inquiry, records the
     * restore id and always ends by opening the filtered conversation list.
     */
    private fun SetFreshChat(){

        var freshchatUser = getFreshchatInstance(this).user
        setFreshchatUser(freshchatUser)

        getFreshchatUser().setFirstName("${getUserName(this)}");
        getFreshchatUser().setPhone(getCountryCode(this), getMobileNo(this))

        // An empty restore id identifies the user with null, which starts a new identity. A stored
        // id restores the earlier conversation.
        if (getRestoreId(this) == "") {
            getFreshchatInstance(this).identifyUser(getMobileNo(this), null)
        } else {
            getFreshchatInstance(this).identifyUser(getMobileNo(this), getRestoreId(this))
            freshchatUser = getFreshchatInstance(this).user
        }

        // If setUser throws MethodNotAllowedException, the trace is printed and the conversation
        // still opens.
        try {
            getFreshchatInstance(this).setUser(getFreshchatUser())
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }

        // Splitting "insurance" on commas gives a single tag, so only conversations tagged
        // "insurance" are listed.
        val tags = convertStringToList("insurance", ",");
        val options = ConversationOptions();
        options.filterByTags(tags, "insurance");

        // Send a product inquiry only when the stored product differs from the current title
        if (getproduct(this) == "") {
            // Both branches do the same work. For example, with stored product "" and title "Car
            // Cover", the inquiry "<support text> Car Cover?" is sent and "Car Cover" is stored,
            // so reopening with the same title sends nothing.
            if (getproduct(this) != title) {

                // The timer is stopped before the product changes and restarted after the restore
                // id is saved.
                StopTimer(this)
                setproduct(this, title)

                var message = getString(R.string.product_inquiry_supportText) + " " + title + "?"
                Freshchat.sendMessage(
                    this,
                    FreshchatMessage().setTag("insurance").setMessage(message)
                );

                var freshchatUser = getFreshchatInstance(this).user

                // The restore id is read after sending, stored locally, and then the stored value
                // is passed to the presenter with the "insurance" tag.
                var currentChatId = freshchatUser.restoreId
                setRestoreID(this, currentChatId)
                insurancesPresenter.addChatId(getRestoreId(this), "insurance")

                StartTimer(this)

            }
        } else {
            if (getproduct(this) != title) {

                StopTimer(this)
                setproduct(this, title)

                var message = getString(R.string.product_inquiry_supportText) + " " + title + "?"
                Freshchat.sendMessage(
                    this,
                    FreshchatMessage().setTag("insurance").setMessage(message)
                );

                var freshchatUser = getFreshchatInstance(this).user

                var currentChatId = freshchatUser.restoreId
                setRestoreID(this, currentChatId)
                insurancesPresenter.addChatId(getRestoreId(this), "insurance")

                StartTimer(this)
            }
        }
        // Runs whether or not a message was sent.
        Freshchat.showConversations(applicationContext, options);
    }


    override fun showProgressInsurance() {
        ShowProgressDialog(this)
    }

    override fun hideProgressInsurance() {
        HideProgressDialog(this)

    }

    /**
     * Hides the progress dialog and shows the no-data view in place of the list and the bottom
     * contact menu.
     */
    override fun erroInsurance(e: Throwable) {
        HideProgressDialog(this)
        findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvRoadAss).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBottomMenu).visibility = View.GONE
    }

    override fun successInsurance(data: InsuranceResponse) {

        // Logs the first contact at error level.
        Log.e("RoadSideAssistant", data.cs1.toString())

        // The number fields are overwritten on each success, while the list grows.
        insurance!!.addAll(data.insurance)
        firstContact = data.cs1
        secondContact =data.cs2
        callContact = data.contact
        // An empty response shows the no-data view. Otherwise a new adapter is bound over the
        // whole accumulated list.
        if (insurance!!.size > 0) {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvRoadAss).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottomMenu).visibility = View.VISIBLE
            val insAdapter = InsuraceAdapter(activity!!, insurance!!)
            findViewById<RecyclerView>(R.id.rvRoadAss).adapter = insAdapter
        }  else {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvRoadAss).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBottomMenu).visibility = View.GONE
        }

    }

    /**
     * Topic results are ignored here.
     */
    override fun successTopic(data: String) {

    }


    /**
     * Builds a bottom sheet with up to two contact numbers. A number that is empty hides its row,
     * and tapping a row dismisses the sheet before opening WhatsApp.
     */
    private fun showBottomDialogSelectProfilePic() {
        val view = layoutInflater.inflate(R.layout.dialog_whatsapp_no, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvFirstContact = view.findViewById<TextView>(R.id.tvFirstContact)
        val tvSecondContact = view.findViewById<TextView>(R.id.tvSecondContact)

        tvFirstContact.setText(firstContact)
        tvSecondContact.setText(secondContact)

        if(!TextUtils.isEmpty(firstContact)){
            tvFirstContact.visibility=View.VISIBLE
        }else{
            tvFirstContact.visibility=View.GONE
        }

        if(!TextUtils.isEmpty(secondContact)){
            tvSecondContact.visibility=View.VISIBLE
        }else{
            tvSecondContact.visibility=View.GONE
        }

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        tvSecondContact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                dialog.dismiss()
                // Either the business package or the regular package is enough to open the chat.
                val b = appInstalledOrNot("com.whatsapp.w4b")
                val a = appInstalledOrNot("com.whatsapp")
                if(a ||b){
                    openWhatsApp(secondContact,"")
                }else{
                    ToastMessage(this@InsuranceActivity, getString(R.string.app_not_installed))
                }
            }
        })

        tvFirstContact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                dialog.dismiss()
                val b = appInstalledOrNot("com.whatsapp.w4b")
                val a = appInstalledOrNot("com.whatsapp")
                if(a ||b){
                    openWhatsApp(firstContact,"")
                }else{
                    ToastMessage(this@InsuranceActivity, getString(R.string.app_not_installed))
                }
            }
        })

        dialog.show()
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case is turned into false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return false
    }

    fun openWhatsApp(number:String, title: String){
        val uri = Uri.parse("whatsapp://send?phone=${number} &text=  ${title}" )
        startActivity(Intent(Intent.ACTION_VIEW,uri))

    }

    /**
     * Runs when the user comes back from the chat. If the user is logged in, no restore id is
     * stored yet and the presenter exists, the current restore id is saved and reported. This
     * covers the case where the first identify call used null.
     */
    override fun onResume() {
        super.onResume()
        if (getIsLoginSuccess(this)) {
            if (getRestoreId(this) == "" && ::insurancesPresenter.isInitialized) {

                var freshchatUser = getFreshchatInstance(this).user

                var currentChatId = freshchatUser.restoreId
                setRestoreID(this, currentChatId)
                insurancesPresenter.addChatId(getRestoreId(this), "insurance")

            }
        }
    }

    /**
     * Does the same restore-id capture as onResume, then plays the back transition before super
     * finishes the activity.
     */
    override fun onBackPressed() {
        if (getIsLoginSuccess(this)) {
            if (getRestoreId(this) == "" && ::insurancesPresenter.isInitialized) {

                var freshchatUser = getFreshchatInstance(this).user

                var currentChatId = freshchatUser.restoreId
                setRestoreID(this, currentChatId)
                insurancesPresenter.addChatId(getRestoreId(this), "insurance")

            }
        }
        NextPreviousAnimation(this, false, true)
        super.onBackPressed()
    }
}
