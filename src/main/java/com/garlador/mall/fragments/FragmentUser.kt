/*
 * Shows the signed-in user's account screen: a profile header or a login panel, and a four-column
 * grid of menu entries. Each menu tap goes to an activity, the Stripe payment method list, the
 * phone dialer or a Freshchat conversation. In onViewCreated the fragment builds the menu, wires
 * the listeners and creates the chat presenter. When the network is up, it also asks
 * SupportPresenter for contact numbers, which arrive in successSupport(WhatsAppSupport). The CHAT
 * entry identifies the user with Freshchat and asks SupportPresenterChat for topics;
 * successSupport(List) then opens conversations filtered by those topics, or ChatActivity when
 * there are none. onResume switches between the profile header and the login panel and records the
 * Freshchat restore id.
 */
package com.garlador.mall.fragments

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.ChatActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.other.AppSetting
import com.garlador.mall.activities.user.ProfileSetting
import com.garlador.mall.activities.user.address.AddressActivity
import com.garlador.mall.activities.user.appoinment.AppointmentActivity
import com.garlador.mall.activities.user.carinquiry.InquiryListActivity
import com.garlador.mall.activities.user.carpos.SaleCarListActivity
import com.garlador.mall.activities.user.changedpassword.ChangePassword
import com.garlador.mall.activities.user.notification.NotificationActivity
import com.garlador.mall.activities.user.orderhistory.OrderListActivity
import com.garlador.mall.activities.user.paymenthistory.PaymentHistoryActivity
import com.garlador.mall.activities.user.socialmedia.SocialMediaActivity
import com.garlador.mall.activities.user.vehicle.VehicleActivity
import com.garlador.mall.activities.user.wallet.WalletActivity
import com.garlador.mall.adapter.usermenu.UserMenuAdapter
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.notification.NotificationCount
import com.garlador.mall.model.support.TopicListResponse
import com.garlador.mall.model.usermenu.UserMenuList
import com.garlador.mall.presenter.NotificationCountPresenter
import com.garlador.mall.presenter.SupportPresenterChat
import com.garlador.mall.presenter.support.SupportPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.NotificationCountView
import com.garlador.mall.views.support.SupportChatView
import com.garlador.mall.views.support.SupportWhatsappView
import com.stripe.android.view.PaymentMethodsActivityStarter

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_user.*

import unnamed.WhatsAppSupport

