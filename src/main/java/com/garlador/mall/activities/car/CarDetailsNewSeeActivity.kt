/*
 * Shows one car sale ad: its photos, price, specs, description, the selling company's contacts,
 * and a way to send an inquiry. onCreate checks the network and calls FirstLoad, which reads the
 * ad id from the intent and asks CarDetailsPresenter for company details and car details. The
 * presenter answers through the CarDetailsView callbacks: successCompanyDetailsResponse stores the
 * contact numbers, and successCarSaleDetails stores carDetailsResponse and fills the views through
 * loadData. The inquiry, call and WhatsApp actions read that stored state. Sending an inquiry
 * needs a login; without one, the sign-in screen opens for a result, and onActivityResult reopens
 * the inquiry dialog after a successful login.
 */
package com.garlador.mall.activities.car

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.androidnetworking.error.ANError
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.FullScreenImageActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.adapter.car.SeeMoreDetailsListAdapter
import com.garlador.mall.adapter.car.SimilarCarListAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.model.CompanyDetailsResponse
import com.garlador.mall.model.car_sale.CarDetailsImageData
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.presenter.car.CarDetailsPresenter
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.CurrencyFormat
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.views.car.CarDetailsView
import kotlinx.android.synthetic.main.activity_car_details_new_see.*

