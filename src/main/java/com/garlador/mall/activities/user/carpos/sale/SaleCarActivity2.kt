/*
 * Builds a car-for-sale listing on one Android screen. Brand/model/trim, city/district, colour,
 * class, body type and fuel type are chosen in picker activities, and onActivityResult reads each
 * result back as Gson JSON; kilometres, owners, price, seating, licence expiry, certificate and
 * registration dates and the description are entered in place. The first time a section becomes
 * complete it raises the shared CountFill counter, guarded by per-section flags, and
 * customFillProcess repaints eight step indicators from that count. Photos sit in imageArray
 * behind an empty File placeholder at index 0, which draws the add tile. onSubmitClick checks the
 * fields in a fixed order, drops the placeholder and passes every value to
 * SaleCarPresenter.postCarSellPreview; SaleCarView callbacks then open selection dialogs or the
 * preview screen.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.NumberScanActivity
import com.garlador.mall.activities.WizardPage2Activity
import com.garlador.mall.activities.car.CarDetailsActivity
import com.garlador.mall.activities.user.carpos.SaleCarListActivity
import com.garlador.mall.activities.user.carpos.sale.brand.WizardPage1Activity
import com.garlador.mall.activities.user.carpos.sale.city.WizardPage3Activity
import com.garlador.mall.activities.user.carpos.sale.color.WizardPage4Activity
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.JavaUtil
import com.garlador.mall.model.car_sale.BodyData
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.CarSellPreviewResponse
import com.garlador.mall.model.car_sale.CarTrimData
import com.garlador.mall.model.car_sale.CarTrimYearWiseData
import com.garlador.mall.model.car_sale.CarTypeData
import com.garlador.mall.model.car_sale.CarYearData
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.ClassData
import com.garlador.mall.model.car_sale.ColourData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.FuelData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.presenter.user.carpos.sale.SaleCarPresenter
import com.garlador.mall.utils.HONGKONG_ID
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.utils.startActivityforResultWithDataStaticKey
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.views.user.carpos.sale.SaleCarView

import kotlinx.android.synthetic.main.activity_sale_car2.*

import java.io.File
import java.util.Calendar

/**
 * The activity is the click listener for every form view and the SaleCarView that the presenter
 * reports to. All form state lives in the fields below and is shared by the click handlers, the
 * result handler, the dialogs and their inner adapters.
 */
class SaleCarActivity2 : AppCompatActivity(), View.OnClickListener, SaleCarView {
    lateinit var context: Context
    /**
     * Created in initComponent. Every later use dereferences it with !!, so it must not be called
     * before onCreate has run.
     */
    private var presenter: SaleCarPresenter? = null
    /**
     * The single list dialog built by openDialog. Each item click listener dismisses it, and
     * openDialog will not open a second dialog while this one is showing.
     */
    var dialog: Dialog? = null
    /**
     * Selected lookup objects, filled from picker results or dialog taps. onSubmitClick reads
     * brand, model, trim, city, district, colour, class, fuel and body from these with !!, while
     * its checks only look at the TextViews that display them.
     */
    var brandData: CarBrandData? = null
    var modelData: CarModelData? = null
    var trimData: CarTrimYearWiseData? = null
    var cityData: CityData? = null
    var districtData: DistrictData? = null
    var colorData: ColourData? = null
    var classData: ClassData? = null
    var fuelData: FuelData? = null
    var bodyData: BodyData? = null

    /**
     * Ids of the current choices. Dialog listeners reset the dependent ones to empty strings,
     * clear() sets them to null, and onSubmitClick refills brand, model, trim, city and district
     * from the data objects.
     */
    var brandId: String? = null
    var yearId: String? = null
    var modelId: String? = null
    var trimId: String? = null
    var cityId: String? = null
    var districtId: String? = null
    var fuelId: String? = null
    var bodyId: String? = null
    /**
     * Request code for the gallery chooser. It is kept apart from the request codes below so
     * onActivityResult can tell the gallery result from the other results.
     */
    var PICK_IMAGE_MULTIPLE = 101
    /**
     * After setImageAdapter, index 0 is always File("") as the add-tile placeholder and the real
     * photos follow. A size of 1 therefore means no photo has been picked.
     */
    var imageArray: ArrayList<File>? = null
    /**
     * Built in onSubmitClick from imageArray without the placeholder. This is the list handed to
     * the presenter.
     */
    var imageArrayPass: ArrayList<File>? = null
    /**
     * Dates from openDatePicker come in two forms. The plain field holds dd/MM/yyyy for display;
     * the Pass field holds yyyy-MM-dd for the presenter and is the one the submit check tests for
     * emptiness.
     */
    var certDate = ""
    var certDatePass = ""
    var RegDate = ""
    var RegDatePass = ""

    /**
     * Request codes dispatched in onActivityResult. REQUEST_TRIM carries the brand wizard result,
     * REQUEST_page5 the class result, and REQUEST_FORM the result from the sale post list.
     */
    val REQUEST_FORM = 111
    val REQUEST_TRIM = 222
    val REQUEST_page2 = 333
    val REQUEST_page3 = 444
    val REQUEST_page4 = 555
    val REQUEST_page5 = 777
    val REQUEST_BODY_TYPE = 888
    val REQUEST_FUEL_TYPE = 999
    val REQUEST_SCANNER = 666

    /**
     * successCarType and CarTypeItemClickListener compare infoType with these values to pick a
     * dialog title and decide which id a tapped row fills.
     */
    val INFO_TYPE_FUEL = "fuel"
    val INFO_TYPE_TRANS = "trans"
    val INFO_TYPE_BODY = "body"

    /**
     * Power window and power steering are sent to the presenter as these text flags, not as
     * booleans.
     */
    val TRUE = "true"
    val FALSE = "false"

    /**
     * onSubmitClick overwrites km, owner, price and description from the edit texts. titleResult
     * changes only through a REQUEST_page2 result and otherwise goes out empty.
     */
    var kmResult = ""
    var ownerResult = ""
    var priceResult = ""
    var titleResult = ""
    var descResult = ""
    /**
     * Starts at HONGKONG_ID and is replaced when a state row is tapped. It is sent at submit and
     * used for city and district lookups.
     */
    var stateId = HONGKONG_ID
    var transmissionId = ""

    var infoType = ""
    /**
     * Both flags start as TRUE before the radio groups are touched, so the submit checks on them
     * see a non-empty value from the start.
     */
    var powerWindow = TRUE
    var powerSteering = TRUE
    /**
     * Sent with the listing. It keeps this default unless a REQUEST_page2 result supplies a RATE
     * extra.
     */
    var rate = "10"

