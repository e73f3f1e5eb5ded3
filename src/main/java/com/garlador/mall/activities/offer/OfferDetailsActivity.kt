/*
 * Shows one offer's details, fetched by the id in the launching intent, and lets a signed-in user
 * open a support chat about it. onCreate reads the id and wires the clicks, then asks
 * OfferPresenter for the details. The presenter answers through the OffersDetailsView callbacks,
 * which either fill the layout or switch to the no-data view, and both end the pull-to-refresh
 * spinner. Tapping chat sends a guest to sign-in, or sets up the Freshchat user, sends an inquiry
 * when the offer title changed and opens conversations filtered to the "offers" tag. An empty
 * stored restore id is filled from the Freshchat user and reported to the presenter on resume and
 * on back.
 */
package com.garlador.mall.activities.offer

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.garlador.mall.R
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.model.offer.OfferDetail
import com.garlador.mall.presenter.offer.OfferPresenter
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.StartTimer
import com.garlador.mall.utils.StopTimer
import com.garlador.mall.utils.convertStringToList
import com.garlador.mall.utils.freshchatUser
import com.garlador.mall.utils.getFreshchatInstance
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getRestoreId
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.getproduct
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.offer.OffersChatView
import com.garlador.mall.views.offer.OffersDetailsView
import kotlinx.android.synthetic.main.activity_offer_details.*