class CarDetailsNewSeeActivity : AppCompatActivity(), View.OnClickListener, CarDetailsView {
    // Put in front of many value labels, so a year of 2018 shows as ":    2018".
    var PrefixDoc = ":    "
    lateinit var context: Context
    var dialog: Dialog? = null
    // Set only in successCarSaleDetails. The WhatsApp handlers check isInitialized before they
    // read it, because the company details can arrive first.
    lateinit var carDetailsResponse: CarDetailsResponse
    private var presenter: CarDetailsPresenter? = null
    // These three numbers stay empty until successCompanyDetailsResponse fills them. The bottom
    // sheet hides any contact that is still empty.
    private var firstContact = ""
    private var secondContact = ""
    private var callNumber = ""
    // Compared only in onRequestPermissionsResult.
    private val CALL_REQUEST = 100
    // Set in FirstLoad. The same branch registers the inquiry button, so a submit from the dialog
    // always has an id.
    lateinit var adId: String
    private var seeMoreList: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_details_new_see)
        context = this@CarDetailsNewSeeActivity
        initAppBar()
        // When offline, FirstLoad is skipped, so no request is made, no click listener is set and
        // presenter stays null.
        if (isNetworkConnectionAvailable(context as Activity)) {
            llMain.visibility = View.VISIBLE
            divNoProduct.visibility = View.GONE
            FirstLoad()
        } else {
            llMain.visibility = View.GONE
            divNoProduct.visibility = View.VISIBLE
            tvEmptyMessage.text = context.getString(R.string.no_data_found)
        }

        // Runs whether or not the network check passed, and tints the color swatch in the key
        // details section.
        callCarDetails("Black")
    }

    // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a known color name such as "Black". It
    // throws IllegalArgumentException on any other string.
    private fun callCarDetails(colorValue: String){
        val drawable: Drawable? = ivKeyDetailsColor.background
        //CHANGE THE COLOR
        var color = Color.parseColor(colorValue)
        // On API 29 and up the filter goes through the colorFilter property; older versions use
        // setColorFilter with a PorterDuff mode. SRC_ATOP keeps the drawable's shape and alpha and
        // replaces its color. The !! throws if the view has no background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The compat call makes the same BlendModeColorFilter here; Kotlin's class reading in this
            // build cannot see android.graphics.BlendMode itself.
            val blendModeColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.SRC_ATOP
            )
            drawable!!.colorFilter = blendModeColorFilter
        } else {
            drawable!!.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun FirstLoad() {
        // With no ad id extra, nothing is loaded or wired up and the screen keeps its layout
        // defaults.
        if (intent.getStringExtra(INTENT_DATA) != null) {
            adId = intent.getStringExtra(INTENT_DATA)!!
            // The activity passes itself as the view, so every result comes back through the
            // override methods below. The shown code sets no order between the two responses.
            presenter = CarDetailsPresenter(this, this as CarDetailsView)
            presenter!!.getCompanyDetails()
            presenter!!.getCarDetails(adId)

            llKeyDetails.visibility = View.VISIBLE
            llSeeMore.visibility = View.VISIBLE
            btnInquiry.setOnClickListener(this)

            llCall.setOnClickListener(this)
            llWhatsapp.setOnClickListener(this)

            Constant.recyclerViewVerticalLayoutLayout(context as Activity, rvSeeMore)
            Constant.recyclerViewHorizontalLayout(context as Activity, rvSimilarCar)

            // Both adapters get this same list of four empty strings, so any row count they use
            // comes from these four entries.
            seeMoreList = ArrayList()
            seeMoreList!!.add("")
            seeMoreList!!.add("")
            seeMoreList!!.add("")
            seeMoreList!!.add("")

            val seeMoreListAdapter = SeeMoreDetailsListAdapter(context as Activity, seeMoreList!!)
            rvSeeMore.adapter = seeMoreListAdapter

            val similarListAdapter = SimilarCarListAdapter(context as Activity, seeMoreList!!)
            rvSimilarCar.adapter = similarListAdapter

        }
    }

    // Called once the car details arrive. It fills the image pager and every detail label, then
    // puts the Description/Details tabs in their first state.
    private fun loadData(carListData: CarDetailsResponse) {
        loadImage(carListData.images)
        tvTitle.text = carListData.ad_title
        // sell_price is converted with toInt() and passed to CurrencyFormat, then shown after the
        // currency symbol.
        tvPrice.text = "${getCurrencySymbol(context)} ${CurrencyFormat(carListData.sell_price.toInt())}"
        tvDate.text = "${getString(R.string.update_on)} ${carListData.created_at}"
        tvCarNumber.text = "${getString(R.string.id_colon_has)}${carListData.car_no}"
        tvBrand.text = carListData.brand_name
        tvDetailsYear.text = PrefixDoc + "${carListData.year}"
        tvKMDriven.text = "${CurrencyFormat(carListData.kms_driven)} ${getString(R.string.kms)}"
        tvModel.text = carListData.model_name
        tvCategory.text = PrefixDoc + carListData.car_category
        tvFuel.text = carListData.model_engine_fuel_type
        tvTrim.text = "$PrefixDoc${carListData.car_trim}"
        tvDesc.text = carListData.ad_desc
        // Each yes/no flag becomes a localized Yes or No after the prefix, so true gives ":    "
        // followed by the yes string.
        tvPowerStearing.text =
            "$PrefixDoc${if (carListData.power_stearing) getString(R.string.yes) else getString(R.string.no)}"
        tvPowerWindow.text =
            "$PrefixDoc${if (carListData.power_window) getString(R.string.yes) else getString(R.string.no)}"

        // The lines below set the Description tab as selected: its title and underline are blue,
        // the Details title is gray, and only llDesc is visible.
        tvDescTitle.performClick()
        tvDescTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
        tvDescTitleLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))
        tvDetails.setTextColor(ContextCompat.getColor(context, R.color.colorListHeaderText))
        tvDetailsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.car_details_select))
        llDetails.visibility = View.GONE
        llDesc.visibility = View.VISIBLE

        // The two tab listeners mirror each other. Each one colors its own title and line blue,
        // turns the other tab gray, and swaps which of llDetails and llDesc is visible.
        tvDetails.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tvDetails.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                tvDetailsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))
                tvDescTitle.setTextColor(ContextCompat.getColor(context, R.color.colorListHeaderText))
                tvDescTitleLine.setBackgroundColor(ContextCompat.getColor(context, R.color.car_details_select))
                llDetails.visibility = View.VISIBLE
                llDesc.visibility = View.GONE
            }
        })

        tvDescTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tvDescTitle.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                tvDescTitleLine.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue))
                tvDetails.setTextColor(ContextCompat.getColor(context, R.color.colorListHeaderText))
                tvDetailsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.car_details_select))
                llDetails.visibility = View.GONE
                llDesc.visibility = View.VISIBLE
            }
        })
    }

    // The back icon goes through onBackPressed, so it plays the same exit animation as the system
    // back key.
    fun initAppBar() {
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        imgMenu.visibility = View.GONE
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = "Car Details"
    }

    // The adapter is built from the ad's image list. The page limit equal to the image count keeps
    // every page in memory instead of rebuilding it while the pager scrolls.
    fun loadImage(data: List<CarDetailsImageData>) {
        val bannerViewPager = BannerViewPager(context, data)
        carDetailsViewPager.offscreenPageLimit = data.size
        carDetailsViewPager.adapter = bannerViewPager
        carDetailsViewPager.setScrollFactor(8)
        carDetailsViewPager.startAutoScroll(5000)
        // The dot indicator appears only when there is more than one image. With zero or one image
        // it stays hidden.
        if (data.size > 1) {
            dots_indicator.visibility = View.VISIBLE
            dots_indicator.setViewPager(carDetailsViewPager)
        } else {
            dots_indicator.visibility = View.GONE
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successTopic(data: String) {

    }

    // A successful inquiry shows a confirmation toast and closes the screen.
    override fun successCarInquiryResponse(data: UsedCarInquiryResponse) {
        ToastMessage(this, getString(R.string.inquiry_submit))
        onBackPressed()
    }

    // Besides filling the company labels, it saves the numbers used later by callPhoneNumber and
    // the WhatsApp sheet. The two WhatsApp icons send the ad title as message text if the car
    // details have already arrived, and empty text if not.
    override fun successCompanyDetailsResponse(data: CompanyDetailsResponse) {
        tvCompanyName.text = "$PrefixDoc${data.company_name}"
        tvCompanyAddress.text = data.address
        tvCompanyContactNumber.text = "$PrefixDoc${data.contact_no}"
        tvCompanyEmail.text = "$PrefixDoc${data.email}"

        tvCustomerCare1.text = "$PrefixDoc${data.customer_support_1}"
        tvCustomerCare2.text = "$PrefixDoc${data.customer_support_2}"
        callNumber = data.contact_no
        firstContact = data.customer_support_1
        secondContact = data.customer_support_2
        imgWhatsApp1.setOnClickListener {
            openWhatsApp(data.customer_support_1, if (::carDetailsResponse.isInitialized) carDetailsResponse.ad_title else "")
        }
        imgWhatsApp2.setOnClickListener {
            openWhatsApp(data.customer_support_2, if (::carDetailsResponse.isInitialized) carDetailsResponse.ad_title else "")
        }
    }

    override fun successCarSaleDetails(data: CarDetailsResponse) {
        carDetailsResponse = data
        loadData(data)
    }

    // The error is cast to ANError. HTTP 409 means an inquiry for this ad was already submitted
    // and shows its own message; any other code goes to the shared onError handler.
    override fun error(e: Throwable) {
        val anError = e as ANError
        if (anError.errorCode == 409) {
            ToastMessage(this, getString(R.string.already_inquire_submit))
        } else {
            onError(this, anError)
        }
    }

    // Handles only the three views registered in FirstLoad.
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.btnInquiry -> if (getIsLoginSuccess(this)) {
                submitInquiryDialog()
            } else {
                // The sign-in screen is started for BACk_CODE_SUC_NEW_SIGN, and onActivityResult
                // checks that code to resume the inquiry.
                startActivityforResult(context as Activity, SignNewActivity::class.java, BACk_CODE_SUC_NEW_SIGN, true)
            }
            R.id.llCall -> {
                callPhoneNumber()
            }
            R.id.llWhatsapp -> {
                showBottomDialogSelectProfilePic()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // super runs first and finishes the activity, then NextPreviousAnimation applies the exit
    // transition.
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    fun openWhatsApp(number: String, title: String) {
        val url = "whatsapp://send?phone=$number&text=${Uri.encode(title)}"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call permission.
    // Any exception is only logged, and the screen stays as it is.
    private fun callPhoneNumber() {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$callNumber")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // When the CALL_REQUEST permission is granted, the same dial intent is started.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CALL_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhoneNumber()
            }
        }
    }

    fun submitInquiryDialog() {
        // While a dialog is already showing, a second tap does nothing, so dialogs never stack.
        if (dialog != null) if (dialog!!.isShowing) return

        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_remark)
        // With both cancel flags off, only the Cancel and Submit buttons close the dialog.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val llDialogHeader = dialog!!.findViewById<LinearLayout>(R.id.llDialogHeader)
        val lblDialogTitle = dialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        val edRemark = dialog!!.findViewById<EditText>(R.id.edRemark)
        val btnDialogSubmit = dialog!!.findViewById<Button>(R.id.btnDialogSubmit)
        val btnDialogCancel = dialog!!.findViewById<Button>(R.id.btnDialogCancel)
        btnDialogCancel.visibility = View.VISIBLE
        llDialogHeader.visibility = View.VISIBLE
        lblDialogTitle.text = "Enter you notes"
        btnDialogSubmit.text = context.getString(R.string.submit)
        btnDialogCancel.text = context.getString(R.string.cancel)

        btnDialogCancel.setOnClickListener { dialog!!.dismiss() }
        // The remark is trimmed and posted together with adId, and the dialog closes at once. The
        // outcome comes back later through successCarInquiryResponse or through error, for example
        // with code 409.
        btnDialogSubmit.setOnClickListener {
            presenter!!.postUsedCarInquiry(adId, edRemark.text.toString().trim())
            dialog!!.dismiss()
        }

        dialog!!.show()
    }

    // An inner class, so it can read the activity's carDetailsResponse. That value is set before
    // loadImage runs, because loadImage is only called from loadData.
    inner class BannerViewPager(val context: Context, private val AdapterList: List<CarDetailsImageData>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return AdapterList.size
        }

        /**
         * Inflates one page, loads that position's image into it, and returns the page view itself
         * as the page key.
         */
        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            val layoutInflater = LayoutInflater.from(context)
            val view1 = layoutInflater.inflate(R.layout.slidingimages_layout, view, false)!!
            val imageView = view1.findViewById<ImageView>(R.id.imgPager)


            LoadImage(context, AdapterList.get(position).imagename, imageView)


            // A tap opens the full-screen viewer with the tapped position and the whole ad
            // response serialized as JSON.
            imageView.setOnClickListener {
                val map = HashMap<String, Any>()
                map["POSITION"] = position
                map["JSON"] = Gson().toJson(carDetailsResponse).toString()
                NewIntentWithData(context as Activity, FullScreenImageActivity::class.java, map, false, false)
            }
            view.addView(view1, 0)
            return view1
        }

        /**
         * Matches because instantiateItem returns the inflated view as the page key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Returns null, so no pager state is saved; pages are rebuilt from the list.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    }

    // A bottom sheet that lists up to two support numbers for WhatsApp, hiding any number that is
    // empty.
    private fun showBottomDialogSelectProfilePic() {
        val view = layoutInflater.inflate(R.layout.dialog_whatsapp_no, null)

        val bottomDialog = BottomSheetDialog(context)
        bottomDialog.setContentView(view)
        val parentView = view!!.parent as View
        // The sheet container's background is made transparent, so the inflated layout's own
        // background is what shows.
        parentView.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val tvCancel: TextView = view!!.findViewById(R.id.tvCancel)
        val tvFirstContact: TextView = view!!.findViewById(R.id.tvFirstContact)
        val tvSecondContact: TextView = view!!.findViewById(R.id.tvSecondContact)

        tvFirstContact.text = firstContact
        tvSecondContact.text = secondContact
        if (!TextUtils.isEmpty(firstContact)) {
            tvFirstContact.visibility = View.VISIBLE
        } else {
            tvFirstContact.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(secondContact)) {
            tvSecondContact.visibility = View.VISIBLE
        } else {
            tvSecondContact.visibility = View.GONE
        }

        tvCancel.setOnClickListener { bottomDialog.dismiss() }
        tvSecondContact.setOnClickListener {
            bottomDialog.dismiss()

            // A tap opens the chat if either regular WhatsApp or WhatsApp Business is installed,
            // and otherwise shows a not-installed toast.
            val isWhatsApp4BInstalled = appInstalledOrNot("com.whatsapp.w4b")
            val isWhatsAppInstalled = appInstalledOrNot("com.whatsapp")

            if (isWhatsAppInstalled || isWhatsApp4BInstalled) {
                val title = if (::carDetailsResponse.isInitialized) carDetailsResponse.ad_title else ""
                openWhatsApp(secondContact, title)
            } else {
                ToastMessage(context,  getString(R.string.app_not_installed))
            }
        }
        tvFirstContact.setOnClickListener {
            bottomDialog.dismiss()

            val isWhatsApp4BInstalled = appInstalledOrNot("com.whatsapp.w4b")
            val isWhatsAppInstalled = appInstalledOrNot("com.whatsapp")

            if (isWhatsAppInstalled || isWhatsApp4BInstalled) {
                val title = if (::carDetailsResponse.isInitialized) carDetailsResponse.ad_title else ""
                openWhatsApp(firstContact, title)
            } else {
                ToastMessage(context,  getString(R.string.app_not_installed))
            }
        }
        bottomDialog.show()
    }

    // getPackageInfo throws NameNotFoundException for a package that is not installed, and that
    // exception becomes false.
    private fun appInstalledOrNot(uri: String): Boolean {
        return try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // After sign-in returns RESULT_OK and the stored login flag is set, the inquiry dialog
            // opens, so the user continues where the login prompt began.
            BACk_CODE_SUC_NEW_SIGN -> if (resultCode == Activity.RESULT_OK) {
                if (getIsLoginSuccess(context as Activity)) {
                    submitInquiryDialog()
                }
            }
        }
    }
}
