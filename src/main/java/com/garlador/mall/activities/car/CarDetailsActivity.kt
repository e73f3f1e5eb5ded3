/*
 * Shows one used-car ad. The launching intent supplies the ad id and preview flags, a preview
 * image is shown, and CarDetailsPresenter is asked for the details either at once or after the
 * shared-element enter transition ends. The presenter answers through the CarDetailsView
 * callbacks: car details fill the layout and choose which contact bar is visible from isPreview
 * and through_nti, and company details can extend the contact data. A single onClick dispatches
 * buttons to the inquiry dialog, the Freshchat conversation, the dialer, a WhatsApp number sheet,
 * the terms screens or the preview submit. adId, carDetailsResponse, callNumber and
 * customerSupport are written by the load callbacks and read by those click handlers, so the
 * handlers depend on the details having arrived first.
 */
package com.garlador.mall.activities.car

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.transition.Transition
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.androidnetworking.error.ANError
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.DisclaimerActivity
import com.garlador.mall.activities.FullScreenImageActivity
import com.garlador.mall.activities.InquiryActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.user.carpos.SaleCarListActivity
import com.garlador.mall.activities.user.setting.SecondhandTerms
import com.garlador.mall.activities.user.setting.TermsOfServiceActivity
import com.garlador.mall.adapter.CustomerSupportWhatsAppAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.auto_scroll_view_pager.AutoScrollViewPager
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.CompanyDetailsResponse
import com.garlador.mall.model.car_sale.CarDetailsImageData
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.presenter.car.CarDetailsPresenter
import com.garlador.mall.presenter.user.carpos.sale.CarPreviewSubmitPresenter
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.CurrencyFormat
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImageNoPlaceHolder
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.StartTimer
import com.garlador.mall.utils.StopTimer
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.convertStringToList
import com.garlador.mall.utils.freshchatUser
import com.garlador.mall.utils.getFreshchatInstance
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.startActivityWithDataStaticKey
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getRestoreId
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.getproduct
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.car.CarDetailsView
import com.garlador.mall.views.user.carpos.sale.PreviewCarPostSubmitView
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Implements the presenters' view interfaces, so both presenters call back into this activity, and
 * it also receives taps from the WhatsApp support adapter and from its own buttons.
 */
