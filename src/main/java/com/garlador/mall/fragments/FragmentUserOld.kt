/*
 * Drives the user account tab. It shows either the signed-in user's name, phone and picture or a
 * login panel, and sends each menu row tap to another activity. Two presenters call back through
 * the NotificationCountView and SupportWhatsappView interfaces: one fills the unread-notification
 * badge, the other replaces the support number used by the call and WhatsApp rows. onViewCreated
 * runs InitView before onResume can read the presenter that InitView assigns. The
 * refreshNotificationCount flag ties a tap on the notification row to one badge reload on the next
 * resume.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.androidnetworking.error.ANError
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garlador.mall.R
import com.garlador.mall.activities.AppSettingsOld
import com.garlador.mall.activities.StripeCardListActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.user.ProfileSetting
import com.garlador.mall.activities.user.address.AddressActivity
import com.garlador.mall.activities.user.appoinment.AppointmentActivity
import com.garlador.mall.activities.user.carinquiry.InquiryListActivity
import com.garlador.mall.activities.user.carpos.SaleCarListActivity
import com.garlador.mall.activities.user.changedpassword.ChangePassword
import com.garlador.mall.activities.user.notification.NotificationActivity
import com.garlador.mall.activities.user.orderhistory.OrderListActivity
import com.garlador.mall.activities.user.paymenthistory.PaymentHistoryActivity
import com.garlador.mall.activities.user.vehicle.VehicleActivity
import com.garlador.mall.activities.user.wallet.WalletActivity
import com.garlador.mall.controller.CircleImageView
import com.garlador.mall.controller.MultiTitleTextView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.notification.NotificationCount
import com.garlador.mall.presenter.NotificationCountPresenter
import com.garlador.mall.presenter.support.SupportPresenter
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.ClearData
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getProfilePic
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.views.NotificationCountView
import com.garlador.mall.views.support.SupportWhatsappView
import unnamed.WhatsAppSupport

/**
 * Acts as the click listener for every row wired in InitView, and as the view for both presenters,
 * so their results land in successCount, successSupport and the error callbacks below.
 */