    /**
     * Created in initComponent before the first setImageAdapter call, because that call notifies
     * this adapter.
     */
    lateinit var imageListAdapter: ImageListAdapter
    /**
     * Cleared when the sale post list is opened and after a successful submit. It is set again
     * from the EDIT_ID extra of a REQUEST_FORM result.
     */
    var postAdId: String? = null
    /**
     * Assigned only in the REQUEST_FORM branch of onActivityResult. Reading it before that branch
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var carDetailsResponse: CarDetailsResponse

    /**
     * Filled from the launch intent map. vinNumber is the value passed at submit; the scanner
     * result is written to the edVIN view, not to this field.
     */
    var plateNumber: String = ""
    var vinNumber: String = ""

    /**
     * Contact details from the launch intent. Without intent data they stay empty, and
     * isNtiProduct stays true; all of them are passed unchanged to the presenter.
     */
    var phoneNo = ""
    var whatsAppNo = ""
    var emailId = ""
    var isNtiProduct = true
    var countryCodePhoneNo: String = ""
    var countryCodeWhatsAppNo: String = ""

    /**
     * The order matters. The layout must be set before any synthetic view access, and context must
     * be set before initComponent builds the presenter and before any dialog uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard closed when the screen opens, even though edit texts are
        // present.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_sale_car2)
        context = this@SaleCarActivity2
        initToolBar()
        initComponent()
    }

    /**
     * actionbar!! throws if the layout's toolbar was not installed as the support action bar. The
     * post-list button is fully set up and listened to but starts hidden.
     */
    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        val actionbar: ActionBar? = supportActionBar
        actionbar!!.title = getString(R.string.create_ad)

        imgBack.visibility = View.VISIBLE

        imgMenu.visibility = View.GONE
        imgMenu.text = getString(R.string.your_post_list)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car, 0, 0, 0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()

        imgBack.setOnClickListener(this)
        imgMenu.setOnClickListener(this)