class CarDetailsActivity : AppCompatActivity(), View.OnClickListener, CarDetailsView,
    CustomerSupportWhatsAppAdapter.ClickSupportNumber, PreviewCarPostSubmitView {

    /**
     * Created in FirstLoad only when the network check in onCreate passes, so it stays null when
     * offline. That is why onResume and onBackPressed call it with ?.
     */
    private var presenter: CarDetailsPresenter? = null
    lateinit var context: Context
    lateinit var activity: Activity
    /**
     * Assigned only in initAppBar, from the PREVIEW_ID entry of INTENT_DATA. Every details
     * request, the inquiry post and the preview submit read it, so the activity must be started
     * with that extra.
     */
    lateinit var adId: String
    /**
     * Copied from through_nti in loadData. It selects the contact bar and decides whether company
     * details replace callNumber and add numbers to customerSupport.
     */
    private var checkNtiPro = false
    /**
     * Set in successCarSaleDetails. It is read later by SetFreshChat, by the WhatsApp text in
     * clickSupportNumberPass and by the image pager's full-screen click.
     */
    lateinit var carDetailsResponse: CarDetailsResponse
    /**
     * Holds the inquiry dialog so that submitInquiryDialog can refuse to open a second one while
     * it is showing.
     */
    private var dialog: Dialog? = null
    /**
     * Put in front of several detail values. For example, year 2018 is displayed as ":    2018".
     */
    var PrefixDoc: String = ":    "
    /**
     * A new bottom sheet is created on every open. clickSupportNumberPass dismisses the latest
     * one.
     */
    lateinit var supportDialog: Dialog
    /**
     * Numbers listed in the WhatsApp sheet. loadData recreates the list and fills it from the ad,
     * and successCompanyDetailsResponse appends company contacts for through_nti ads.
     */
    lateinit var customerSupport: ArrayList<String>
    var isPreview = false
    /**
     * Image URL for the shared-element preview. When it is empty, loadImageStatic fetches the
     * details without waiting for a transition.
     */
    private var viewPagerPreviews = ""

    /**
     * Number handed to the dialer. It stays empty until loadData or successCompanyDetailsResponse
     * sets it.
     */
    private var callNumber = ""
    /**
     * Request code that onRequestPermissionsResult checks before redialing.
     */
    private val CALL_REQUEST = 100

    /**
     * Created only when a preview submit passes both checkbox checks.
     */
    private var carPreviewSubmitPresenter: CarPreviewSubmitPresenter? = null


    /**
     * initAppBar must run before FirstLoad because it sets adId and viewPagerPreviews, which the
     * details fetch uses. When offline, the presenter is never created, so no request is made and
     * only the empty-state message shows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_details_new)
        context = this
        activity = this
        initAppBar()
        // Connectivity is checked once, at creation. A connection that comes back later does not
        // trigger a load.
        if (isNetworkConnectionAvailable(context as Activity)) {
            val divNoProduct = findViewById<RelativeLayout>(R.id.divNoProduct)
            divNoProduct.visibility = View.GONE
            FirstLoad()
        } else {
            val llMain = findViewById<LinearLayout>(R.id.llMain)
            llMain.visibility = View.GONE

            val divNoProduct = findViewById<RelativeLayout>(R.id.divNoProduct)
            divNoProduct.visibility = View.VISIBLE

            val tvEmptyMessage = findViewById<TextView>(R.id.tvEmptyMessage)
            tvEmptyMessage.text = context.getString(R.string.no_data_found)
        }
    }

    private fun initAppBar() {
        // Without the INTENT_DATA extra this whole block is skipped, so the toolbar, the back
        // button and adId are all left unset.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val intentData = intent.getSerializableExtra(INTENT_DATA)
            // Unchecked cast: the extra must be a HashMap with String keys, otherwise a
            // ClassCastException is thrown here.
            val hashMap = intentData as HashMap<String, Any>
            adId = hashMap["PREVIEW_ID"].toString()
            if (hashMap.containsKey("IS_PREVIEW")) {
                // The IS_PREVIEW value must be a Boolean. When the key is missing, the screen
                // stays in normal, non-preview mode.
                isPreview = hashMap["IS_PREVIEW"] as Boolean
            }
            if (hashMap.containsKey("CAR_IMAGE_PREVIEWS")) {
                viewPagerPreviews = hashMap["CAR_IMAGE_PREVIEWS"] as String
            }
            Log.e("carDetailsImageData", viewPagerPreviews)
            val imgBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
            imgBack.setOnClickListener {
                onBackPressed()
            }
            val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
            imgMenu.visibility = View.GONE

            val toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
            setSupportActionBar(toolbar)
            // The title reflects the mode. Preview mode is for an owner reviewing their own ad
            // before submitting it.
            if (isPreview) {
                supportActionBar!!.title = getString(R.string.ads_preview)
            } else {
                supportActionBar!!.title = getString(R.string.car_details)
            }
        }
    }

    /**
     * Registers this activity as the click listener for every contact and terms button, then
     * creates the presenter. The presenter has to exist before loadImageStatic, because every path
     * there calls presenter!!.
     */
    private fun FirstLoad() {
        val btnInquiry = findViewById<LinearLayout>(R.id.btnInquiry)
        btnInquiry.setOnClickListener(this)

        val btnChatWithUs = findViewById<LinearLayout>(R.id.llChat)
        btnChatWithUs.setOnClickListener(this)

        val llCallNtiProduct = findViewById<LinearLayout>(R.id.llCallNtiProduct)
        llCallNtiProduct.setOnClickListener(this)

        val llWhatsAppNtiProduct = findViewById<LinearLayout>(R.id.llWhatsAppNtiProduct)
        llWhatsAppNtiProduct.setOnClickListener(this)

        val llCallPreviewAds = findViewById<LinearLayout>(R.id.llCallPreviewAds)
        llCallPreviewAds.setOnClickListener(this)

        val llCallNoNtiProduct = findViewById<LinearLayout>(R.id.llCallNoNtiProduct)
        llCallNoNtiProduct.setOnClickListener(this)

        val llWhatsApp = findViewById<LinearLayout>(R.id.llWhatsApp)
        llWhatsApp.setOnClickListener(this)

        val llDisclaimer = findViewById<LinearLayout>(R.id.llDisclaimer)
        llDisclaimer.setOnClickListener(this)

        val llTS = findViewById<LinearLayout>(R.id.llTS)
        llTS.setOnClickListener(this)

        val llNtiSecondHandTeam = findViewById<LinearLayout>(R.id.llNtiSecondHandTeam)
        llNtiSecondHandTeam.setOnClickListener(this)

        presenter = CarDetailsPresenter(this, this)

        // Decides whether the details request goes out now or after the enter transition.
        loadImageStatic(viewPagerPreviews)
    }

    /**
     * Called from successCarSaleDetails with the fetched ad. It fills the image pager and every
     * text field, selects the description tab, wires the two tab toggles and then chooses the
     * contact bar and contact numbers from isPreview and through_nti. llMain becomes visible only
     * at the end.
     */
    fun loadData(carListData: CarDetailsResponse) {

        loadImage(carListData.images)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = carListData.ad_title

        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        // The price is converted to Int before CurrencyFormat and is prefixed with the currency
        // symbol and a space.
        tvPrice.text = getCurrencySymbol(context) + " " + CurrencyFormat(carListData.sell_price.toInt())

        val tvDate = findViewById<TextView>(R.id.tvDate)
        // The created_at text is shown as it is, after the "Update on " label.
        tvDate.text = "Update on " + carListData.created_at

        val tvCarNumber = findViewById<TextView>(R.id.tvCarNumber)
        tvCarNumber.text = "ID: #" + carListData.car_no

        //Car Details ui
        val tvBrand = findViewById<TextView>(R.id.tvBrand)
        tvBrand.text = carListData.brand_name

        val tvDetailsYear = findViewById<TextView>(R.id.tvDetailsYear)
        tvDetailsYear.text = PrefixDoc + carListData.year.toString()

        val tvKMDriven = findViewById<TextView>(R.id.tvKMDriven)
        tvKMDriven.text = CurrencyFormat(carListData.kms_driven) + " KMs"

        val tvModel = findViewById<TextView>(R.id.tvModel)
        tvModel.text = carListData.model_name

        val tvCategory = findViewById<TextView>(R.id.tvCategory)
        tvCategory.text = PrefixDoc + carListData.car_category

        val tvFuel = findViewById<TextView>(R.id.tvFuel)
        tvFuel.text = carListData.model_engine_fuel_type

        val tvTrim = findViewById<TextView>(R.id.tvTrim)
        tvTrim.text = PrefixDoc + carListData.car_trim

        val tvDesc = findViewById<TextView>(R.id.tvDesc)
        tvDesc.text = carListData.ad_desc

        val tvPowerStearing = findViewById<TextView>(R.id.tvPowerStearing)
        // Booleans are shown as Yes or No after the prefix. For example, true becomes ":    Yes".
        tvPowerStearing.text = PrefixDoc + if (carListData.power_stearing) "Yes" else "No"

        val tvPowerWindow = findViewById<TextView>(R.id.tvPowerWindow)
        tvPowerWindow.text = PrefixDoc + if (carListData.power_window) "Yes" else "No"

        // For Car Detail Section
        val tvDescTitle = findViewById<TextView>(R.id.tvDescTitle)
        // The description tab starts selected: its title and underline turn colorBlue, the details
        // tab turns grey, and only llDesc is visible. The lines below set this state directly.
        tvDescTitle.performClick()
        tvDescTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))

        val tvDescTitleLine = findViewById<TextView>(R.id.tvDescTitleLine)
        tvDescTitleLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))

        val tvDetails = findViewById<TextView>(R.id.tvDetails)
        tvDetails.setTextColor(ContextCompat.getColor(context, R.color.colorListHeaderText))

        val tvDetailsLine = findViewById<TextView>(R.id.tvDetailsLine)
        tvDetailsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.car_details_select))

        val llDetails = findViewById<LinearLayout>(R.id.llDetails)
        llDetails.visibility = View.GONE

        val llDesc = findViewById<LinearLayout>(R.id.llDesc)
        llDesc.visibility = View.VISIBLE

        val tvDetailsClick = findViewById<TextView>(R.id.tvDetails)
        // The two tab listeners mirror each other. The tapped tab gets colorBlue text and
        // underline, the other gets colorListHeaderText and car_details_select, and exactly one of
        // llDetails and llDesc stays visible. A colour change has to be made in both listeners and
        // in the default block above.
        tvDetailsClick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tvDetails = findViewById<TextView>(R.id.tvDetails)
                tvDetails.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))

                val tvDetailsLine = findViewById<TextView>(R.id.tvDetailsLine)
                tvDetailsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))

                val tvDescTitle = findViewById<TextView>(R.id.tvDescTitle)
                tvDescTitle.setTextColor(ContextCompat.getColor(context, R.color.colorListHeaderText))

                val tvDescTitleLine = findViewById<TextView>(R.id.tvDescTitleLine)
                tvDescTitleLine.setBackgroundColor(ContextCompat.getColor(context, R.color.car_details_select))

                val llDetails = findViewById<LinearLayout>(R.id.llDetails)
                llDetails.visibility = View.VISIBLE

                val llDesc = findViewById<LinearLayout>(R.id.llDesc)
                llDesc.visibility = View.GONE
            }
        })

        val tvDescTitleClick = findViewById<TextView>(R.id.tvDescTitle)
        tvDescTitleClick.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tvDescTitle = findViewById<TextView>(R.id.tvDescTitle)
                tvDescTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))

                val tvDescTitleLine = findViewById<TextView>(R.id.tvDescTitleLine)
                tvDescTitleLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))

                val tvDetails = findViewById<TextView>(R.id.tvDetails)
                tvDetails.setTextColor(ContextCompat.getColor(context, R.color.colorListHeaderText))

                val tvDetailsLine = findViewById<TextView>(R.id.tvDetailsLine)
                tvDetailsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.car_details_select))

                val llDetails = findViewById<LinearLayout>(R.id.llDetails)
                llDetails.visibility = View.GONE

                val llDesc = findViewById<LinearLayout>(R.id.llDesc)
                llDesc.visibility = View.VISIBLE
            }
        })

        // Recreated on every load, so a repeated load does not keep numbers from an earlier one.
        customerSupport = ArrayList()
        checkNtiPro = carListData.through_nti

        // Preview mode shows the submit bar and both checkboxes and hides both contact bars.
        // llNtiSecondHandTeam is hidden whatever through_nti says.
        if (isPreview) {
            val llIsPreviewAds = findViewById<LinearLayout>(R.id.llIsPreviewAds)
            llIsPreviewAds.visibility = View.VISIBLE

            val llCheckBox = findViewById<LinearLayout>(R.id.llCheckBox)
            llCheckBox.visibility = View.VISIBLE

            val llIsNtiProduct = findViewById<LinearLayout>(R.id.llIsNtiProduct)
            llIsNtiProduct.visibility = View.GONE

            val llIsNoNtiProduct = findViewById<LinearLayout>(R.id.llIsNoNtiProduct)
            llIsNoNtiProduct.visibility = View.GONE

            if (checkNtiPro) {
                findViewById<LinearLayout>(R.id.llNtiSecondHandTeam).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llNtiSecondHandTeam).visibility = View.GONE
            }

        } else {
            val llIsPreviewAds = findViewById<LinearLayout>(R.id.llIsPreviewAds)
            llIsPreviewAds.visibility = View.GONE

            val llCheckBox = findViewById<LinearLayout>(R.id.llCheckBox)
            llCheckBox.visibility = View.GONE
            // Outside preview mode, through_nti chooses the bar. The through_nti bar offers every
            // number in the ad's whatsapp list, while the other bar offers only the seller's
            // cust_whatsapp.
            if (checkNtiPro) {
                val llIsNtiProduct = findViewById<LinearLayout>(R.id.llIsNtiProduct)
                llIsNtiProduct.visibility = View.VISIBLE

                val llIsNoNtiProduct = findViewById<LinearLayout>(R.id.llIsNoNtiProduct)
                llIsNoNtiProduct.visibility = View.GONE

                // Both branches start with the seller's contact number. For through_nti ads,
                // successCompanyDetailsResponse may later replace it.
                callNumber = carListData.cust_contactno

                customerSupport.addAll(carListData.whatsapp)
            } else {
                val llIsNtiProduct = findViewById<LinearLayout>(R.id.llIsNtiProduct)
                llIsNtiProduct.visibility = View.GONE

                val llIsNoNtiProduct = findViewById<LinearLayout>(R.id.llIsNoNtiProduct)
                llIsNoNtiProduct.visibility = View.VISIBLE

                callNumber = carListData.cust_contactno

                customerSupport.add(carListData.cust_whatsapp)
            }

        }

        // Shown only after every field above is filled.
        val llMain = findViewById<LinearLayout>(R.id.llMain)
        llMain.visibility = View.VISIBLE

    }

    /**
     * Sets offscreenPageLimit to the image count so every page stays alive; with 6 images, all 6
     * pages are kept instead of being rebuilt while swiping. The dots appear only for more than
     * one image: one image, or an empty list, hides them.
     */
    fun loadImage(data: List<CarDetailsImageData>) {

        val imagePagerAdapter = BannerViewPager(context, data)

        findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager).offscreenPageLimit = data.size

        findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager).adapter = imagePagerAdapter
        findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager).setScrollFactor(8)
        findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager).startAutoScroll(5000)

        if (data.size > 1) {
            findViewById<DotsIndicator>(R.id.dots_indicator).visibility = View.VISIBLE
            findViewById<DotsIndicator>(R.id.dots_indicator).setViewPager(findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager) as ViewPager)
        } else {
            findViewById<DotsIndicator>(R.id.dots_indicator).visibility = View.GONE
        }

    }

    /**
     * Three paths each lead to one details request. With a preview URL on API 21 or later, the
     * image is drawn into ivDetailPreview under the transition name "carDetailsViewPager", and the
     * request waits for the transition. Below API 21, or without a preview URL, the request goes
     * out at once.
     */
    private fun loadImageStatic(previewsOne: String) {
        if (!TextUtils.isEmpty(previewsOne)) {
            LoadImageNoPlaceHolder(context, previewsOne, findViewById(R.id.ivDetailPreview))
            // For the shared-element animation to play, the launching screen must give its view
            // this same transition name.
            ViewCompat.setTransitionName(findViewById(R.id.ivDetailPreview), "carDetailsViewPager")
            // On API 21 and above, addTransitionListener always returns true. So the details fetch
            // happens from onTransitionEnd or onTransitionCancel, and either one removes the
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val setupWindowAnimations: Boolean = addTransitionListener()
                if (!setupWindowAnimations) {
                    presenter!!.getCarDetails(adId)
                }
            } else {
                // Shared-element transitions do not exist below API 21, so there is nothing to
                // wait for.
                presenter!!.getCarDetails(adId)
            }
        } else {
            // With no preview image there is no shared element to wait for.
            presenter!!.getCarDetails(adId)
        }
    }

    /**
     * The presenter calls this while a request runs. The content area and the loading area swap
     * visibility.
     */
    override fun showProgress() {
        showCarDetailProgress()
    }

    /**
     * hideCarDetailProgress undoes exactly these two changes.
     */
    private fun showCarDetailProgress() {
        findViewById<LinearLayout>(R.id.llCarDetailsShow).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llCarLoading).visibility = View.VISIBLE
    }


    override fun hideProgress() {
        hideCarDetailProgress()
    }

    private fun hideCarDetailProgress() {
        findViewById<LinearLayout>(R.id.llCarLoading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llCarDetailsShow).visibility = View.VISIBLE
    }


    /**
     * After a successful inquiry the screen closes through onBackPressed, which also runs the
     * Freshchat restore-id sync.
     */
    override fun successCarInquiryResponse(data: UsedCarInquiryResponse) {
        ToastMessage(this, getString(R.string.inquiry_submit))
        onBackPressed()
    }

    /**
     * Fills the company block. For through_nti ads, it replaces callNumber with the company number
     * and appends the company contacts to the WhatsApp list. It must arrive after
     * successCarSaleDetails, because checkNtiPro and customerSupport are set in loadData, and a
     * later loadData would recreate the list and drop these additions.
     */
    override fun successCompanyDetailsResponse(data: CompanyDetailsResponse) {
        val tvCompanyName = findViewById<TextView>(R.id.tvCompanyName)
        tvCompanyName.text = PrefixDoc + data.company_name

        val tvCompanyAddress = findViewById<TextView>(R.id.tvCompanyAddress)
        tvCompanyAddress.text = data.address

        val tvCompanyContactNumber = findViewById<TextView>(R.id.tvCompanyContactNumber)
        tvCompanyContactNumber.text = PrefixDoc + data.contact_no

        val tvCompanyEmail = findViewById<TextView>(R.id.tvCompanyEmail)
        tvCompanyEmail.text = PrefixDoc + data.email

        val tvCustomerCare1 = findViewById<TextView>(R.id.tvCustomerCare1)
        tvCustomerCare1.text = PrefixDoc + data.customer_support_1

        val tvCustomerCare2 = findViewById<TextView>(R.id.tvCustomerCare2)
        tvCustomerCare2.text = PrefixDoc + data.customer_support_2

        if (checkNtiPro) {
            callNumber = data.contact_no
            customerSupport.addAll(data.contact)
        }

    }

    /**
     * The response is stored before loadData, because click handlers and the pager read it
     * afterwards.
     */
    override fun successCarSaleDetails(data: CarDetailsResponse) {
        Log.d("CarDetails", Gson().toJson(data))
        carDetailsResponse = data
        loadData(data)
    }

    /**
     * The presenter's errors are treated as ANError. Status 409 is reported as an inquiry that was
     * already submitted, and every other error goes to the shared onError handler.
     */
    override fun error(e: Throwable) {
        val getCarListError = e as ANError
        if (getCarListError.errorCode == 409) {
            ToastMessage(this, getString(R.string.already_inquire_submit))
        } else {
            onError(this, getCarListError)
        }
    }

    /**
     * Routes every registered button by view id. An id without a branch here is ignored.
     */
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.btnInquiry -> {
                // An inquiry requires login. Otherwise sign-in is started for result, and
                // onActivityResult opens the dialog once login succeeds.
                if (getIsLoginSuccess(this)) {
                    submitInquiryDialog()
                } else {
                    startActivityforResult(
                        context as Activity,
                        SignNewActivity::class.java, BACk_CODE_SUC_NEW_SIGN, true
                    )
                }
            }

            R.id.llCallNtiProduct -> {
                // Chat requires login. Here sign-in is started without a result, so the user has
                // to tap chat again afterwards.
                if (getIsLoginSuccess(this)) {
                    SetFreshChat()
                } else {
                    NewIntentWithAnimation(this, SignNewActivity::class.java, true, false)
                }
            }

            R.id.imgCall -> {
                callPhoneNumber()
            }

            R.id.llCallNoNtiProduct -> {
                callPhoneNumber()
            }

            // Both WhatsApp buttons open the same sheet, which lists whatever customerSupport
            // holds at that moment.
            R.id.llWhatsAppNtiProduct, R.id.llWhatsApp -> {
                showBottomDialogCustomerSupportWhatsApp()
            }

            R.id.llDisclaimer -> {
                NewIntentWithAnimation(this, DisclaimerActivity::class.java, true, false)

            }

            R.id.llTS -> {
                NewIntentWithAnimation(this, TermsOfServiceActivity::class.java, true, false)

            }

            R.id.llNtiSecondHandTeam -> {
                NewIntentWithAnimation(this, SecondhandTerms::class.java, true, false)
            }

            // The disclaimer is checked first, so its message wins when both boxes are unchecked.
            // Once both pass, both checkbox values, now true, are sent with adId.
            R.id.llCallPreviewAds -> {
                if (!findViewById<CheckBox>(R.id.cbDisclaimer).isChecked) {
                    ToastMessage(this, getString(R.string.please_select_disclimer))
                } else if (!findViewById<CheckBox>(R.id.cbTS).isChecked) {
                    ToastMessage(this, getString(R.string.please_select_terms_of_service))
                } else {
                    carPreviewSubmitPresenter = CarPreviewSubmitPresenter(context as Activity, this)
                    carPreviewSubmitPresenter!!.postCarPreviewSubmit(
                        adId, findViewById<CheckBox>(R.id.cbDisclaimer).isChecked,
                        findViewById<CheckBox>(R.id.cbTS).isChecked
                    )

                }
            }

        }
    }

    /**
     * Sets the name and phone on the Freshchat user and identifies it by mobile number, using the
     * stored restore id when there is one, then opens conversations filtered by the "car" tag. An
     * opening message is sent only when the stored product differs from this car's brand. For
     * example, with stored "A" and brand "B", the timer stops, the product becomes "B", the
     * message is sent, and the new restore id is saved and reported. Opening the same brand again
     * just shows the conversations.
     */
    private fun SetFreshChat() {
        val fcuser = getFreshchatInstance(activity).user
        freshchatUser = fcuser
        freshchatUser.setFirstName(getUserName(activity).toString())
        freshchatUser.setPhone(getCountryCode(activity), getMobileNo(activity))
        // An empty stored restore id means this user has none yet, so identification passes null.
        if (getRestoreId(activity) == "") {
            getFreshchatInstance(activity).identifyUser(getMobileNo(activity), null)
        } else {
            val user = getFreshchatInstance(activity).identifyUser(getMobileNo(activity), getRestoreId(activity))
            user.user
        }
        try {
            // setUser can throw MethodNotAllowedException. The exception is only printed, so the
            // conversation screen still opens.
            getFreshchatInstance(this).setUser(freshchatUser)
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }
        val tagsList = convertStringToList("car", ",")
        val options = ConversationOptions()
        options.filterByTags(tagsList, "car")

        if (getproduct(this) == "") {
            if (getproduct(this) != carDetailsResponse.brand_name) {
                StopTimer(this)
                setproduct(this, carDetailsResponse.brand_name)
                val message =
                    FreshchatMessage()
                        .setTag("car")
                        .setMessage(getString(R.string.product_inquiry_supportText) + " " + carDetailsResponse.brand_name + "?")
                Freshchat.sendMessage(this, message)
                val user = getFreshchatInstance(this@CarDetailsActivity).user
                val restoreID = user.restoreId
                setRestoreID(this, restoreID)
                presenter?.addChatId(getRestoreId(this), "car")
                StartTimer(this)
            }

        } else {
            // Same sequence as above: stop the timer, record the brand, send the tagged message,
            // save and report the restore id, then restart the timer.
            if (getproduct(this) != carDetailsResponse.brand_name) {
                StopTimer(this)
                setproduct(this, carDetailsResponse.brand_name)
                val message =
                    FreshchatMessage()
                        .setTag("car")
                        .setMessage(getString(R.string.product_inquiry_supportText) + " " + carDetailsResponse.brand_name + "?")
                Freshchat.sendMessage(this, message)
                val user = getFreshchatInstance(this@CarDetailsActivity).user
                val restoreID = user.restoreId
                setRestoreID(this, restoreID)
                presenter?.addChatId(getRestoreId(this), "car")
                StartTimer(this)
            }

        }

        // Runs in every case, whether or not a message was sent.
        Freshchat.showConversations(applicationContext, options)
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it also runs the restore-id sync.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }


    /**
     * Pager adapter with one page per ad image. It is an inner class so that its click handler can
     * read carDetailsResponse.
     */
    inner class BannerViewPager(val context: Context, private val AdapterList: List<CarDetailsImageData>) :
        PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return AdapterList.size
        }

        /**
         * Inflates a page, loads the image and makes a tap open the full-screen viewer with the
         * tapped position and the whole response as JSON. The page view itself is returned as the
         * key, and isViewFromObject and destroyItem both rely on that.
         */
        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            val imageLayout: View =
                inflater.inflate(R.layout.slidingimages_layout, view, false)
            assert(imageLayout != null)
            val imgPager = imageLayout
                .findViewById<View>(R.id.imgPager) as ImageView
            LoadImageNoPlaceHolder(context, AdapterList[position].imagename, imgPager)
            imgPager.setOnClickListener {
                val hashMapOf = hashMapOf<String, Any>(
                    "POSITION" to position, "JSON" to Gson().toJson(carDetailsResponse).toString()
                )
                NewIntentWithData(
                    context as Activity,
                    FullScreenImageActivity::class.java,
                    hashMapOf,
                    false,
                    false
                )
            }
            view.addView(imageLayout, 0)

            return imageLayout
        }


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * No pager state is saved, so after recreation the pager starts over from its adapter.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}


        override fun saveState(): Parcelable? {
            return null
        }
    }

    fun openWhatsApp(number: String, title: String) {
        val uri = Uri.parse("whatsapp://send?phone=" + number + "&text=" + Uri.encode(title))
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. With an empty callNumber the dialer opens blank, and any failure is only printed.
     */
    private fun callPhoneNumber() {
        try {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + callNumber)
            startActivity(callIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For a logged-in user with no stored restore id, the current Freshchat restore id is stored
     * and reported with the "car" tag before the normal back handling.
     */
    override fun onBackPressed() {
        if (getIsLoginSuccess(this)) {
            if (getRestoreId(this) == "") {
                val user = getFreshchatInstance(this@CarDetailsActivity).user
                val restoreID = user.restoreId
                setRestoreID(this, restoreID)
                presenter?.addChatId(getRestoreId(this), "car")
            }
        }
        super.onBackPressed()
    }


    /**
     * Handles only CALL_REQUEST, and redials when the first result is a grant.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == CALL_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhoneNumber()
            }
        }
    }

    /**
     * Part of CarDetailsView; this screen does nothing with it.
     */
    override fun successTopic(data: String) {
    }


    fun getDialog(): Dialog? {
        return dialog
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Returns early if the inquiry dialog is already showing, so repeated taps open only one. The
     * dialog cannot be cancelled, so only Cancel or Submit closes it. Submit sends the trimmed
     * note, which may be empty, and closes at once; the outcome arrives later in
     * successCarInquiryResponse or error.
     */
    fun submitInquiryDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_remark)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        // The window size is set after setContentView so the dialog fills the width, and the
        // transparent background lets the layout's own background show.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val llRemark = dialog!!.findViewById<LinearLayout>(R.id.llRemark)
        val lblDialogTitle = dialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        val edRemark = dialog!!.findViewById<EditText>(R.id.edRemark)
        val btnSubmit = dialog!!.findViewById<Button>(R.id.btnSubmit)
        val btnCancel = dialog!!.findViewById<Button>(R.id.btnCancel)
        btnCancel.visibility = View.VISIBLE
        llRemark.visibility = View.VISIBLE

        lblDialogTitle.text = "Enter you notes"

        btnSubmit.text = context.getString(R.string.submit)
        btnCancel.text = context.getString(R.string.cancel)

        btnCancel.setOnClickListener {

            dialog!!.dismiss()
        }
        btnSubmit.setOnClickListener {
            presenter!!.postUsedCarInquiry(adId, edRemark.text.toString().trim())
            dialog!!.dismiss()
        }
        dialog!!.show()


    }

    /**
     * The view is inflated without a parent, and view.parent exists only after setContentView, so
     * the background step has to follow it or the cast would fail on null.
     */
    private fun showBottomDialogCustomerSupportWhatsApp() {

        val view = layoutInflater.inflate(R.layout.dialog_whatsapp_support, null)
        supportDialog = BottomSheetDialog(context)
        supportDialog.setContentView(view)
        (view.parent as View).setBackgroundColor(
            ContextCompat.getColor(context, android.R.color.transparent)
        )
        val tvCancel: TextView = view.findViewById(R.id.tvCancel)
        val rvNtiSupportNumber: RecyclerView = view.findViewById(R.id.rvNtiSupportNumber)
        Constant.recyclerViewVerticalLayoutLayout(activity, rvNtiSupportNumber)

        var customerSupportAdapter = CustomerSupportWhatsAppAdapter(activity, customerSupport)
        // Taps on a number in the list come back to clickSupportNumberPass.
        customerSupportAdapter.registerInterface(this)
        rvNtiSupportNumber.adapter = customerSupportAdapter

        tvCancel.setOnClickListener {
            supportDialog.dismiss()
        }
        supportDialog.show()
    }


    /**
     * Closes the sheet, then opens WhatsApp with the ad title as text if either of the two
     * packages is installed; otherwise it shows a not-installed message.
     */
    override fun clickSupportNumberPass(number: String) {
        supportDialog.dismiss()
        val whatsappinstalledornot = appInstalledOrNot("com.whatsapp.w4b")
        val whatsappinstalledornot1 = appInstalledOrNot("com.whatsapp")

        if (!whatsappinstalledornot && !whatsappinstalledornot1) {
            ToastMessage(this, getString(R.string.app_not_installed))
        } else {
            openWhatsApp(number!!, carDetailsResponse.ad_title)
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present, and that
     * exception becomes false here.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Handles only the sign-in result. RESULT_OK with a confirmed login opens the inquiry dialog,
     * and any other result code opens InquiryActivity with adId.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BACk_CODE_SUC_NEW_SIGN) {
            if (resultCode == Activity.RESULT_OK) {
                if (getIsLoginSuccess(this)) {
                    submitInquiryDialog()
                }
            } else NewIntentWithData(this, InquiryActivity::class.java, adId, false)

        }
    }

    /**
     * Same restore-id sync as onBackPressed, so the id gets reported once chat has created it.
     * When the presenter is null, as when offline, the report is skipped.
     */
    override fun onResume() {
        super.onResume()
        if (getIsLoginSuccess(this)) {
            if (getRestoreId(this) == "") {
                val user = getFreshchatInstance(this@CarDetailsActivity).user
                val restoreID = user.restoreId
                setRestoreID(this, restoreID)

                presenter?.addChatId(getRestoreId(this), "car")
            }
        }
    }


    /**
     * Defers the details request until the shared-element enter transition finishes or is
     * cancelled. Each of those callbacks requests once and then removes the listener, so later
     * transitions on this window do not fetch again.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener(): Boolean {
        val window: Window = activity.getWindow()
        val transitionS: Transition = window.sharedElementEnterTransition
        transitionS.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionEnd(transition: Transition) {
                Log.e("AnimationEdn==", "YES")
                presenter!!.getCarDetails(adId)
                transitionS.removeListener(this)
            }

            override fun onTransitionCancel(transition: Transition) {
                presenter!!.getCarDetails(adId)
                transitionS.removeListener(this)
            }

            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
        return true
    }

    /**
     * A successful preview submit moves on to the sale list, passing the "Submit" key.
     */
    override fun successPreviewCarPostSubmit(data: String) {
        startActivityWithDataStaticKey(this, SaleCarListActivity::class.java, "Submit")
    }

    /**
     * The preview submit shows no progress indicator of its own.
     */
    override fun showPreviewCarPostSubmit() {
    }

    override fun hidePreviewCarPostSubmit() {
    }

    /**
     * An ANError goes to the shared handler. Any other error is shown as its localized message,
     * falling back to toString when that message is null.
     */
    override fun errorPreviewCarPostSubmit(e: Throwable) {
        if (e is ANError) {
            onError(this, e)
        } else {
            ToastMessage(this, e.localizedMessage ?: e.toString())
        }
    }

}
