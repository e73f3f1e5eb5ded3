/*
 * Shows a list of roadside assistance entries and offers a dial button and an in-app support chat.
 * onCreate reads the title from the launching intent and builds the list; when the network is up,
 * it creates the presenter and asks it for data. The presenter answers through the RoadSideAssView
 * callbacks, and successRoadSide fills the list and the contact fields that the click handlers
 * read later. The chat path needs a logged-in user; it sets up the Freshchat user and may send one
 * tagged message with the title. The chat restore id is saved and reported through the presenter
 * from several places: after sending that message, and on resume or back press when none is stored
 * yet.
 */
package com.garlador.mall.activities.roadside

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
import com.garlador.mall.adapter.RoadSideAdapter
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.presenter.roasside.RoadSideAssPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.StartTimer
import com.garlador.mall.utils.StopTimer
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.convertStringToList
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getFreshchatInstance
import com.garlador.mall.utils.getFreshchatUser
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getRestoreId
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.getproduct
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.setFreshchatUser
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.roasside.RoadSideAssView
import unnamed.RoadSideAssResponse
import unnamed.Roadside

class RoadSideAssistant : AppCompatActivity(), View.OnClickListener, RoadSideAssView {

    /**
     * Created only when initComponent finds a network, so it can stay uninitialized; onResume and
     * onBackPressed check isInitialized before using it.
     */
    lateinit var roadSideAssPresenter: RoadSideAssPresenter
    /**
     * Created empty in initComponent; successRoadSide appends to it rather than replacing it, so a
     * second success would add its entries to the first ones.
     */
    private lateinit var roadside: ArrayList<Roadside>;
    private lateinit var activity: Activity
    /**
     * Set from the "IntentDataModel" extra through a string template, so a missing extra gives the
     * text "null" rather than an empty title. It is compared with the stored product and put into
     * the chat message.
     */
    var title: String = ""