class FragmentUser : Fragment(), View.OnClickListener ,NotificationCountView,SupportWhatsappView,
    UserMenuAdapter.ClickMenuItem, SupportChatView{
    /**
     * newInstance attaches an empty arguments Bundle, and onCreate reads nothing from it.
     */
    companion object {
        @JvmStatic
        fun newInstance() = FragmentUser().apply {
            arguments = Bundle().apply {

            }
        }
    }

    /**
     * Menu entries in grid order; clickMenuItemData matches each entry's keySpa (W, PM, PH and so
     * on) to choose what a tap does.
     */
    private var userMenuList: ArrayList<UserMenuList>? = null
    private var userMenuAdapter: UserMenuAdapter? = null

    /**
     * Created in InitView; its successCount and successTopic callbacks are empty in this fragment.
     */
    lateinit var presenter: NotificationCountPresenter

    /**
     * Kept as a field so SignoutDialog can tell when a dialog is already showing and not build a
     * second one.
     */
    var signOutDialog: Dialog? = null
    private var supportPresenter: SupportPresenter? = null
    private var supportPresenterchat: SupportPresenterChat? = null


    /**
     * Topic names from the latest successSupport(List) call, passed to Freshchat as conversation
     * filter tags.
     */
    private var tagsList: ArrayList<String>? = null

    /**
     * Only reset to false in onResume; nothing in this fragment sets it to true.
     */
    var refreshNotificationCount=false
    /**
     * Default numbers that successSupport(WhatsAppSupport) overwrites; contact_no is the number
     * the CALL entry dials.
     */
    private var firstContactNo: String? = "+85200000000"
    private var contact_no: String? = "+85200000000"


    lateinit var dbHelper: DBHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    /**
     * callUserMenu and InitView read synthetic views, so they must run here, after onCreateView
     * has inflated the layout. supportPresenterchat is always created, but supportPresenter only
     * when a connection exists, so offline the contact numbers keep their defaults.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity?)!!.setSupportActionBar(centerTitleToolbar)
        (activity as AppCompatActivity?)!!.supportActionBar?.setTitle(R.string.user)


        dbHelper=DBHelper(requireContext())

        // The shared toolbar's back slot is hidden and its menu slot becomes a labelled settings
        // button, which onClick routes to AppSetting.
        imgBack.visibility=View.GONE
        imgMenu.visibility=View.VISIBLE
        imgMenu.text=getString(R.string.setting)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_settings,0,0,0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()

        callUserMenu()
        InitView()


        supportPresenterchat = SupportPresenterChat(activity as AppCompatActivity, this)

        if (requireContext().isNetworkConnectionAvailable()) {

            supportPresenter = SupportPresenter(
                requireActivity(),
                this
            )
            supportPresenter!!.getSupportPresenter()
        }

    }


    /**
     * Builds 14 entries, so the 4-column grid shows rows of 4, 4, 4 and 2. registerInterface makes
     * the adapter report taps to clickMenuItemData.
     */
    private fun callUserMenu() {
        userMenuList= ArrayList()
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_wallet,getString(R.string.wallet),"W"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_payment_ethod,getString(R.string.payment_method),"PM"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_payment_history,getString(R.string.payment_history),"PH"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_order_history,getString(R.string.order_history),"OH"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_notification,getString(R.string.notification),"NT"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_address,getString(R.string.address),"ADDRESS"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_vehicle,getString(R.string.vehicle),"CAR"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_change_assword,getString(R.string.change_password),"CP"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_car_inquiry,getString(R.string.car_Inquiry),"CI"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_car_appoinment,getString(R.string.appointment),"AP"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_car_ads,getString(R.string.car_ads),"CAD"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_user_social,getString(R.string.social_media),"SOCIAL"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_customer_chat,getString(R.string.chat_live),"CHAT"))
        userMenuList!!.add(UserMenuList(R.mipmap.ic_customer_support,getString(R.string.call),"CALL"))


        rvUserMenuList.layoutManager = GridLayoutManager(requireActivity(),4)

        userMenuAdapter = UserMenuAdapter(
            requireActivity(),
            userMenuList!!)

        userMenuAdapter!!.registerInterface(this)
        rvUserMenuList.adapter = userMenuAdapter

    }

    /**
     * The login state is checked only here, so the profile row gets its click listener only if the
     * user was logged in when the view was created.
     */
    fun InitView() {

        presenter = NotificationCountPresenter(
            requireContext(), this
        )


        if (requireContext().getIsLoginSuccess()) {
            divProfileSetting.setOnClickListener(this)
        }
        imgMenu.setOnClickListener(this)
        btnGoLogin.setOnClickListener(this)

    }

    /**
     * Called from onResume for logged-in users. The subtitle joins the stored parts: country code
     * 852 and number 12345678 give "+852 12345678".
     */
    fun LoadUser() {

        lblUsernameMobileNumber.setTitle(requireContext().getUserName())
        lblUsernameMobileNumber.setSubTitle("+" + requireContext().getCountryCode() + " " + requireContext().getMobileNo())
        LoadImage(
            requireContext(),
            requireContext().getProfilePic(),
            imgProfile, true
        )


    }


    /**
     * Sets the name and phone on the Freshchat user and identifies them by mobile number, with the
     * stored restore id when there is one. When the stored product is not the general string, it
     * stops the timer, stores general, sends a "support"-tagged message, saves the restore id and
     * restarts the timer. Finally it opens conversations filtered by the "support" tag.
     */
    private fun SetFreshChat() {

        freshchatUser = requireContext().getFreshchatInstance().user

        freshchatUser.setFirstName(requireContext().getUserName().toString())
        freshchatUser.setPhone(
            requireContext().getCountryCode(),
            requireContext().getMobileNo()
        )

        // With no stored restore id, null is passed in place of an empty string.
        if (requireContext().getRestoreId() == "") {
            requireContext().getFreshchatInstance()
                .identifyUser(requireContext().getMobileNo(), null)
        } else {
            requireContext().getFreshchatInstance().identifyUser(
                requireContext().getMobileNo(),
                requireContext().getRestoreId()
            ).user
        }

        // setUser can throw MethodNotAllowedException; it is caught and printed so the
        // conversation still opens below.
        try {
            requireActivity().getFreshchatInstance().setUser(freshchatUser)

        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }



        // The filter tags come from the literal "support" split on commas.
        val tags = convertStringToList("support", ",")

        val options = ConversationOptions()
        options.filterByTags(tags, "support")


        // This branch runs when no product is stored. The else branch repeats the same steps for
        // any other product that is not general.
        if (requireContext().getproduct() == "" &&  requireContext().getproduct() != getString(R.string.general)) {

            requireContext().StopTimer()
            requireContext().setproduct(getString(R.string.general));
            val message = FreshchatMessage().setTag("support").setMessage(
                getString(R.string.general)
            )

            Freshchat.sendMessage(
                requireActivity(),
                message
            )

            // The restore id is read after the message is sent, saved locally, then reported to
            // SupportPresenterChat under the "support" tag.
            val user = requireActivity().getFreshchatInstance().user

            val id: String = user.restoreId

            requireActivity().setRestoreID(id)

            supportPresenterchat?.addChatId(requireContext().getRestoreId(), "support")


            requireContext().StartTimer()

        } else {
            // When the product already equals general, nothing is sent and only the conversations
            // are shown.
            if (requireContext().getproduct() != getString(R.string.general)) {
                requireContext().StopTimer();
                requireContext().setproduct(getString(R.string.general));
                val message = FreshchatMessage().setTag("support").setMessage(
                    getString(R.string.general)
                )
                Freshchat.sendMessage(
                    requireActivity(),
                    message
                )

                val user = requireActivity().getFreshchatInstance().user

                val id: String = user.restoreId

                requireActivity().setRestoreID(id)

                supportPresenterchat?.addChatId(requireContext().getRestoreId(), "support")

                requireContext().StartTimer()

            }
        }


        Freshchat.showConversations(requireActivity(), options)

    }

    /**
     * onTwiceClick receives the view before ProfileSetting opens. btnGoLogin clears the stored
     * data first, then starts sign-in for a result with BACk_CODE_SUC_NEW_SIGN.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.divProfileSetting -> {


                onTwiceClick(view)

                requireActivity().NewIntentWithAnimation(ProfileSetting::class.java)


            }

            R.id.imgMenu -> {

                requireActivity().NewIntentWithAnimation(AppSetting::class.java)
            }

            R.id.btnGoLogin -> {

                requireContext().ClearData()
                requireActivity().startActivityforResult(SignNewActivity::class.java,BACk_CODE_SUC_NEW_SIGN,true)

            }
        }

    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException yields false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = requireContext().getPackageManager()
        var app_installed = false
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }
        return app_installed
    }

    fun openWhatsApp(number: String, title: String) {
        val uri = Uri.parse("whatsapp://send?phone=$number &text=  $title")
        val sendIntent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(sendIntent)
    }


    /**
     * showProgress/hideProgress and the Support variants below all drive the same shared progress
     * dialog.
     */
    override fun showProgress() {
        requireContext().ShowProgressDialog()
    }

    override fun hideProgress() {
        requireContext().HideProgressDialog()
    }

    /**
     * The throwable is cast to ANError. Error code 204 (No Content) opens ChatActivity and
     * finishes the current activity, after onError has reported the error.
     */
    override fun error(e: Throwable) {
        requireContext().onError(e as ANError)

        if ((e as ANError?)!!.errorCode == 204){
            requireActivity().NewIntentWithAnimation(ChatActivity::class.java,true)
        }


    }


    /**
     * Returns early while a dialog is already showing. The dialog cannot be cancelled by a touch
     * outside or by back, so only Yes or No closes it.
     */
    fun SignoutDialog() {


        if (signOutDialog != null) if (signOutDialog!!.isShowing) return


        signOutDialog=Dialog(requireContext())
        signOutDialog?.setContentView(R.layout.dialog_dynamic)
        signOutDialog?.setCanceledOnTouchOutside(false)
        signOutDialog?.setCancelable(false)
        signOutDialog!!.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        signOutDialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent);


        // Reuses the generic dialog_dynamic layout; the dynamic and filter sections start hidden
        // there, so they are made visible here.
        var divDynamic=signOutDialog?.findViewById(R.id.divDynamic) as LinearLayout

        var divDialogStockFilter=signOutDialog?.findViewById(R.id.divDialogStockFilter) as LinearLayout
        var lblDialogTitle=signOutDialog?.findViewById(R.id.lblDialogTitle) as TextView
        var lblDialogTitleStockNumber=signOutDialog?.findViewById(R.id.lblDialogTitleStockNumber) as TextView
        var lblMessage=signOutDialog?.findViewById(R.id.lblMessage) as TextView
        var btnYes=signOutDialog?.findViewById(R.id.btnYes) as Button
        var btnNo=signOutDialog?.findViewById(R.id.btnNo) as Button

        btnNo.visibility= View.VISIBLE

        divDynamic.visibility= View.VISIBLE
        divDialogStockFilter.visibility= View.VISIBLE
        lblDialogTitle.text=requireContext().getString(R.string.sign_out)
        // The second title line shows the stored user name under the sign-out title.
        lblDialogTitleStockNumber.text=requireContext().getUserName()
        lblMessage.text=requireContext().getString(R.string.sign_out_msg)
        btnYes.text=requireContext().getString(R.string.yes)
        btnNo.text=requireContext().getString(R.string.no)

        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                signOutDialog!!.dismiss()
            }
        })



        // Yes clears the stored data, the restore id and the product, and resets the Freshchat
        // user. It then calls onResume so the screen switches to the login panel before the dialog
        // closes.
        btnYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                requireContext().ClearData()

                requireActivity().setRestoreID("")

                requireActivity().setproduct("")

                Freshchat.resetUser(context)
                onResume()
                signOutDialog!!.dismiss()
            }
        })

        signOutDialog!!.show()

    }

    override fun showProgressSupport() {
        requireContext().ShowProgressDialog()
    }

    override fun hideProgressSupport() {
        requireContext().HideProgressDialog()
    }

    /**
     * Collects each response's topic in order. An empty list opens ChatActivity instead of
     * Freshchat; otherwise conversations are filtered by the collected topics.
     */
    override fun successSupport(data: List<TopicListResponse>) {

        tagsList = arrayListOf<String>()

        var index=0
        data.forEach {
            tagsList?.add(data[index].topic)
            index++
        }


        if (tagsList!!.size==0){
            requireActivity().NewIntentWithAnimation(ChatActivity::class.java,true)
        }else{
        val options = ConversationOptions()
        // A single space is passed as the filter title.
        options.filterByTags(tagsList, " ")


        Freshchat.showConversations(requireActivity(), options)
        }
    }

    /**
     * Only hides the progress dialog; no message is shown and nothing is retried.
     */
    override fun erroSupport(e: Throwable) {
        requireContext().HideProgressDialog()
    }

    /**
     * cs_whatsappno_1 goes to firstContactNo, and contact_no replaces the default that CALL dials.
     */
    override fun successSupport(data: WhatsAppSupport) {
        firstContactNo=data.cs_whatsappno_1
        contact_no=data.contact_no
    }

    /**
     * Keys are compared with TextUtils.equals in order, and a key that matches no branch does
     * nothing.
     */
    override fun clickMenuItemData(list: UserMenuList) {

        when
        {
            TextUtils.equals(list!!.keySpa,"W")->{

                requireActivity().NewIntentWithAnimation(WalletActivity::class.java)

            }

            // The Stripe list is started from this fragment, so its result returns to
            // onActivityResult here. It preselects the stored payment method id and allows
            // deletion.
            TextUtils.equals(list.keySpa,"PM")->{

                PaymentMethodsActivityStarter(this).startPaymentMethodList(
                    PaymentMethodsActivityStarter.Args.Builder()
                        .setInitialPaymentMethodId(requireActivity().getSelectedPaymentMethodId())
                        .setCanDeletePaymentMethods(true)
                        .build(),"FragmentUser"
                )

            }

            TextUtils.equals(list.keySpa,"PH")->{
                requireActivity().NewIntentWithAnimation(PaymentHistoryActivity::class.java)
            }

            TextUtils.equals(list.keySpa,"OH")->{
                requireActivity().NewIntentWithAnimation(OrderListActivity::class.java)
            }

            TextUtils.equals(list.keySpa,"NT")->{
                requireActivity().NewIntentWithAnimation(NotificationActivity::class.java)

            }

            TextUtils.equals(list.keySpa,"ADDRESS")->{

                // The IS_USER_SCREEN flag set to true is passed to AddressActivity as intent data.
                val addressRegister = HashMap<String, Any>()
                addressRegister.put("IS_USER_SCREEN", true)
                requireActivity().NewIntentWithData(AddressActivity::class.java, addressRegister)
            }

            TextUtils.equals(list.keySpa,"CAR")->{

                // IS_APPOINTMENT false is passed to VehicleActivity as intent data.
                val carRegister = HashMap<String, Any>()
                carRegister.put("IS_APPOINTMENT", false)
                requireActivity().NewIntentWithData(VehicleActivity::class.java, carRegister)
            }
            TextUtils.equals(list.keySpa,"CP")->{
                requireActivity().NewIntentWithAnimation(ChangePassword::class.java)
            }
            TextUtils.equals(list.keySpa,"CI")->{
                requireActivity().NewIntentWithAnimation(InquiryListActivity::class.java)

            }
            TextUtils.equals(list.keySpa,"AP")->{
                requireActivity().NewIntentWithAnimation(AppointmentActivity::class.java)

            }
            TextUtils.equals(list.keySpa,"CAD")->{
                requireActivity().NewIntentWithAnimation(SaleCarListActivity::class.java)

            }

            TextUtils.equals(list.keySpa,"SOCIAL")->{
                requireActivity().NewIntentWithAnimation(SocialMediaActivity::class.java)

            }
            // For logged-out users the tap does nothing. Otherwise the user is identified by
            // mobile number and stored restore id, then topics are requested; the answer arrives
            // in successSupport(List) or in error.
            TextUtils.equals(list.keySpa,"CHAT")->{
                if (requireContext().getIsLoginSuccess()){
                freshchatUser = requireActivity().getFreshchatInstance().user

                freshchatUser = requireActivity().getFreshchatInstance()
                    .identifyUser(
                        requireContext().getMobileNo(),
                        requireContext().getRestoreId()
                    ).user
                try {
                    requireActivity().getFreshchatInstance().setUser(freshchatUser)
                } catch (e: MethodNotAllowedException) {
                    e.printStackTrace()
                }

                 supportPresenterchat?.getSupportPresenter()
                }
            }

            TextUtils.equals(list.keySpa,"CALL")->{


                // Dials whatever contact_no holds: the default, or the number from
                // successSupport(WhatsAppSupport) if that response arrived.
                val uri = Uri.parse("tel:" + contact_no)


                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // A SecurityException is shown as a toast.
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    uri
                )
                try {
                    startActivity(intent)
                } catch (e: SecurityException) {
                    requireContext().ToastMessage(e.message!!)

                }

            }





        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are read only for Stripe's payment method list with non-null data. If data or
        // the payment method is null, the stored id and card stay as they were.
        if (requestCode == PaymentMethodsActivityStarter.REQUEST_CODE && data != null) {

            val paymentResult = PaymentMethodsActivityStarter.Result.fromIntent(data)
            val paymentMethod = paymentResult?.paymentMethod
            if (paymentMethod != null) {

                // Stores the chosen id, and stores the card details serialized to JSON with Gson
                // for later use.
                requireActivity().setSelectedPaymentMethodId(paymentMethod.id!!)

                requireActivity().setSelectedCard(Gson().toJson(paymentMethod.card).toString())
            }
        }
    }

    /**
     * Also called directly after sign-out. When logged in with no stored restore id, it copies
     * Freshchat's current restore id and reports it to SupportPresenterChat before showing the
     * profile. Logged-out users see the login panel.
     */
    override fun onResume() {
        super.onResume()
        if (requireContext().getIsLoginSuccess()) {

            if (requireActivity().getRestoreId()=="")
            {
                requireActivity().setRestoreID(requireActivity().getFreshchatInstance().user.restoreId)

                supportPresenterchat?.addChatId(requireActivity().getRestoreId(),"support")
            }

            divLogin.visibility = View.GONE
            LoadUser()
        } else
            divLogin.visibility = View.VISIBLE

        if (refreshNotificationCount)
        {
            refreshNotificationCount=false
        }
    }

    /**
     * Both NotificationCountView callbacks are empty, so results from NotificationCountPresenter
     * change nothing on screen.
     */
    override fun successCount(data: NotificationCount) {

    }

    override fun successTopic(data: String) {

    }

}