class OfferDetailsActivity : AppCompatActivity(), View.OnClickListener, OffersDetailsView,
    OffersChatView {
    // Set to this activity in onCreate and handed to OfferPresenter.
    private var activity: Activity? = null

    private lateinit var offerPresenter: OfferPresenter
    /*for String*/
    private var offerId = ""
    // Prepended to the email and phone values in successOfferDetail.
    var PrefixDoc = ":    "
    // Only successOfferDetail sets this. setFreshChat compares it with the stored product to
    // decide whether to send a new inquiry.
    var offerTitle: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_details)
        activity = this
        // initToolBar must run first because it reads offerId, which the first request in
        // initComponent uses.
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.offer_detail)
        intent?.let {
            // toString turns a missing extra into the text "null" rather than a null id.
            offerId = it.getStringExtra("IntentDataModel").toString()
        }
        imgBack.setOnClickListener(this)
        llChat.setOnClickListener(this)
    }

    private fun initComponent() {
        // Content stays hidden until successOfferDetail reveals it through
        // callEmptyDataVisible(false).
        llMain.visibility = View.GONE
        offerPresenter = OfferPresenter(activity!!)
        Log.e("offerId", offerId.toString())
        callApiCategoryAndList()
        // Each pull-to-refresh repeats the same details request.
        srlOfferDetail.setOnRefreshListener { callApiCategoryAndList() }
    }

    private fun callApiCategoryAndList() {
        if (isNetworkConnectionAvailable(this)) {
            offerPresenter.getOfferDetailsPresenter(this, offerId)
        } else {
            // With no network no request is made, so the spinner is stopped here. Otherwise
            // callEmptyDataVisible stops it from the success or error callback.
            srlOfferDetail.isRefreshing = false
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.llChat -> {
                // Only a logged-in user reaches the chat; others are sent to SignNewActivity.
                if (getIsLoginSuccess(this)) {
                    setFreshChat()
                }else{
                    NewIntentWithAnimation(
                        this,
                        SignNewActivity::class.java,
                        true,
                        false
                    )
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun successOfferDetail(data: OfferDetail) {
        // If any binding step throws, callEmptyDataVisible is skipped, so the content visibility
        // and refresh state stay as they were.
        try {
            val imageurl = data.image
            LoadImage(this,imageurl,sivOffer)
            offerTitle = data.offer_title
            tvDate.text = getString(R.string.update_on) + " " + data.created_at
            tvTitle.text = offerTitle
            mdvDetails.setMarkDownText(data.offer_description)
            tvEmail.text=PrefixDoc+data.email
            tvContactNo.text=PrefixDoc+data.phone
            callEmptyDataVisible(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun errorOfferDetail(e: Throwable) {
        // Switches to the no-data view before the error is reported.
        callEmptyDataVisible(true)
        onError(this,e as ANError)
    }

    override fun showProgressOfferDetail() {

    }

    override fun hideProgressOfferDetail() {

    }

    override fun successOfferChat(data: String) {

    }

    override fun showProgressOfferChat() {
        ShowProgressDialog(this)
    }

    override fun hideProgressOfferChat() {
        HideProgressDialog(this)
    }

    override fun errorOfferChat(e: Throwable) {
        onError(this,e as ANError)
    }

    // true hides the chat button and content and shows divNoData, and false does the reverse.
    // Either way the refresh indicator is cleared.
    private fun callEmptyDataVisible(isMessageShow: Boolean) {
        if (isMessageShow) {
            llChat.visibility = View.GONE
            llMain.visibility = View.GONE
            divNoData.visibility = View.VISIBLE
        } else {
            llChat.visibility = View.VISIBLE
            llMain.visibility = View.VISIBLE
            divNoData.visibility = View.GONE
        }
        srlOfferDetail.isRefreshing = false
    }

    private fun setFreshChat() {
        // Fills the shared freshchatUser with the stored name and phone before the user is
        // identified and set.
        freshchatUser = getFreshchatInstance(this).user
        freshchatUser.firstName = getUserName(this).toString()
        freshchatUser.setPhone(getCountryCode(this), getMobileNo(this))
        // An empty restore id identifies the user by mobile number alone. Otherwise the saved
        // restore id is passed as well, so the earlier conversation can be restored.
        if (getRestoreId(this) == "") {
            getFreshchatInstance(this).identifyUser(getMobileNo(this), null)
        } else {
            val freshchat: Freshchat = getFreshchatInstance(this)
                .identifyUser(getMobileNo(this), getRestoreId(this))
            freshchat.user
        }
        try {
            getFreshchatInstance(this).setUser(freshchatUser)
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }
        // The tag list comes from splitting "offers" on commas and filters the conversations shown
        // at the end.
        val productL = convertStringToList("offers", ",")
        val convOptions = ConversationOptions()
            .filterByTags(productL, "offers")
        // Both branches send only when the stored product differs from offerTitle, so reopening
        // chat for the same offer sends no repeat. For example, stored "" and title "Sale" sends
        // "<support text> Sale?" and stores "Sale".
        if (getproduct(this) == "") {
            if (getproduct(this) != offerTitle) {
                // The timer is stopped before the product, message and restore id are updated and
                // started again afterwards.
                StopTimer(this)
                setproduct(this, offerTitle!!)
                var msgg : String = getString(R.string.product_inquiry_supportText) + " " +offerTitle+"?"
                Freshchat.sendMessage(this,FreshchatMessage().setTag("offers").setMessage(msgg))
                val fu = getFreshchatInstance(this).user
                // The restore id is read from the Freshchat user after the send, saved, and passed
                // to the presenter with the "offers" tag.
                setRestoreID(this, fu.restoreId)
                offerPresenter.addChatId(this, getRestoreId(this), "offers")
                StartTimer(this)
            }
        }else{
            if (getproduct(this) != offerTitle) {
                StopTimer(this)
                setproduct(this, offerTitle!!)
                var msgg : String = getString(R.string.product_inquiry_supportText) + " " +offerTitle+"?"
                Freshchat.sendMessage(this,FreshchatMessage().setTag("offers").setMessage(msgg))
                val fu = getFreshchatInstance(this).user
                setRestoreID(this, fu.restoreId)
                offerPresenter.addChatId(this, getRestoreId(this), "offers")
                StartTimer(this)
            }
        }
        // The conversation screen opens whether or not a message was sent.
        Freshchat.showConversations(applicationContext!!, convOptions)  }
    override fun onResume() {
        super.onResume()
        if (getIsLoginSuccess(this)) {
            // Picks up a restore id that was still empty when chat was opened, saves it and
            // reports it with the "offers" tag.
            if (getRestoreId(this) =="") {
                val fu = getFreshchatInstance(this).user
                setRestoreID(this, fu.restoreId)
                offerPresenter.addChatId(this, getRestoreId(this), "offers")
            }
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        if (getIsLoginSuccess(this)) {
            // Same restore id sync as onResume, run after the default back handling.
            if (getRestoreId(this) =="") {
                val fu = getFreshchatInstance(this).user
                setRestoreID(this, fu.restoreId)
                offerPresenter.addChatId(this, getRestoreId(this), "offers")
            }
        }
    }
}