        // Runs before initComponent, so the plate, VIN and contact fields are set before any
        // submit can read them.
        initGetIntentData()
    }

    /**
     * Reads the launch map only if one is present. It then casts every key directly, so each
     * listed key must be present with the right type: String for text values and Boolean for
     * IS_NTI_PRODUCT.
     */
    private fun initGetIntentData() {
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val hashMapNew = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            plateNumber = hashMapNew["PLAT_NUMBER"] as String
            vinNumber = hashMapNew["VIN_NUMBER"] as String

            phoneNo = hashMapNew["PHONE_NO"] as String
            countryCodePhoneNo = hashMapNew["PHONE_NO_COUNTRY_CODE"] as String
            whatsAppNo = hashMapNew["WHATS_APP_NO"] as String
            countryCodeWhatsAppNo = hashMapNew["WHATS_APP_NO_COUNTRY_CODE"] as String

            emailId = hashMapNew["EMAIL_ID"] as String
            isNtiProduct = hashMapNew["IS_NTI_PRODUCT"] as Boolean
        }
    }

    /**
     * Wires every tappable section to onClick and builds the titles and hints with
     * Constant.makeSpannableString. The later steps run in a set order: create the photo list,
     * create the adapter, add the placeholder, create the presenter, then attach the radio,
     * indicator and text listeners.
     */
    private fun initComponent() {
        llBrand.setOnClickListener(this)
        llCity.setOnClickListener(this)
        llDetails.setOnClickListener(this)
        llColor.setOnClickListener(this)
        llClass.setOnClickListener(this)
        llBodyType.setOnClickListener(this)
        llFuelType.setOnClickListener(this)
        edCert.setOnClickListener(this)
        edRegDate.setOnClickListener(this)
        llSelectNoOfOwner.setOnClickListener(this)
        llSelectSeating.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        imgScanner.setOnClickListener(this)
        tvMonth.setOnClickListener(this)
        tvYear.setOnClickListener(this)

        tvTitlePhoto.text = Constant.makeSpannableString(getString(R.string.photos))
        tvTitleBrand.text = Constant.makeSpannableString(getString(R.string.brand))
        tvTitleColor.text = Constant.makeSpannableString(getString(R.string.color))
        tvTitleVehicleClass.text = Constant.makeSpannableString(getString(R.string.vehicle_class))
        tvTitleKms.text = Constant.makeSpannableString(getString(R.string.kms))
        tvTitleOwner.text = Constant.makeSpannableString(getString(R.string.owner))
        tvAmountSymbol.text = Constant.makeSpannableString(getCurrencySymbol(this))
        tvTitleSeat.text = Constant.makeSpannableString(getString(R.string.seat))
        tvTitleLicenceExp.text = Constant.makeSpannableString(getString(R.string.lic_exp))
        edCert.hint = Constant.makeSpannableString(getString(R.string.enter_date_of_cert_issue))
        edRegDate.hint = Constant.makeSpannableString(getString(R.string.enter_first_reg_date))
        edAdDesc.hint = Constant.makeSpannableString(getString(R.string.enter_your_description))
        tvTitleCity.text = Constant.makeSpannableString(getString(R.string.city_district))
        tvBodyType.text = Constant.makeSpannableString(getString(R.string.body_type))
        tvTitleFuelType.text = Constant.makeSpannableString(getString(R.string.fuel_type))

        // Must exist before setImageAdapter, which dereferences it with !!.
        imageArray = ArrayList()
        imageListAdapter = ImageListAdapter()
        setLinearLayoutManager(this@SaleCarActivity2, rvGalleryImage, 2)
        rvGalleryImage.adapter = imageListAdapter
        // Adds the placeholder, so the gallery opens with a single add tile.
        setImageAdapter()
        // Takes this activity both as the context and as the SaleCarView it reports to.
        presenter = SaleCarPresenter(this@SaleCarActivity2, this)

        radioGroupPowerWindow()
        radioGroupPowerSteering()
        // Paints the indicators for the current CountFill, which is still 0 here, so the first
        // step shows as running.
        wizardFormat()
        textChangeEvent()
    }


    /**
     * Kilometres and price re-run the step-five check on every edit, and the description re-runs
     * the step-seven check. Owner and seating are set from popup menus, which call callFunFive
     * themselves.
     */
    private fun textChangeEvent() {
        edKMS.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                callFunFive("edKMS", s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        edPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                callFunFive("edPrice", s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        edAdDesc.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                callSaveProgress()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }
    /**
     * Both parameters are ignored. The method rereads kilometres, owner, price and seating itself,
     * and FiveProcess makes CountFill change only when the all-filled state flips. For example,
     * with CountFill at 3, entering the last missing field moves it to 4; further typing leaves it
     * at 4; clearing price drops it back to 3.
     */
    fun callFunFive(CheckFrom: String, Value: String) {
        val kms = edKMS.text.toString().trim()
        val owner = edOwner.text.toString().trim()
        val price = edPrice.text.toString().trim()
        val seat = edSeat.text.toString().trim()

        if (!TextUtils.isEmpty(kms) && !TextUtils.isEmpty(owner) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(seat)) {
            // CountFill is pre-incremented, so customFillProcess receives the updated count.
            if (!FiveProcess){
                FiveProcess = true
                customFillProcess("Five", ++CountFill)
            }
        } else {
            if (FiveProcess) {
                FiveProcess = false
                customFillProcess("Five", --CountFill)
            }
        }
    }

    /**
     * Same transition logic as callFunFive, for section six: licence expiry month and year,
     * certificate date text and registration date text must all be non-empty. It is called after
     * each of those values changes.
     */
    fun callSixProgress() {
        val cert = edCert.text.toString().trim()
        val regDate = edRegDate.text.toString().trim()
        val month = tvMonth.text.toString().trim()
        val year = tvYear.text.toString().trim()
        if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(year) && !TextUtils.isEmpty(cert) && !TextUtils.isEmpty(
                regDate
            )
        ) {
            if (!SixProcess){
                SixProcess = true
                customFillProcess("Six", ++CountFill)
            }
        } else {
            if (SixProcess){
                SixProcess = false
                customFillProcess("Six", --CountFill)
            }
        }
    }

    /**
     * Counts the description section when its trimmed text turns non-empty. When the text is
     * cleared it uncounts the section and also resets descWirzard.
     */
    fun callSaveProgress() {
        val desc = edAdDesc.text.toString()
        if (!TextUtils.isEmpty(desc.trim())) {
            if (!SavenProcess){
                SavenProcess = true
                customFillProcess("Saven", ++CountFill)
            }
        } else {
            if (SavenProcess){
                SavenProcess = false
                descWirzard = false
                customFillProcess("Saven", --CountFill)
            }
        }
    }

    /**
     * Repaints the indicators without changing CountFill. It is called once from initComponent.
     */
    private fun wizardFormat() {
        customFillProcess("Oncreate", CountFill)
    }

    /**
     * Number of sections counted as complete. Every change goes through a pre-increment or
     * pre-decrement inside a customFillProcess call, so the indicator always receives the new
     * value.
     */
    var CountFill = 0
    /**
     * Set on the first successful photo pick. Removing photos later does not clear this flag and
     * does not lower CountFill.
     */
    var Photos = false
    /**
     * Flags that make each picker section raise CountFill at most once. The class, body type and
     * fuel type results all share classWirzard.
     */
    var brandWirzard = false
    var detailsWirzard = false
    var cityWirzard = false
    var colourWirzard = false
    var classWirzard = false
    var descWirzard = false

    /**
     * Whether sections five, six and seven are counted right now. Unlike the wizard flags above,
     * these flip back to false and let CountFill go down.
     */
    var FiveProcess = false
    var SixProcess = false
    var SavenProcess = false

    /**
     * Raised on the first completion of each picker section. The details result raises it without
     * touching CountFill.
     */
    var completeCount = 0

    /**
     * label is not read. For counts 1 to 8, steps 1 through i show as done, step i+1 as running
     * and the rest as pending; for example, i = 3 gives three done steps and a running fourth
     * step. A count of 6 marks both the seventh and eighth steps as running.
     */
    private fun customFillProcess(label: String, i: Int) {

        when (i) {
            1 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_running)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_pending)

            }
            2 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_running)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_pending)
            }
            3 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_running)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_pending)
            }
            4 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_running)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_pending)
            }
            5 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_running)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_pending)
            }
            6 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_running)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_running)
            }
            7 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_done)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_running)
            }
            8 -> {
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_done)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_done)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_done)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_done)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_done)
            }
            else -> {
                // Reached for 0, for negative values and for any count above 8, all of which show
                // the starting state with only the first step running.
                tvFirstStep.setBackgroundResource(R.drawable.shape_step_running)
                tvSecondStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvThreeStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvFourthStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvFiveStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSixStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvSevenStep.setBackgroundResource(R.drawable.shape_step_pending)
                tvEightStep.setBackgroundResource(R.drawable.shape_step_pending)

            }
        }
    }

    /**
     * Sets powerWindow from the checked button's label. The label must be exactly "Yes" to give
     * TRUE; any other text gives FALSE.
     */
    private fun radioGroupPowerWindow() {
        rgPowerWindow.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton = findViewById<View>(checkedId) as RadioButton
                val isSelectedDeliverOption = radioButton.text
                if (TextUtils.equals(isSelectedDeliverOption, "Yes")) {
                    powerWindow = TRUE
                } else {
                    powerWindow = FALSE
                }
            }
        })
    }

    /**
     * Same mapping as the power window group, applied to powerSteering.
     */
    private fun radioGroupPowerSteering() {
        rgPowerSteering.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton = findViewById<View>(checkedId) as RadioButton
                val isSelectedDeliverOption = radioButton.text
                if (TextUtils.equals(isSelectedDeliverOption, "Yes")) {
                    powerSteering = TRUE
                } else {
                    powerSteering = FALSE
                }
            }
        })
    }

    /**
     * Opens a date picker on today's date. Type 0 fills the certificate date and any other value
     * fills the registration date. Day and month are padded to two digits, and the month is
     * shifted from the picker's 0-based index, so day 5 with month index 2 in year Y becomes
     * 05/03/Y for display and Y-03-05 for submit.
     */
    private fun openDatePicker(type: Int) {
        val mcurrentDate = Calendar.getInstance()
        val mYear = mcurrentDate[Calendar.YEAR]
        val mMonth = mcurrentDate[Calendar.MONTH]
        val mDay = mcurrentDate[Calendar.DAY_OF_MONTH]
        // These locals are reassigned inside the listener and are not read outside it.
        var finalDayOfMonth = ""
        var finalMonthOfYear = ""
        val mDatePicker =
            DatePickerDialog(context, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker,
                    selectedyear: Int,
                    selectedmonth: Int,
                    selectedday: Int
                ) {
                    finalDayOfMonth =
                        if (selectedday < 10) "0$selectedday" else "" + selectedday
                    // DatePicker months run from 0 to 11, so 1 is added before padding.
                    val monthOfYear = selectedmonth + 1
                    finalMonthOfYear =
                        if (monthOfYear < 10) "0$monthOfYear" else "" + monthOfYear
                    if (type == 0) {
                        certDate = "$finalDayOfMonth/$finalMonthOfYear/$selectedyear"
                        certDatePass = "$selectedyear-$finalMonthOfYear-$finalDayOfMonth"
                        edCert.text = certDate
                        // Called after the text is set, so the section-six check sees the new
                        // date.
                        callSixProgress()
                    } else {
                        RegDate = "$finalDayOfMonth/$finalMonthOfYear/$selectedyear"
                        RegDatePass = "$selectedyear-$finalMonthOfYear-$finalDayOfMonth"
                        edRegDate.text = RegDate
                        callSixProgress()
                    }

                    Log.d("SELECT_DATE", "$selectedday/$monthOfYear/$selectedyear")

                }
            }, mYear, mMonth, mDay)
        mDatePicker.show()
    }

    /**
     * Routes every registered view to its handler by view id. Views not listed here do nothing.
     */
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()

            R.id.imgMenu -> {
                // Clearing the id first means a list that returns without EDIT_ID leaves the form
                // in create mode.
                postAdId = null
                startActivityforResult(this, SaleCarListActivity::class.java, REQUEST_FORM, false)
            }
            R.id.llBrand -> onBrandClick()
            R.id.llCity -> onCityClick()
            R.id.llDetails -> onDetailsClick()
            R.id.llColor -> onColorClick()
            R.id.llClass -> onClassClick()
            R.id.llBodyType -> onBodyTypeClick()
            R.id.llFuelType -> onFuelTypeClick()
            R.id.edCert -> openDatePicker(0)
            R.id.edRegDate -> openDatePicker(1)
            R.id.llSelectNoOfOwner -> popupMenuSelectNumberOfOwner(vi)
            R.id.llSelectSeating -> popupSelectSeating(vi)
            R.id.btnNext -> {
                onTwiceClick(vi)
                onSubmitClick()
            }
            // The REQUEST_SCANNER result is handled without checking the result code.
            R.id.imgScanner -> startActivityforResult(
                this,
                NumberScanActivity::class.java,
                REQUEST_SCANNER,
                false
            )

            // These popups set the licence expiry year and month that the submit checks and sends.
            R.id.tvYear -> popupMenuSelectYears(vi)
            R.id.tvMonth -> popupMenuSelectMonth(vi)
        }
    }

    /**
     * Resets the brand text, the ids and the location texts, and cuts the photos back to the
     * placeholder. It does not reset the data objects, the other fields, the wizard flags or
     * CountFill, so the step indicator keeps its progress.
     */
    fun clear() {
        tvBrand.text = ""
        brandId = null
        yearId = null
        modelId = null
        trimId = null
        fuelId = null
        bodyId = null
        transmissionId = ""
        tvState.text = ""
        tvCity.text = ""
        tvDistrict.text = ""

        // A fresh empty list; setImageAdapter then puts the placeholder back in.
        imageArray = ArrayList()
        setImageAdapter()
    }

    /**
     * Brings imageArray back to exactly one placeholder at index 0 followed by the real files in
     * their current order. For example, after picking c the list is ["", a, b, c]; the loop
     * removes "", giving [a, b, c], and the rebuild gives ["", a, b, c].
     */
    private fun setImageAdapter() {
        val imageArrayApiPass = ArrayList<File>()
        val listCalculate = ArrayList<File>()

        for (j in imageArray!!.indices) {
            // File("").toString() is its empty path, so this test finds the placeholder.
            if (TextUtils.isEmpty(imageArray!![j].toString())) {
                // Removing while looping over indices is safe here only because the loop breaks
                // right after the first removal.
                imageArray!!.remove(imageArray!![j])
                // Every call after the first finds a placeholder, so any photo change hides the
                // photo error that submit showed.
                tvErrorPhotos.visibility = View.INVISIBLE
                break
            }
        }

        listCalculate.addAll(imageArray!!)
        // The placeholder goes first, and ImageListAdapter draws index 0 as the add tile.
        imageArrayApiPass.add(File(""))
        imageArrayApiPass.addAll(listCalculate)

        // The contents are replaced in place rather than the list being reassigned.
        imageArray!!.clear()
        imageArray!!.addAll(imageArrayApiPass)

        // A full refresh is needed because every position after the placeholder can shift.
        imageListAdapter.notifyDataSetChanged()
    }

    /**
     * Draws imageArray directly: the empty-path entry becomes the add tile and every other entry
     * shows its decoded photo with a remove button.
     */
    inner class ImageListAdapter : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_gallery_image_list_cell, parent, false)
            )
        }

        override fun getItemCount(): Int {
            // The count includes the placeholder, so an empty selection still shows one tile.
            return imageArray!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // An empty path marks the placeholder, which shows only the plus icon and the dashed
            // border.
            if (TextUtils.isEmpty(imageArray!![position].toString())) {
                holder.imgRemove.visibility = View.GONE
                holder.img.visibility = View.GONE
                holder.imgPlus.visibility = View.VISIBLE
                holder.llBorder.setBackgroundResource(R.drawable.shape_photo_border)
            } else {
                holder.imgRemove.visibility = View.VISIBLE
                holder.img.visibility = View.VISIBLE
                holder.imgPlus.visibility = View.GONE
                try {
                    // Decodes the full-size file from its path. decodeFile returns null when it
                    // cannot read the file, and setImageBitmap(null) then shows no image.
                    val bitMap: Bitmap? = BitmapFactory.decodeFile(imageArray!![position].absolutePath)
                    holder.img.setImageBitmap(bitMap)
                    holder.llBorder.setBackgroundResource(0)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }

            }

            // Uses the position captured at bind time. remove(Object) deletes the first entry
            // whose path is equal, and setImageAdapter then renumbers and rebinds every tile.
            holder.imgRemove.setOnClickListener {
                imageArray!!.remove(imageArray!![position])
                setImageAdapter()
            }

            // Only the placeholder tile opens the gallery; taps on photo tiles do nothing here.
            holder.itemView.setOnClickListener {
                if (TextUtils.isEmpty(imageArray!![position].toString())) {
                    selectPhotosFromGallery()
                }
            }
        }

        /**
         * Looks up its views once, so binding does not search the layout again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var img: ImageView
            var imgRemove: ImageView
            var imgPlus: ImageView
            var llBorder: LinearLayout

            init {
                img = itemView.findViewById(R.id.img)
                imgRemove = itemView.findViewById(R.id.imgRemove)
                imgPlus = itemView.findViewById(R.id.imgPlus)
                llBorder = itemView.findViewById(R.id.llBorder)
            }
        }

    }

    /*
    * Get Brand list
    * */
    private fun onBrandClick() {
        // The brand wizard returns brand, model and trim as JSON extras under REQUEST_TRIM, and
        // onActivityResult reads them.
        startActivityforResult(this, WizardPage1Activity::class.java, REQUEST_TRIM, false)
    }


    /*
* Select city and district
* */
    fun onCityClick() {
        // The city wizard returns city and district JSON under REQUEST_page3.
        startActivityforResult(this, WizardPage3Activity::class.java, REQUEST_page3, false)
    }

    /*
    * Upload Sale post
    * */
    private fun onSubmitClick() {
        // Checks run in a fixed order, and the first one that fails shows its toast and stops the
        // submit. Picker sections are judged by their displayed text, not by their data objects.
        if (TextUtils.isEmpty(tvBrand.text.toString())) {
            ToastMessage(this@SaleCarActivity2, getString(R.string.please_select_your_car_brand))
            return
        }

        if (TextUtils.isEmpty(tvColor.text.toString())) {
            ToastMessage(this@SaleCarActivity2, getString(R.string.please_select_color))
            return
        }

        if (TextUtils.isEmpty(tvClass.text.toString())) {
            ToastMessage(this@SaleCarActivity2, getString(R.string.please_select_vehicle_class))
            return
        }

        if (TextUtils.isEmpty(tvBodyTypeName.text.toString())) {
            ToastMessage(this@SaleCarActivity2, getString(R.string.please_select_body_type))
            return
        }

        if (TextUtils.isEmpty(tvFuelType.text.toString())) {
            ToastMessage(this@SaleCarActivity2, getString(R.string.please_select_fuel_type))
            return
        }


        // These fields are overwritten from the edit texts here, replacing anything a
        // REQUEST_page2 result put in them.
        kmResult = edKMS.text.toString().trim()
        ownerResult = edOwner.text.toString().trim()
        priceResult = edPrice.text.toString().trim()

        if (TextUtils.isEmpty(kmResult)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_enter_vehicle_kms)
            )
            return
        }
        if (TextUtils.isEmpty(ownerResult)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_number_of_owner)
            )
            return
        }

        if (TextUtils.isEmpty(priceResult)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_enter_sale_price)
            )
            return
        }

        // Licence expiry month and year as shown by the popups. They are sent as text, exactly as
        // displayed.
        val stateLicMonth = tvMonth.text.toString().trim()
        val statLicYear = tvYear.text.toString().trim()

        Log.e("RegDatePass", RegDatePass)
        Log.e("certDatePass", certDatePass)

        if (TextUtils.isEmpty(stateLicMonth)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_expiry_license_month)
            )
            return
        }

        if (TextUtils.isEmpty(statLicYear)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_expiry_license_year)
            )
            return
        }

        // certDatePass is set only by the date picker, so this passes only after the user picked a
        // certificate date.
        if (TextUtils.isEmpty(certDatePass)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_date_of_cert_date)
            )
            return
        }

        if (TextUtils.isEmpty(RegDatePass)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_reg_date)
            )
            return
        }

        // The description is trimmed before both the check and the send.
        descResult = edAdDesc.text.toString().trim()
        if (TextUtils.isEmpty(descResult)) {
            ToastMessage(this@SaleCarActivity2, getString(R.string.please_enter_description))
            return
        }

        // tvCity can also hold a state name written by StateItemClickListener.
        if (TextUtils.isEmpty(tvCity.text.toString())) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_your_city_or_district)
            )
            return
        }

        if (TextUtils.isEmpty(powerWindow)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_power_window_or_not)
            )
            return
        }
        if (TextUtils.isEmpty(powerSteering)) {
            ToastMessage(
                this@SaleCarActivity2,
                getString(R.string.please_select_power_steering_or_not)
            )
            return
        }

        //to prevent sending dummy empty list
        if (imageArray!!.size == 1) {
            // Stops with the inline photo error, not a toast.
            tvErrorPhotos.visibility = View.VISIBLE
            return
        }

        // The year sent comes from the chosen trim, not from any year view.
        val year = trimData!!.year.toString()
        val seating = edSeat.text.toString().trim()
        // Ids are taken from the selected objects here, replacing the ids set by the dialog item
        // listeners.
        brandId = brandData!!.brand_id
        modelId = modelData!!.id
        trimId = trimData!!.id
        cityId = cityData!!.id
        districtId = districtData!!.id

        // Copies the photos and drops index 0, the placeholder; for example, ["", a, b] becomes
        // [a, b].
        imageArrayPass = ArrayList()
        imageArrayPass!!.addAll(imageArray!!)

        if (!imageArrayPass!!.isEmpty()) {
            if (imageArrayPass!!.size > 0) {
                imageArrayPass!!.removeAt(0)

            }
        }

        // Removes at most one more empty entry if one is still present.
        for (j in imageArrayPass!!.indices) {
            if (TextUtils.isEmpty(imageArrayPass!![j].toString())) {
                imageArrayPass!!.remove(imageArrayPass!![j])
                break
            }
        }
        imageArrayPass = ArrayList()
        imageArrayPass!!.addAll(imageArray!!)

        if (!imageArrayPass!!.isEmpty()) {
            if (imageArrayPass!!.size > 0) {
                imageArrayPass!!.removeAt(0)
            }
        }

        for (j in imageArrayPass!!.indices) {
            if (TextUtils.isEmpty(imageArrayPass!![j].toString())) {
                imageArrayPass!!.remove(imageArrayPass!![j])
                break
            }
        }
        // The arguments are positional and must match the presenter method's parameter order.
        // Fuel, body, class and colour ids come from the picked data objects, not from fuelId or
        // bodyId.
        presenter!!.postCarSellPreview(
            brandId!!,
            year,
            modelId!!,
            trimId!!,
            fuelData!!.id,
            bodyData!!.id,
            transmissionId,
            kmResult,
            ownerResult,
            rate,
            titleResult,
            descResult,
            imageArrayPass!!,
            priceResult,
            stateId,
            cityId!!,
            districtId!!,
            powerWindow,
            powerSteering,
            vinNumber,
            classData!!.id,
            colorData!!.id,
            seating,
            stateLicMonth,
            statLicYear,
            RegDatePass,
            certDatePass,
            plateNumber,
            isNtiProduct,
            whatsAppNo,
            phoneNo,
            emailId,
            countryCodePhoneNo,
            countryCodeWhatsAppNo

        )
    }

    /**
     * The details wizard's result supplies kilometres, owner, price, rate, title and description
     * under REQUEST_page2.
     */
    private fun onDetailsClick() {
        startActivityforResult(this, WizardPage2Activity::class.java, REQUEST_page2, false)
    }

    /**
     * WizardPage4Activity serves the colour, class, body type and fuel type lists.
     * CHECK_FROM_COMMON tells it which list to show, and the request code tells onActivityResult
     * which result came back.
     */
    private fun onColorClick() {
        val hashMap = HashMap<String, Any>()
        hashMap["CHECK_FROM_COMMON"] = "COLOR"
        startActivityforResultWithData(
            this,
            WizardPage4Activity::class.java,
            REQUEST_page4,
            hashMap,
            false
        )
    }

    /**
     * Same activity as the colour picker, opened with the CLASS key; its result arrives under
     * REQUEST_page5.
     */
    private fun onClassClick() {
        val hashMap = HashMap<String, Any>()
        hashMap["CHECK_FROM_COMMON"] = "CLASS"
        startActivityforResultWithData(
            this,
            WizardPage4Activity::class.java,
            REQUEST_page5,
            hashMap,
            false
        )
    }

    /*
    * Open body type
    * */
    private fun onBodyTypeClick() {
        // Opened with the BODY_TYPE key; its result fills bodyData and the body type text.
        val hashMap = HashMap<String, Any>()
        hashMap["CHECK_FROM_COMMON"] = "BODY_TYPE"
        startActivityforResultWithData(
            this,
            WizardPage4Activity::class.java,
            REQUEST_BODY_TYPE,
            hashMap,
            false
        )
    }

    /**
     * Opened with the FUEL_TYPE key; its result fills fuelData and the fuel type text.
     */
    private fun onFuelTypeClick() {
        val hashMap = HashMap<String, Any>()
        hashMap["CHECK_FROM_COMMON"] = "FUEL_TYPE"
        startActivityforResultWithData(
            this,
            WizardPage4Activity::class.java,
            REQUEST_FUEL_TYPE,
            hashMap,
            false
        )
    }

    /**
     * Asks for images with multiple selection allowed. onActivityResult reads several picks from
     * clipData and a single pick from data.
     */
    fun selectPhotosFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            PICK_IMAGE_MULTIPLE
        )
    }

    /*
    * Loading..
    * */
    override fun showProgress() {
        // Both forward to the shared progress helpers with this activity's context.
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    /*
    * Brand List success
    * */
    override fun successCarBrand(data: List<CarBrandData>) {
        // Each success callback fills exactly one list slot of openDialog. openDialog picks the
        // adapter from the first non-null list in parameter order.
        openDialog("Select Brand", data, null, null, null, null, null, null, null)
    }

    override fun successCarYear(data: List<CarYearData>) {
        openDialog("Select Year", null, data, null, null, null, null, null, null)
    }

    override fun successCarModel(data: List<CarModelData>) {
        openDialog("Select Model", null, null, data, null, null, null, null, null)
    }

    override fun successCarTrim(data: List<CarTrimData>) {
        openDialog("Select Trim", null, null, null, data, null, null, null, null)
    }

    /**
     * Ignored while infoType is empty. The title follows infoType, and an unrecognised value gives
     * an empty title.
     */
    override fun successCarType(data: List<CarTypeData>) {
        if (!TextUtils.isEmpty(infoType)) {
            openDialog(
                if ((infoType.equals(INFO_TYPE_BODY))) {
                    "Select Body"
                } else if ((infoType.equals(INFO_TYPE_TRANS))) {
                    "Select Transmission"
                } else if ((infoType.equals(INFO_TYPE_FUEL))) {
                    "Select Fuel"
                } else {
                    ""
                },
                null,
                null,
                null,
                null,
                data,
                null,
                null,
                null
            )
        }
    }

    /*
    * State List success
    * */
    override fun successState(data: List<StateData>) {
        // State, city and district lists use string resources for their titles and feed the chain
        // state, then city, then district.
        openDialog(getString(R.string.state), null, null, null, null, null, data, null, null)
    }

    override fun successCity(data: List<CityData>) {
        openDialog(getString(R.string.city), null, null, null, null, null, null, data, null)
    }

    override fun successDistrict(data: List<DistrictData>) {
        openDialog(
            getString(R.string.district),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            data
        )
    }

    /*
    * Submit success: open the sale post list and reset the form
    * */
    override fun successCarSalePostUpdate(data: String) {
        // Opens the sale post list with the static key "Submit", then clears the form for the next
        // listing.
        ToastMessage(this@SaleCarActivity2, getString(R.string.submit_successfully))
        startActivityforResultWithDataStaticKey(
            this,
            SaleCarListActivity::class.java,
            REQUEST_FORM,
            "Submit", false
        )

        // Resetting the id means the next submit starts without an edit id.
        postAdId = null
        clear()
    }

    /**
     * Opens the details screen in preview mode for the ad id that the preview response returned.
     */
    override fun successCarSalePreview(data: CarSellPreviewResponse) {
        val map = HashMap<String, Any>()
        map["PREVIEW_ID"] = data.ad_id
        map["IS_PREVIEW"] = true
        NewIntentWithData(
            context as Activity,
            CarDetailsActivity::class.java,
            map,
            false,
            false
        )
    }

    override fun error(e: Throwable) {
        // Passes the error on to the shared handler as an ANError.
        onError(this@SaleCarActivity2, e as ANError)
    }

    /**
     * Builds a new list dialog for whichever list is non-null, checking them in parameter order. A
     * non-null but empty list leaves the list without an adapter, and the dialog still opens with
     * its title.
     */
    private fun openDialog(
        title: String,
        brandObject: List<CarBrandData>?,
        yearData: List<CarYearData>?,
        modelData: List<CarModelData>?,
        trimData: List<CarTrimData>?,
        typeData: List<CarTypeData>?,
        stateData: List<StateData>?,
        cityData: List<CityData>?,
        districtData: List<DistrictData>?
    ) {
        // Returns without doing anything while a dialog is showing, so a second response cannot
        // stack another dialog on top.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_select_from_list)
        // Only the back button closes the dialog; touches outside it are ignored.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(true)
        // Full width and content height. The transparent window background lets the layout's own
        // shape show.
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val dialogData: RecyclerView = dialog!!.findViewById(R.id.rvDialogList)
        (dialog!!.findViewById<View>(R.id.tvDialogTitle) as TextView).text = title
        if (brandObject != null) {
            if (!brandObject.isEmpty()) {
                val carBrandListAdapter = CarBrandListAdapter(brandObject)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carBrandListAdapter
            }
        } else if (yearData != null) {
            if (!yearData.isEmpty()) {
                val carYearListAdapter = CarYearListAdapter(yearData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carYearListAdapter
            }
        } else if (modelData != null) {
            if (!modelData.isEmpty()) {
                val carModelListAdapter = CarModelListAdapter(modelData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carModelListAdapter
            }
        } else if (trimData != null) {
            if (!trimData.isEmpty()) {
                val carTrimListAdapter = CarTrimListAdapter(trimData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carTrimListAdapter
            }
        } else if (typeData != null) {
            if (!typeData.isEmpty()) {
                val carTypeListAdapter = CarTypeListAdapter(typeData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carTypeListAdapter
            }
        } else if (stateData != null) {
            if (!stateData.isEmpty()) {
                val carTypeListAdapter = StateListAdapter(stateData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carTypeListAdapter
            }
        } else if (cityData != null) {
            if (!cityData.isEmpty()) {
                val carTypeListAdapter = CityListAdapter(cityData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = carTypeListAdapter
            }
        } else if (districtData != null) {
            if (!districtData.isEmpty()) {
                val districtListAdapter = DistrictListAdapter(districtData)
                setLinearLayoutManager(this@SaleCarActivity2, dialogData, 0)
                dialogData.adapter = districtListAdapter
            }
        }
        // The dialog is shown even when no adapter was attached.
        dialog!!.show()
    }

    /**
     * Rows show brand_name. Each bind attaches a new listener holding this adapter and the row
     * position.
     */
    inner class CarBrandListAdapter(val AdapterList: List<CarBrandData>) :
        RecyclerView.Adapter<CarBrandListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].brand_name
            holder.itemView.setOnClickListener(CarBrandItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show the year text, and a tap goes to CarYearItemClickListener.
     */
    inner class CarYearListAdapter(val AdapterList: List<CarYearData>) :
        RecyclerView.Adapter<CarYearListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].year
            holder.itemView.setOnClickListener(CarYearItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show model_name, and a tap goes to CarModelItemClickListener.
     */
    inner class CarModelListAdapter(val AdapterList: List<CarModelData>) :
        RecyclerView.Adapter<CarModelListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].model_name
            holder.itemView.setOnClickListener(CarModelItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show car_trim, and a tap builds the year-wise trim object.
     */
    inner class CarTrimListAdapter(val AdapterList: List<CarTrimData>) :
        RecyclerView.Adapter<CarTrimListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].car_trim
            holder.itemView.setOnClickListener(CarTrimItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show the type name. The same adapter serves body, transmission and fuel lists, told
     * apart by infoType.
     */
    inner class CarTypeListAdapter(val AdapterList: List<CarTypeData>) :
        RecyclerView.Adapter<CarTypeListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].name
            holder.itemView.setOnClickListener(CarTypeItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show province_name, and a tap loads the cities of that state.
     */
    inner class StateListAdapter(val AdapterList: List<StateData>) :
        RecyclerView.Adapter<StateListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].province_name
            holder.itemView.setOnClickListener(StateItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show city_name, and a tap loads that city's districts.
     */
    inner class CityListAdapter(val AdapterList: List<CityData>) :
        RecyclerView.Adapter<CityListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].city_name
            holder.itemView.setOnClickListener(CityItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Rows show area_name with its first letter capitalised by
     * Constant.strignToFirstLetterCapital.
     */
    inner class DistrictListAdapter(val AdapterList: List<DistrictData>) :
        RecyclerView.Adapter<DistrictListAdapter.ViewHolder>() {

        val activity get() = this@SaleCarActivity2
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_dialog_list_cell, viewGroup, false)
            return ViewHolder(layoutView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text =
                Constant.strignToFirstLetterCapital(AdapterList[position].area_name)
            holder.itemView.setOnClickListener(DistrictItemClickListener(this, position))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    /**
     * Stores the brand and shows its name. It resets the year, model and trim ids to empty strings
     * because they belong to the earlier brand.
     */
    inner class CarBrandItemClickListener(
        private val adapter: CarBrandListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            brandData = adapterList
            brandId = adapterList.brand_id
            // Reset to empty strings here, while clear() sets these ids to null.
            yearId = ""
            modelId = ""
            trimId = ""
            tvBrand.text = adapterList.brand_name
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }

    }

    /**
     * Stores the year and resets the model and trim ids. It writes the year into tvYear, the view
     * that submit reads as the licence expiry year.
     */
    inner class CarYearItemClickListener(
        private val adapter: CarYearListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            yearId = adapterList.year
            modelId = ""
            trimId = ""
            tvYear.text = adapterList.year
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Stores the model and resets the trim id. The brand text is replaced by the model name alone.
     */
    inner class CarModelItemClickListener(
        private val adapter: CarModelListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            modelData = adapterList
            modelId = adapterList.id
            trimId = ""
            tvBrand.text = modelData!!.model_name
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Converts the trim row into the year-wise form used at submit. year.toInt() throws
     * NumberFormatException if the year text is not a whole number.
     */
    inner class CarTrimItemClickListener(
        private val adapter: CarTrimListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            trimData = CarTrimYearWiseData(adapterList.car_trim, adapterList.id, adapterList.year.toInt())
            trimId = adapterList.id
            tvBrand.text = trimData!!.car_trim
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            // Shares brandWirzard with the REQUEST_TRIM result, so whichever arrives first counts
            // the brand section once.
            if (!brandWirzard) {
                completeCount += 1
                customFillProcess("Brand", ++CountFill)
                brandWirzard = true
            }
        }
    }

    /**
     * What a tap does depends on infoType. Body sets bodyId and its text; transmission sets
     * transmissionId and asks for the body list next; fuel sets fuelId and its text, then asks for
     * the fuel list again.
     */
    inner class CarTypeItemClickListener(
        private val adapter: CarTypeListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            if (!TextUtils.isEmpty(infoType)) {
                if ((infoType.equals(INFO_TYPE_BODY))) {
                    bodyId = adapterList.id
                    tvBodyTypeName.text = adapterList.name
                } else if ((infoType.equals(INFO_TYPE_TRANS))) {
                    // Asking for the body list chains the body choice straight after the
                    // transmission choice.
                    transmissionId = adapterList.id
                    presenter!!.getCarType(INFO_TYPE_BODY)
                } else if ((infoType.equals(INFO_TYPE_FUEL))) {
                    fuelId = adapterList.id
                    tvFuelType.text = adapterList.name
                    presenter!!.getCarType(INFO_TYPE_FUEL)
                }
            }
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Stores the state and shows its name in the city text, then asks the presenter for that
     * state's cities.
     */
    inner class StateItemClickListener(
        private val adapter: StateListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            stateId = adapterList.id
            tvCity.text = adapterList.province_name
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            // Uses the stateId just set, so the city list belongs to the tapped state.
            presenter!!.getCity(stateId)
        }
    }

    /**
     * Stores the city id, shows the city name in the district text, then asks for districts using
     * both the state and the city.
     */
    inner class CityItemClickListener(
        private val adapter: CityListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            cityId = adapterList.id
            tvDistrict.text = adapterList.city_name
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            presenter!!.getDistrict(stateId, cityId!!)
        }
    }

    /**
     * Stores the district and shows its capitalised name, replacing the city name in the district
     * text.
     */
    inner class DistrictItemClickListener(
        private val adapter: DistrictListAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(vi: View) {
            val adapterList = adapter.AdapterList[position]
            districtId = adapterList.id
            tvDistrict.text = Constant.strignToFirstLetterCapital(adapterList.area_name)
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
    }

    /**
     * The animation helper runs after the activity has finished via super.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this@SaleCarActivity2, false, true)
    }

    /**
     * Dispatches on the request code. Every branch except the gallery and scanner ones also
     * requires RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_MULTIPLE) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK gallery result is assumed to carry an intent.
                val clip = data!!.clipData
                // Several picks arrive in clipData and a single pick in data. Each uri becomes a
                // File through JavaUtil.getFilePath; for example, three picks add three files
                // after the placeholder, and setImageAdapter then rebuilds the list.
                if (clip != null) {
                    for (i in 0 until clip.itemCount) {
                        val item = clip.getItemAt(i)
                        val uri = item.uri
                        Log.d("IMAGE_SELECTOR", "multiple photo $uri")
                        imageArray!!.add(
                            File(
                                JavaUtil.getFilePath(
                                    context,
                                    uri
                                )
                            )
                        )
                    }
                    setImageAdapter()
                } else {
                    val uri = data.data
                    imageArray!!.add(
                        File(
                            JavaUtil.getFilePath(
                                context,
                                uri
                            )
                        )
                    )
                    setImageAdapter()
                }

                // Counts the photo section once, on the first successful pick.
                if (!Photos) {
                    Photos = true
                    customFillProcess("Photo", ++CountFill)
                }
            }
        } else if (requestCode == REQUEST_FORM && resultCode == RESULT_OK) {
            // Reads the edit payload JSON and its id, then switches the visible sections for
            // editing.
            val from = data?.getStringExtra("EDIT")
            postAdId = data!!.getStringExtra("EDIT_ID")
            carDetailsResponse = Gson().fromJson(from, CarDetailsResponse::class.java)

            div1.visibility = View.VISIBLE
            div3.visibility = View.GONE
            div4.visibility = View.GONE

        } else if (requestCode == REQUEST_TRIM && resultCode == RESULT_OK) {
            // The brand wizard returns three JSON strings, and the brand text shows them as
            // "brand, model, trim".
            val brandString = data?.getStringExtra("CAR_BRAND")
            val modelString = data?.getStringExtra("CAR_MODEL")
            val trimString = data?.getStringExtra("CAR_TRIM")
            brandData = Gson().fromJson(brandString, CarBrandData::class.java)
            modelData = Gson().fromJson(modelString, CarModelData::class.java)
            trimData = Gson().fromJson(trimString, CarTrimYearWiseData::class.java)
            tvBrand.text =
                brandData!!.brand_name + ", " + modelData!!.model_name + ", " + trimData!!.car_trim
            if (!brandWirzard) {
                completeCount += 1
                customFillProcess("Brand", ++CountFill)
                brandWirzard = true
            }
        } else if (requestCode == REQUEST_page2 && resultCode == RESULT_OK) {
            // If an extra is missing, toString() on the null result gives the text "null", which
            // is then stored and shown.
            kmResult = data?.getStringExtra("KM").toString()
            ownerResult = data?.getStringExtra("OWNER").toString()
            priceResult = data?.getStringExtra("PRICE").toString()
            rate = data?.getStringExtra("RATE").toString()

            titleResult = data?.getStringExtra("TITLE").toString()
            descResult = data?.getStringExtra("DESC").toString()

            // The summary shows kilometres, owner and description joined with commas.
            tvDetails.text = kmResult + ", " + ownerResult + ", " + descResult
            // The details section raises completeCount but not CountFill, so it does not move the
            // step indicator.
            if (!detailsWirzard) {
                completeCount += 1
                detailsWirzard = true
            }
        } else if (requestCode == REQUEST_page3 && resultCode == RESULT_OK) {
            // City and district arrive together, and their names are shown joined with a comma.
            val cityString = data?.getStringExtra("CITY")
            val districtString = data?.getStringExtra("DISTRICT")

            cityData = Gson().fromJson(cityString, CityData::class.java)
            districtData = Gson().fromJson(districtString, DistrictData::class.java)

            tvCity.text = cityData!!.city_name + ", " + districtData!!.area_name
            if (!cityWirzard) {
                completeCount += 1
                customFillProcess("City", ++CountFill)
                cityWirzard = true
            }
        } else if (requestCode == REQUEST_page4 && resultCode == RESULT_OK) {
            // The colour result is shown by its car_colour name and counts once under
            // colourWirzard.
            val colorString = data?.getStringExtra("COLOUR")
            colorData = Gson().fromJson(colorString, ColourData::class.java)
            tvColor.text = colorData!!.car_colour
            if (!colourWirzard) {
                completeCount += 1
                customFillProcess("Color", ++CountFill)
                colourWirzard = true
            }
        } else if (requestCode == REQUEST_page5 && resultCode == RESULT_OK) {
            // The class result is shown by its car_class name and sets classWirzard.
            val classString = data?.getStringExtra("CLASS")
            classData = Gson().fromJson(classString, ClassData::class.java)
            tvClass.text = classData!!.car_class
            if (!classWirzard) {
                completeCount += 1
                customFillProcess("Class", ++CountFill)
                classWirzard = true
            }
        } else if (requestCode == REQUEST_BODY_TYPE && resultCode == RESULT_OK) {
            // Shares classWirzard with the class and fuel results, so only the first of these
            // three to arrive raises CountFill.
            val classString = data?.getStringExtra("BODY_TYPE")
            bodyData = Gson().fromJson(classString, BodyData::class.java)
            tvBodyTypeName.text = bodyData!!.name
            if (!classWirzard) {
                completeCount += 1
                customFillProcess("Class", ++CountFill)
                classWirzard = true
            }
        } else if (requestCode == REQUEST_FUEL_TYPE && resultCode == RESULT_OK) {
            // Fuel result handling follows the same classWirzard rule as the body and class
            // results.
            val classString = data?.getStringExtra("FUEL_TYPE")
            fuelData = Gson().fromJson(classString, FuelData::class.java)
            tvFuelType.text = fuelData!!.name
            if (!classWirzard) {
                completeCount += 1
                customFillProcess("Class", ++CountFill)
                classWirzard = true
            }
        } else if (requestCode == REQUEST_SCANNER) {
            // Only a result carrying a DETECTIONS extra is written to the VIN field; otherwise the
            // typed value is kept.
            data?.getStringExtra("DETECTIONS")?.let { edVIN.setText(it) }
        }

    }

    /**
     * Lists the expiry months from Constant in order, using each index as group, id and order. A
     * pick copies the title to tvMonth and rechecks section six.
     */
    private fun popupMenuSelectMonth(vi: View) {
        val menu1 = PopupMenu(this, vi)
        val list = ArrayList<String>(Constant.GetExpiryMonthArrayList())
        for (i in list.indices) {
            menu1.menu.add(i, i, i, list[i])
        }
        menu1.setOnMenuItemClickListener { item ->
            tvMonth.text = item.title
            callSixProgress()
            // Returning false leaves the menu click unconsumed.
            false
        }
        menu1.show()
    }

    /**
     * Same as the month popup, using the expiry year list and tvYear.
     */
    private fun popupMenuSelectYears(vi: View) {
        val menu1 = PopupMenu(this, vi)
        val list = ArrayList<String>(Constant.GetExpiryYearsArrayList())
        for (i in list.indices) {
            menu1.menu.add(i, i, i, list[i])
        }
        menu1.setOnMenuItemClickListener { item ->
            tvYear.text = item.title
            callSixProgress()
            false
        }
        menu1.show()
    }

    /**
     * Writes the picked owner count into edOwner and then reruns the section-five check. That
     * check rereads the field text, so the second argument does not matter.
     */
    private fun popupMenuSelectNumberOfOwner(vi: View) {
        val menu1 = PopupMenu(this, vi)
        val list = ArrayList<String>(Constant.getNumberOfOwner())
        for (i in list.indices) {
            menu1.menu.add(i, i, i, list[i])
        }
        menu1.setOnMenuItemClickListener { item ->
            edOwner.text = item.title
            callFunFive("edOwner", edOwner.toString().trim())
            false
        }
        menu1.show()
    }

    /**
     * Writes the picked seating value into edSeat and then reruns the section-five check, which
     * needs seating along with kilometres, owner and price.
     */
    private fun popupSelectSeating(vi: View) {
        val menu1 = PopupMenu(this, vi)
        val list = ArrayList<String>(Constant.getNumberOfSeating())
        for (i in list.indices) {
            menu1.menu.add(i, i, i, list[i])
        }
        menu1.setOnMenuItemClickListener { item ->
            edSeat.text = item.title
            callFunFive("edSeat", edSeat.toString().trim())
            false
        }
        menu1.show()
    }
}