class FragmentUserOld : Fragment(), View.OnClickListener,
    NotificationCountView , SupportWhatsappView {
    /**
     * Holds the last sign-out dialog built, so SignoutDialog can see whether one is already on
     * screen before building another.
     */
    var signOutDialog: Dialog? = null
    lateinit var dbHelper: DBHelper
    /**
     * Assigned in InitView and reused by onResume for later badge refreshes, so it must not be
     * read before onViewCreated has run.
     */
    lateinit var presenter: NotificationCountPresenter
    /**
     * Set to true when the notification row is tapped, and cleared by the next onResume, which
     * reloads the count once on return.
     */
    var refreshNotificationCount = false
    /**
     * Number used by the call and WhatsApp rows until successSupport overwrites it. If the support
     * request is skipped or fails, this initial value stays in use.
     */
    private var firstContactNo: String = "+85200000000"

    private var supportPresenter: SupportPresenter? = null

    /**
     * The arguments block is empty, matching newInstance, which passes an empty Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_old, container, false)
    }

    /**
     * Sets up the toolbar and the menu rows, then starts the support-number request. InitView
     * depends on requireView, so it can only run here, after onCreateView has returned the layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // add toolbar and its title
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(R.string.user)
        dbHelper = DBHelper(requireContext())

        // hide back arrow
        requireView().findViewById<TextViewDrawableSize>(R.id.imgBack).visibility =
            View.GONE

        // show setting icon menu
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility =
            View.VISIBLE
        // imgMenu is turned into a settings button: its text, its left icon, and then the custom
        // drawable size and padding set up through TextViewDrawableSize.
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu)
            .setText(requireContext().getString(R.string.setting))
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu)
            .setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.ic_settings,
                0,
                0,
                0
            )
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu)
            .initCompoundDrawableSize()
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu)
            .initCompoundDrawablePadding()
        InitView()

        // With no connection the request is skipped, and firstContactNo keeps its initial value
        // for the call and WhatsApp rows.
        if (isNetworkConnectionAvailable(requireContext())) {
            supportPresenter = SupportPresenter(requireActivity() as Activity, this)
            supportPresenter?.getSupportPresenter()
        }
    }

    /**
     * Runs on each return to the tab, so the login panel and user details follow the stored login
     * state. SignoutDialog also calls it directly after clearing data.
     */
    override fun onResume() {
        super.onResume()

        // show login user data or show login button
        if (requireContext().getIsLoginSuccess()) {
            requireView().findViewById<LinearLayout>(R.id.divLogin).visibility =
                View.GONE
            // Reloaded on every resume, so changes made on the profile screen appear when the user
            // comes back.
            LoadUser()
        } else {
            requireView().findViewById<LinearLayout>(R.id.divLogin).visibility =
                View.VISIBLE
        }
        // The flag is cleared before the request is sent, so a single visit to
        // NotificationActivity triggers only one refresh.
        if (refreshNotificationCount) {
            refreshNotificationCount = false
            presenter.getNotificationCount()
        }
    }

    /**
     * Creates the notification presenter and attaches this fragment as the listener for all
     * tappable rows. The first count is requested only when logged in; logged-out users get no
     * badge request.
     */
    fun InitView() {
        presenter = NotificationCountPresenter(requireContext(), this)
        if (requireContext().getIsLoginSuccess()) {
            presenter.getNotificationCount()
        }
        requireView().findViewById<LinearLayout>(R.id.divProfileSetting)
            .setOnClickListener(this)
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyWallet)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyOrder).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyeCard).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyAppointment)
            .setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.divMyPayment)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyVehicle)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyInquiry)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyPost).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divMyAddress)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divNotification)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divChangePassword)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divLogout)
            .setOnClickListener(this)
        requireView().findViewById<TextViewDrawableSize>(R.id.btnGoLogin)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCustomerService).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCall).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llWhatsApp).setOnClickListener(this)
    }

    /**
     * Fills the header from stored user values. For example, country code 1 and mobile 5551234
     * give the subtitle "+1 5551234". The profile picture path goes to LoadImage together with the
     * circular image view.
     */
    fun LoadUser() {
        requireView().findViewById<MultiTitleTextView>(R.id.lblUsernameMobileNumber)
            .setTitle(requireContext().getUserName())
        requireView().findViewById<MultiTitleTextView>(R.id.lblUsernameMobileNumber)
            .setSubTitle("+" + requireContext().getCountryCode() + " " + requireContext().getMobileNo())
        val imagePath = requireContext().getProfilePic()
        LoadImage(
            requireContext(),
            imagePath,
            requireView().findViewById<CircleImageView>(R.id.imgProfile),
            true
        )
    }

    /**
     * Chooses the action by view id. Most navigation branches call onTwiceClick on the tapped view
     * before opening their activity. The imgMenu, divMyWallet, login, call, WhatsApp and
     * customer-service branches do not.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.divProfileSetting -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    ProfileSetting::class.java, false, false
                )
            }
            R.id.imgMenu -> {

                NewIntentWithAnimation(
                    requireContext() as Activity,
                    AppSettingsOld::class.java, false, false
                )
            }

            R.id.divMyWallet -> {

                NewIntentWithAnimation(
                    requireContext() as Activity,
                    WalletActivity::class.java, false, false
                )
            }

            R.id.divMyPayment -> {
                view.onTwiceClick()

                NewIntentWithAnimation(
                    requireContext() as Activity,
                    PaymentHistoryActivity::class.java, false, false
                )
            }
            R.id.divMyOrder -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    OrderListActivity::class.java, false, false
                )
            }
            R.id.divMyAppointment -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    AppointmentActivity::class.java, false, false
                )
            }
            R.id.divMyeCard -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    StripeCardListActivity::class.java, false, false
                )
            }

            // The extras map carries IS_APPOINTMENT = false into VehicleActivity through
            // NewIntentWithData.
            R.id.divMyVehicle -> {
                view.onTwiceClick()
                val data = HashMap<String, Any?>()
                data["IS_APPOINTMENT"] = false

                NewIntentWithData(
                    requireContext() as Activity,
                    VehicleActivity::class.java, data, false, false
                )
            }
            R.id.divMyInquiry -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    InquiryListActivity::class.java, false, false
                )
            }
            R.id.divMyPost -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    SaleCarListActivity::class.java, false, false
                )
            }
            // Passes IS_USER_SCREEN = true to AddressActivity through the same extras map
            // mechanism.
            R.id.divMyAddress -> {
                view.onTwiceClick()
                val data = HashMap<String, Any?>()

                data["IS_USER_SCREEN"] = true

                NewIntentWithData(
                    requireContext() as Activity,
                    AddressActivity::class.java, data, false, false
                )
            }

            // The flag is raised before leaving, so onResume reloads the badge after the
            // notification screen closes.
            R.id.divNotification -> {
                view.onTwiceClick()
                refreshNotificationCount = true
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    NotificationActivity::class.java, false, false
                )
            }
            R.id.divChangePassword -> {
                view.onTwiceClick()
                NewIntentWithAnimation(
                    requireContext() as Activity,
                    ChangePassword::class.java, false, false
                )
            }
            R.id.divLogout -> {
                view.onTwiceClick()
                SignoutDialog()
            }
            // Stored data is cleared before SignNewActivity starts for a result tagged with
            // BACk_CODE_SUC_NEW_SIGN.
            R.id.btnGoLogin -> {
                requireContext().ClearData()
                startActivityforResult(
                    requireContext() as Activity, SignNewActivity::class.java,
                    BACk_CODE_SUC_NEW_SIGN, true
                )

            }

            // Sends the support request again when online. On success, firstContactNo is replaced
            // with the fetched number.
            R.id.llCustomerService -> {
                if (isNetworkConnectionAvailable(requireContext())) {
                    supportPresenter = SupportPresenter(requireActivity() as Activity, this)
                    supportPresenter?.getSupportPresenter()
                }
            }

            R.id.llWhatsApp -> {
                var isInstalledWhatsApp = appInstalledOrNot("com.whatsapp.w4b")
                var isInstalledWhatsAppBusiness: Boolean
                isInstalledWhatsAppBusiness = appInstalledOrNot("com.whatsapp")

                if (isInstalledWhatsApp == false && isInstalledWhatsAppBusiness == false) {
                    requireContext().ToastMessage("Application is not currently installed.")
                    return
                } else {
                    openWhatsApp(firstContactNo, "")
                }
            }

            // ACTION_DIAL only opens the dialer with the number filled in, and the user places the
            // call. A SecurityException from startActivity is shown as a toast with its message.
            R.id.llCall -> {
                val u = Uri.parse("tel:" + firstContactNo)
                val i = Intent(Intent.ACTION_DIAL, u)
                try {
                    startActivity(i)
                } catch (s: SecurityException) {
                    requireContext().ToastMessage(s.message!!)
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * result is true only when the lookup succeeds.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = requireContext().getPackageManager()
        var appInstalled: Boolean = false
        appInstalled = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return appInstalled
    }

    fun openWhatsApp(number: String, title: String) {
        val sendIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("whatsapp://send?phone=$number &text=  $title")
        )
        startActivity(sendIntent)
    }


    /**
     * showProgress and hideProgress are the NotificationCountPresenter callbacks. They show and
     * hide the shared progress dialog through the utility functions.
     */
    override fun showProgress() {
        ShowProgressDialog(requireContext())
    }

    override fun hideProgress() {
        HideProgressDialog(requireContext())
    }

    /**
     * A count above zero is written into the badge and the badge is shown; zero or less hides it.
     * For example, a count of 3 shows "3", and 0 hides the badge.
     */
    override fun successCount(data: NotificationCount) {
        if (data.notification_count > 0) {
            requireView().findViewById<TextView>(R.id.tvNotificationCount).text =
                data.notification_count.toString()
            requireView().findViewById<TextView>(R.id.tvNotificationCount).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNotificationCount).visibility =
                View.GONE
        }
    }

    /**
     * The throwable is cast to ANError before onError receives it.
     */
    override fun error(e: Throwable) {
        requireContext().onError(e as ANError)
    }

    /**
     * Builds a sign-out confirmation from the generic dialog_dynamic layout. It returns early
     * while a previous dialog is still showing, so taps cannot stack dialogs.
     */
    fun SignoutDialog() {
        if (signOutDialog != null && signOutDialog!!.isShowing) {
            return
        }

        signOutDialog = Dialog(requireContext())
        signOutDialog!!.setContentView(R.layout.dialog_dynamic)
        // Touching outside and the back button are both turned off, so only the Yes and No buttons
        // close the dialog.
        signOutDialog!!.setCanceledOnTouchOutside(false)
        signOutDialog!!.setCancelable(false)
        signOutDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background lets the layout's own shape show, and the MATCH_PARENT
        // width stretches it across the screen.
        signOutDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val divDynamic = signOutDialog!!.findViewById<LinearLayout>(R.id.divDynamic)
        val btnNodivDynamicBtn =
            signOutDialog!!.findViewById<LinearLayout>(R.id.btnNodivDynamicBtn)
        val lblTitle = signOutDialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        val lblSubTitle = signOutDialog!!.findViewById<TextView>(R.id.lblDialogSubTitle)
        val lblMessage = signOutDialog!!.findViewById<TextView>(R.id.lblMessage)
        val btnOK = signOutDialog!!.findViewById<Button>(R.id.btnOK)
        val btnNo = signOutDialog!!.findViewById<Button>(R.id.btnNo)

        // The shared layout's No button, its container and the dynamic section are made visible
        // here, giving the dialog two choices.
        btnNo.visibility = View.VISIBLE
        divDynamic.visibility = View.VISIBLE
        btnNodivDynamicBtn.visibility = View.VISIBLE
        lblTitle.text = requireContext().getString(R.string.sign_out)
        lblSubTitle.text = requireContext().getUserName()
        lblMessage.text = requireContext().getString(R.string.sign_out_msg)
        btnOK.text = requireContext().getString(R.string.yes)
        btnNo.text = requireContext().getString(R.string.no)

        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                signOutDialog!!.dismiss()
            }
        })
        // Yes clears stored data and hides the badge, then calls onResume to redraw the login
        // panel from the updated state before the dialog is dismissed.
        btnOK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireContext().ClearData()
                requireView().findViewById<TextView>(R.id.tvNotificationCount).visibility =
                    View.GONE
                onResume()
                signOutDialog!!.dismiss()
            }
        })
        signOutDialog!!.show()
    }

    /**
     * newInstance returns a fragment with an empty arguments Bundle; onCreate reads nothing from
     * it.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            FragmentUserOld().apply {
                arguments = Bundle().apply {

                }
            }
    }

    /**
     * Progress callbacks for the support request use the same dialog helpers as the notification
     * count.
     */
    override fun showProgressSupport() {
        ShowProgressDialog(requireContext())
    }

    override fun hideProgressSupport() {
        HideProgressDialog(requireContext())
    }

    /**
     * A failed support request only hides the progress dialog, so firstContactNo keeps whatever
     * value it last held.
     */
    override fun erroSupport(e: Throwable) {
        HideProgressDialog(requireContext())
    }

    /**
     * Replaces the number used by the call and WhatsApp rows with cs_whatsappno_1 from the
     * response.
     */
    override fun successSupport(data: WhatsAppSupport) {
        firstContactNo = data.cs_whatsappno_1
    }

    private fun callFunctionCustomerService() {
        val view = layoutInflater.inflate(R.layout.dialog_user_customer_service, null)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        val parent = view.getParent() as View
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvWhatsApp = view.findViewById<TextView>(R.id.tvWhatsApp)
        val tvCall = view.findViewById<TextView>(R.id.tvCall)
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        tvWhatsApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                var isInstalledWhatsApp = appInstalledOrNot("com.whatsapp.w4b")
                var isInstalledWhatsAppBusiness: Boolean
                isInstalledWhatsAppBusiness = appInstalledOrNot("com.whatsapp")
                if (isInstalledWhatsApp == false && isInstalledWhatsAppBusiness == false) {
                    requireContext().ToastMessage("Application is not currently installed.")
                    return
                } else {
                    openWhatsApp(firstContactNo, "")
                }
            }
        })
        tvCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                val u = Uri.parse("tel:" + firstContactNo)
                val i = Intent(Intent.ACTION_DIAL, u)
                try {
                    startActivity(i)
                } catch (s: SecurityException) {
                    requireContext().ToastMessage(s.message!!)
                }
            }
        })

        dialog.show()
    }
}