    /**
     * These three stay empty until successRoadSide copies them from the response; while
     * callContact is empty, tapping the call row does nothing.
     */
    private var firstContact:String = ""
    private var secondContact:String = ""
    private var callContact:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_roas_side_assistant)
        // activity must be set before initComponent, because the presenter is built with it.
        activity = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        val intent = intent
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and "$data" then turns that
            // into the four-character string "null".
            val data = intent.getStringExtra("IntentDataModel")
            title = "$data"
        }
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // The toolbar always shows the fixed string resource, not the title passed in the intent.
        supportActionBar!!.title = getString(R.string.assistance_title)
        val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
        imgMenu.visibility = View.GONE
        val imgBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        imgBack.setOnClickListener(this)
    }

    private fun initComponent() {
        // Connectivity is checked once; without it no request is made, and none of the success or
        // error callbacks run to switch views.
        val isNetworkAvailable = isNetworkConnectionAvailable(this@RoadSideAssistant)
        // Must exist before the presenter request, since successRoadSide calls addAll on it.
        roadside = java.util.ArrayList<Roadside>();

        val rvRoadAss: RecyclerView = findViewById(R.id.rvRoadAss)
        rvRoadAss.layoutManager = LinearLayoutManager(this@RoadSideAssistant)
        if (isNetworkAvailable) {
            roadSideAssPresenter = RoadSideAssPresenter(activity, this)
            roadSideAssPresenter.getRoadSideAssPresenter()
        }
        val llWhatsApp: LinearLayout = findViewById(R.id.llWhatsApp)
        llWhatsApp.setOnClickListener(this)

        val llCall: LinearLayout = findViewById(R.id.llCall)
        llCall.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.llCall -> {
                if (!TextUtils.isEmpty(callContact)) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still places the call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:$callContact")
                    startActivity(intent)
                }
            }
            R.id.llWhatsApp -> {
                // A logged-out user is sent to SignNewActivity instead of the chat.
                if (getIsLoginSuccess(this)) {
                    SetFreshChat()
                }else{
                    NewIntentWithAnimation(this@RoadSideAssistant, SignNewActivity::class.java, true,false)
                }
            }
        }
    }

    override fun showProgressRoadSide() {
        ShowProgressDialog(this@RoadSideAssistant)
    }

    override fun hideProgressRoadSide() {
        HideProgressDialog(this@RoadSideAssistant)
    }

    /**
     * Copies the entries and contacts from the response, then picks a layout. With one or more
     * entries it shows the list and bottom menu and sets a new adapter; with zero it shows the
     * no-data view and hides both.
     */
    override fun successRoadSide(data: RoadSideAssResponse) {
        val TAG = "RoadSideAssistant"
        Log.e(TAG, data.cs1.toString())
        roadside.addAll(data.roadside)

        firstContact = data.cs1
        secondContact = data.cs2
        callContact = data.contact


        if (roadside.size > 0) {
            val divNoData = findViewById<RelativeLayout>(R.id.divNoData)
            divNoData.visibility = View.GONE

            val rvRoadAssistant = findViewById<RecyclerView>(R.id.rvRoadAss)
            rvRoadAssistant.visibility = View.VISIBLE

            val llBottomMenu = findViewById<LinearLayout>(R.id.llBottomMenu)
            llBottomMenu.visibility = View.VISIBLE

            val adapter = RoadSideAdapter(activity, roadside)
            findViewById<RecyclerView>(R.id.rvRoadAss).adapter = adapter
        } else {
            val divNoData = findViewById<RelativeLayout>(R.id.divNoData)
            divNoData.visibility = View.VISIBLE

            val rvRoadAssistant = findViewById<RecyclerView>(R.id.rvRoadAss)
            rvRoadAssistant.visibility = View.GONE

            val llBottomMenu = findViewById<LinearLayout>(R.id.llBottomMenu)
            llBottomMenu.visibility = View.GONE
        }
    }

    /**
     * Prepares the Freshchat user with the stored name, country code and mobile number, then
     * identifies them by mobile number. The saved restore id is passed when one exists, and null
     * when none is stored. A MethodNotAllowedException from assigning the user is only printed,
     * and the chat still opens.
     */
    private fun SetFreshChat() {
        setFreshchatUser(getFreshchatInstance(this@RoadSideAssistant).user)
        getFreshchatUser().firstName = getUserName(this@RoadSideAssistant).toString()
        getFreshchatUser().setPhone(getCountryCode(this@RoadSideAssistant),getMobileNo(this@RoadSideAssistant))
        if (getRestoreId(this@RoadSideAssistant)==""){
            getFreshchatInstance(this@RoadSideAssistant).identifyUser(getMobileNo(this@RoadSideAssistant), null)
        }else{
            val freshchatUser = getFreshchatInstance(this@RoadSideAssistant).identifyUser(getMobileNo(this@RoadSideAssistant), getRestoreId(this@RoadSideAssistant))
            freshchatUser.getUser()
        }
        try {
            getFreshchatInstance(this@RoadSideAssistant).user = getFreshchatUser()
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }
        // Both the tag list and the conversation filter use "road", matching the tag on messages
        // sent below.
        val filteredTags = convertStringToList("road", ",")
        val conversationOptions = ConversationOptions()
        conversationOptions.filterByTags(filteredTags,"road")
        // Both branches run the same block whenever the stored product differs from title. For
        // example, with nothing stored and title "Tyre", the user gets the support text plus "
        // Tyre?", and "Tyre" is stored. Opening the chat again with the same title then sends
        // nothing new.
        if (getproduct(this@RoadSideAssistant)==""){
            if (getproduct(this@RoadSideAssistant)!=title){
                // The timer is stopped before the message and started again after the restore id
                // is reported.
                StopTimer(this@RoadSideAssistant)
                setproduct(this@RoadSideAssistant,title)
                val support = getString(R.string.product_inquiry_supportText) + " " + title + "?"
                Freshchat.sendMessage(this@RoadSideAssistant, FreshchatMessage().setTag("road").setMessage(support))
                // The restore id is read after the message is sent. It is saved, then read back
                // from storage for addChatId.
                val restoreId = getFreshchatInstance(this@RoadSideAssistant).user.restoreId
                setRestoreID(this@RoadSideAssistant,restoreId)
                roadSideAssPresenter.addChatId(getRestoreId(this@RoadSideAssistant),"road")
                StartTimer(this@RoadSideAssistant)
            }
        }else{
            if (getproduct(this@RoadSideAssistant)!=title){
                StopTimer(this@RoadSideAssistant)
                setproduct(this@RoadSideAssistant,title)
                val support = getString(R.string.product_inquiry_supportText) + " " + title + "?"
                Freshchat.sendMessage(this@RoadSideAssistant, FreshchatMessage().setTag("road").setMessage(support))
                val restoreId = getFreshchatInstance(this@RoadSideAssistant).user.restoreId
                setRestoreID(this@RoadSideAssistant,restoreId)
                roadSideAssPresenter.addChatId(getRestoreId(this@RoadSideAssistant),"road")
                StartTimer(this@RoadSideAssistant)
            }
        }
        // Runs on every call, whether or not a message was sent, and shows only conversations
        // filtered by the "road" tag.
        Freshchat.showConversations(applicationContext, conversationOptions)
    }

    /**
     * Hides the progress dialog itself and shows the no-data state; contacts from any earlier
     * success are left as they were.
     */
    override fun errorRoadSide(e: Throwable) {
        HideProgressDialog(this@RoadSideAssistant)
        val divNoData = findViewById<RelativeLayout>(R.id.divNoData)
        divNoData.visibility = View.VISIBLE

        val rvRoadAssistant = findViewById<RecyclerView>(R.id.rvRoadAss)
        rvRoadAssistant.visibility = View.GONE

        val llBottomMenu = findViewById<LinearLayout>(R.id.llBottomMenu)
        llBottomMenu.visibility = View.GONE
    }


    /**
     * Fills a bottom sheet with the two contacts and hides any that are empty. The sheet's parent
     * is made transparent so the layout's own background shows.
     */
    private fun showBottomDialogSelectProfilePic() {
        val view = layoutInflater.inflate(R.layout.dialog_whatsapp_no, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvFirstContact = view.findViewById<TextView>(R.id.tvFirstContact)
        val tvSecondContact = view.findViewById<TextView>(R.id.tvSecondContact)

        tvFirstContact.text = firstContact
        tvSecondContact.text = secondContact

        if (!TextUtils.isEmpty(firstContact)){
            tvFirstContact.visibility = View.VISIBLE
        }else{
            tvFirstContact.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(secondContact)){
            tvSecondContact.visibility = View.VISIBLE
        }else{
            tvSecondContact.visibility = View.GONE
        }

        tvCancel.setOnClickListener { view -> dialog.dismiss() }


        // Each contact closes the sheet and opens WhatsApp for that number. It does this when
        // either the business or the regular WhatsApp package is present, and otherwise shows a
        // not-installed toast.
        tvSecondContact.setOnClickListener { view ->
            dialog.dismiss()
            val installed1: Boolean = appInstalledOrNot("com.whatsapp.w4b")
            val installed2: Boolean = appInstalledOrNot("com.whatsapp")
            if (installed1 || installed2) {
               openWhatsApp(secondContact, "")
            } else {
                ToastMessage(this@RoadSideAssistant, getString(R.string.app_not_installed))
            }
        }

        tvFirstContact.setOnClickListener { view ->
            dialog.dismiss()
            val installed1: Boolean = appInstalledOrNot("com.whatsapp.w4b")
            val installed2: Boolean = appInstalledOrNot("com.whatsapp")
            if (installed1 || installed2) {
                openWhatsApp(firstContact, "")
            } else {
                ToastMessage(this@RoadSideAssistant, getString(R.string.app_not_installed))
            }
        }
        dialog.show()
    }

    /**
     * Returns true when the package manager finds package info for the given name; a
     * NameNotFoundException means false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            // package is not installed
        }
        return false
    }

    /**
     * The interface requires this callback, and here it does nothing.
     */
    override fun successTopic(data: String) {

    }

    /**
     * The title parameter shadows the activity's title property; both callers pass an empty
     * string. The URI keeps the spaces written into the template.
     */
    fun openWhatsApp(number: String, title: String) {
        val uri = Uri.parse("whatsapp://send?phone=$number &text=  $title")
        val playstoreIntent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(playstoreIntent)
    }

    /**
     * The activity has already started finishing when this runs. It then does the same restore-id
     * save and report as onResume, under the same login and isInitialized checks.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (getIsLoginSuccess(this@RoadSideAssistant)){
            if (getRestoreId(this@RoadSideAssistant)=="" && ::roadSideAssPresenter.isInitialized){
                val restoreId = getFreshchatInstance(this@RoadSideAssistant).user.restoreId
                setRestoreID(this@RoadSideAssistant,restoreId)
                roadSideAssPresenter.addChatId(getRestoreId(this@RoadSideAssistant),"road")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (getIsLoginSuccess(this@RoadSideAssistant)){
            // On each resume, a logged-in user with no stored restore id has the SDK's current one
            // saved and reported under "road", once the presenter has been created.
            if (getRestoreId(this@RoadSideAssistant)=="" && ::roadSideAssPresenter.isInitialized){
                val restoreId = getFreshchatInstance(this@RoadSideAssistant).user.restoreId
                setRestoreID(this@RoadSideAssistant,restoreId)
                roadSideAssPresenter.addChatId(getRestoreId(this@RoadSideAssistant),"road")
            }
        }
    }
}
