/*
 * Runs a form for selling a car: the user picks brand, year, model and trim in a dependent chain,
 * picks fuel, body and transmission, picks state, city and district, fills in text fields, rates
 * the condition and attaches photos. Each pick button asks SaleCarPresenter for a list. The
 * presenter answers through a success method that opens one shared list dialog, and that dialog's
 * adapter writes the chosen name into a TextView and the id into a field. Editing starts when
 * SaleCarListActivity returns a post as JSON: fillUpData fills the form and downloads its images.
 * Submit validates every field and sends an update only while postAdId is set.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.user.carpos.SaleCarListActivity
import com.garlador.mall.controller.JavaUtil
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.CarSellPreviewResponse
import com.garlador.mall.model.car_sale.CarTrimData
import com.garlador.mall.model.car_sale.CarTypeData
import com.garlador.mall.model.car_sale.CarYearData
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.presenter.user.carpos.sale.SaleCarPresenter
import com.garlador.mall.utils.HONGKONG_ID
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.views.user.carpos.sale.SaleCarView

import kotlinx.android.synthetic.main.activity_sale_car.*

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.URL

import kotlin.math.roundToInt

class SaleCarActivity : AppCompatActivity(), View.OnClickListener, SaleCarView {
    /**
     * These values are stored in infoType and passed to presenter.getCarType. Both successCarType
     * and CarTypeListAdapter read infoType again later to tell whether the list that came back is
     * fuel, transmission or body.
     */
    val INFO_TYPE_FUEL = "fuel"
    val INFO_TYPE_TRANS = "trans"
    val INFO_TYPE_BODY = "body"
    /**
     * Request code for the gallery picker started in selectPhotosFromGallery; onActivityResult
     * matches it.
     */
    var PICK_IMAGE_MULTIPLE = 101
    /**
     * Request code for SaleCarListActivity, used by both the menu button and a successful update.
     * A RESULT_OK reply under this code is read as a post to edit.
     */
    val REQUEST_FORM = 111
    /**
     * String flags sent for power window and power steering. The empty initial value means the
     * question is unanswered, and submit rejects it.
     */
    val TRUE = "true"
    val FALSE = "false"

    lateinit var context: Context
    private var presenter: SaleCarPresenter? = null
    var dialog: Dialog? = null
    lateinit var imageListAdapter: ImageListAdapter
    /**
     * Photo files shown in the grid. An entry whose path string is empty is the add-photo
     * placeholder cell. ImageListAdapter reads this field directly, so after this list is replaced
     * or changed, setImageAdapter must run to restore the placeholder and refresh the grid.
     */
    var imageArray: ArrayList<File>? = null
    /**
     * These ids are set by the dialog adapters or by fillUpData, and are reset to null when a
     * parent pick is reopened. Submit checks only that the matching TextView is non-empty and then
     * unwraps these ids with !!, so each text and its id have to be set together.
     */
    var brandId: String? = null
    var yearId: String? = null
    var modelId: String? = null
    var trimId: String? = null
    var fuelId: String? = null
    var bodyId: String? = null
    /**
     * Held as an empty string rather than null, so it is passed to updateCarSell without
     * unwrapping.
     */
    var transmissionId: String = ""
    /**
     * onCityClick passes this straight to getCity, so cities can be listed before any state has
     * been picked.
     */
    var stateId: String = HONGKONG_ID
    var cityId: String? = null
    var districtId: String? = null
    /**
     * Category of the last getCarType request. It is read when the asynchronous result arrives and
     * again when a list item is tapped, so it must not change in between.
     */
    var infoType = ""
    var powerWindow: String = ""
    var powerSteering: String = ""
    /**
     * Rounded condition rating as a string. It stays empty until the rating bar changes or
     * fillUpData sets it.
     */
    var rate: String = ""
    /**
     * Id of the post being edited. It is set from the EDIT_ID extra and cleared by the menu button
     * and after a successful update. While it is null, submit validates but sends nothing.
     */
    var postAdId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_sale_car)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.sale)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack!!.visibility = View.VISIBLE
        imgMenu!!.visibility = View.VISIBLE
        imgMenu!!.text = getString(R.string.your_post_list)
        imgMenu!!.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car, 0, 0, 0)
        imgMenu!!.initCompoundDrawableSize()
        imgMenu!!.initCompoundDrawablePadding()
        // imageArray must exist before the adapter is bound, because getItemCount unwraps it with
        // !!.
        imageArray = ArrayList()
        imageListAdapter = ImageListAdapter()
        setLinearLayoutManager(this, rvGalleryImage, 2)
        rvGalleryImage.adapter = imageListAdapter
        // Adds the placeholder, so the grid starts with a single add-photo cell.
        setImageAdapter()

        // Created before any listener can fire; every click handler below calls presenter!!.
        presenter = SaleCarPresenter(this, this)

        // Compares the checked button's label with "Yes"; any other label gives FALSE. The error
        // label is hidden as soon as an answer exists.
        rgPowerWindow.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton: RadioButton = findViewById(checkedId)
                if (TextUtils.equals(radioButton.text, "Yes")) {
                    powerWindow = TRUE
                } else {
                    powerWindow = FALSE
                }
                tvErrorPowerWindow.visibility = View.INVISIBLE
            }

        })
        rgPowerSteering.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val radioButton: RadioButton = findViewById(checkedId)
                if (TextUtils.equals(radioButton.text, "Yes")) {
                    powerSteering = TRUE
                } else {
                    powerSteering = FALSE
                }
                tvErrorPowerSteering.visibility = View.INVISIBLE

            }

        })
        // roundToInt turns the float rating into a whole number, so 3.5 stars becomes "4" and 2.0
        // becomes "2".
        rbRate.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar, v: Float, b: Boolean) {
                var value = v.roundToInt()
                this@SaleCarActivity.rate = value.toString()
            }
        })
        imgBack!!.setOnClickListener(this)
        imgMenu!!.setOnClickListener(this)
        tvBrand.setOnClickListener(this)
        tvYear.setOnClickListener(this)
        tvModel.setOnClickListener(this)
        tvTrim.setOnClickListener(this)
        tvFuel.setOnClickListener(this)
        tvBody.setOnClickListener(this)
        tvTransmission.setOnClickListener(this)
        tvState.setOnClickListener(this)
        tvCity.setOnClickListener(this)
        tvDistrict.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.btnSubmit -> onSubmitClick() // call api
            R.id.tvBrand -> onBrandClick() // call api
            R.id.tvYear -> onYearClick() // call api
            R.id.tvModel -> onModelClick() // call api
            R.id.tvTrim -> onTrimClick() // call api
            R.id.tvState -> onStateClick() // call api
            R.id.tvCity -> onCityClick() // call api
            R.id.tvDistrict -> onDistrictClick() // call api
            // Body, fuel and transmission share one presenter call. infoType is set before the
            // request because successCarType reads it when the reply arrives.
            R.id.tvBody -> {
                tvErrorBody.visibility = View.INVISIBLE
                infoType = INFO_TYPE_BODY
                presenter!!.getCarType(infoType)
            }
            R.id.tvFuel -> {
                tvErrorFuel.visibility = View.INVISIBLE
                infoType = INFO_TYPE_FUEL
                presenter!!.getCarType(infoType)
            }
            R.id.tvTransmission -> {
                tvErrorTransmission.visibility = View.INVISIBLE
                infoType = INFO_TYPE_TRANS
                presenter!!.getCarType(infoType)
            }
            R.id.imgMenu -> {
                // postAdId is cleared before the list opens. It is set again only if the list
                // returns RESULT_OK with a post to edit.
                postAdId = null
                startActivityforResult(this, SaleCarListActivity::class.java, REQUEST_FORM, false)
            }
            R.id.imgBack -> onBackPressed()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the exit animation applies to the finishing activity.
        NextPreviousAnimation(this, false, true)

    }

    /**
     * Empties the car, text and price fields and resets the car ids. The state, city and district
     * texts are cleared, while stateId, cityId, districtId, rate, the power flags and their
     * widgets keep their values. The new image list goes through setImageAdapter, so the grid ends
     * up holding only the placeholder.
     */
    fun clear() {
        tvBrand.text = ""
        brandId = null

        tvYear.text = ""
        yearId = null

        tvModel.text = ""
        modelId = null

        tvTrim.text = ""
        trimId = null

        tvFuel.text = ""
        fuelId = null

        tvBody.text = ""
        bodyId = null

        tvTransmission.text = ""
        transmissionId = ""

        edKMS.setText("")
        edOwner.setText("")
        edAdTitle.setText("")
        edAdDesc.setText("")
        tvState.text = ""
        tvCity.text = ""
        tvDistrict.text = ""
        edPrice.setText("")
        imageArray = ArrayList()
        setImageAdapter()
    }

    /**
     * Submit calls this first, so only the errors from the current check stay visible.
     */
    fun hideView() {
        tvErrorBrand.visibility = View.INVISIBLE
        tvErrorYear.visibility = View.INVISIBLE
        tvErrorModel.visibility = View.INVISIBLE
        tvErrorTrim.visibility = View.INVISIBLE
        tvErrorFuel.visibility = View.INVISIBLE
        tvErrorBody.visibility = View.INVISIBLE
        tvErrorTransmission.visibility = View.INVISIBLE
        tvErrorKMS.visibility = View.INVISIBLE
        tvErrorOwner.visibility = View.INVISIBLE
        tvErrorRate.visibility = View.INVISIBLE
        tvErrorAdsTitle.visibility = View.INVISIBLE
        tvErrorAdsDesc.visibility = View.INVISIBLE
        tvErrorState.visibility = View.INVISIBLE
        tvErrorCity.visibility = View.INVISIBLE
        tvErrorDistrict.visibility = View.INVISIBLE
        tvErrorPrice.visibility = View.INVISIBLE
        tvErrorPowerWindow.visibility = View.INVISIBLE
        tvErrorPowerSteering.visibility = View.INVISIBLE
        tvErrorPhotos.visibility = View.INVISIBLE
    }

    // Keeps a single empty placeholder entry (the "add photo" cell) at the end of the list
    fun setImageAdapter() {
        var imageArray: ArrayList<File> = this.imageArray!!
        // Removes the first empty entry and stops at break, so removing inside the loop cannot
        // skip an index. For example, [a, "", b] becomes [a, b] here and then [a, b, ""] after the
        // append.
        for (i in 0 until imageArray.size) {
            if (TextUtils.isEmpty(imageArray[i].toString())) {
                imageArray.remove(imageArray[i])
                // Seeing a placeholder while refreshing hides the photos error left by an earlier
                // submit.
                tvErrorPhotos.visibility = View.INVISIBLE
                break
            }
        }
        // Photos appended before this call land ahead of the new placeholder, which keeps the add
        // cell last.
        imageArray.add(File(""))
        imageListAdapter.notifyDataSetChanged()
    }

    /**
     * Reopening brand invalidates everything that depends on it. brandId and the year, model and
     * trim texts and ids are cleared, while tvBrand keeps its text until a new brand is tapped.
     */
    fun onBrandClick() {
        tvErrorBrand.visibility = View.INVISIBLE

        tvYear.text = ""
        brandId = null
        yearId = null

        tvModel.text = ""
        modelId = null

        tvTrim.text = ""
        trimId = null

        presenter!!.getCarBrandList()
    }

    fun onYearClick() {
        tvErrorYear.visibility = View.INVISIBLE

        tvModel.text = ""
        modelId = null

        tvTrim.text = ""
        trimId = null

        // Years are requested only when a brand id exists. The brand error shows only if the brand
        // text is also empty.
        if (brandId != null) {
            presenter!!.getCarYearList(brandId!!)
        } else {
            if (tvBrand.text.toString().equals(""))
                tvErrorBrand.visibility = View.VISIBLE
        }
    }

    fun onModelClick() {
        tvErrorModel.visibility = View.INVISIBLE

        tvTrim.text = ""
        trimId = null

        // A model list needs both brand and year. Each missing parent gets its own error label.
        if (brandId != null && yearId != null) {
            presenter!!.getCarModelList(brandId!!, yearId!!)
        } else {
            if (tvBrand.text.toString().equals(""))
                tvErrorBrand.visibility = View.VISIBLE
            if (tvYear.text.toString().equals(""))
                tvErrorYear.visibility = View.VISIBLE
        }
    }

    fun onTrimClick() {
        tvErrorTrim.visibility = View.INVISIBLE
        // A trim list needs brand, year and model ids; otherwise the error label of each empty
        // parent text is shown.
        if (brandId != null && yearId != null && modelId != null) {
            presenter!!.getCarTrimList(brandId!!, yearId!!, modelId!!)
        } else {
            if (tvBrand.text.toString().equals(""))
                tvErrorBrand.visibility = View.VISIBLE
            if (tvYear.text.toString().equals(""))
                tvErrorYear.visibility = View.VISIBLE
            if (tvModel.text.toString().equals(""))
                tvErrorModel.visibility = View.VISIBLE
        }
    }

    fun onStateClick() {
        tvErrorState.visibility = View.INVISIBLE
        // Reopening state clears the city text and id; the district is not touched here.
        tvCity.text = ""
        cityId = null
        presenter!!.getState()
    }

    fun onCityClick() {
        tvErrorCity.visibility = View.INVISIBLE
        tvDistrict.text = ""
        districtId = null
        // Clears the district and lists the cities of stateId, which may still be the initial
        // default.
        presenter!!.getCity(stateId)
    }

    fun onDistrictClick() {
        tvErrorDistrict.visibility = View.INVISIBLE
        // Districts need a picked city. The toast appears only when the state text is empty as
        // well; otherwise the click does nothing.
        if (cityId != null) {
            presenter!!.getDistrict(stateId, cityId!!)
        } else {
            if (tvState.text.toString().equals("")) {
                val error = getString(R.string.please_enter_your_city)
                ToastMessage(this, error)
            }
        }
    }

    /**
     * Lateinit, assigned only in onActivityResult for REQUEST_FORM. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var carDetailsResponse: CarDetailsResponse
    /**
     * Runs every check without returning early, so all missing fields show their errors at once.
     * Only when all of them pass are the values collected and sent.
     */
    fun onSubmitClick() {
        hideView()
        var isValid = true
        if (TextUtils.isEmpty(tvBrand.text.toString())) {
            isValid = false
            tvErrorBrand.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvYear.text.toString())) {
            isValid = false
            tvErrorYear.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvModel.text.toString())) {
            isValid = false
            tvErrorModel.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvTrim.text.toString())) {
            isValid = false
            tvErrorTrim.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvFuel.text.toString())) {
            isValid = false
            tvErrorFuel.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvBody.text.toString())) {
            isValid = false
            tvErrorBody.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(edKMS.text.toString())) {
            isValid = false
            tvErrorKMS.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(edOwner.text.toString())) {
            isValid = false
            tvErrorOwner.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(rate)) {
            isValid = false
            tvErrorRate.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(edAdTitle.text.toString())) {
            isValid = false
            tvErrorAdsTitle.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(edAdDesc.text.toString())) {
            isValid = false
            tvErrorAdsDesc.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvCity.text.toString())) {
            isValid = false
            tvErrorCity.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(tvDistrict.text.toString())) {
            isValid = false
            tvErrorDistrict.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(edPrice.text.toString())) {
            isValid = false
            tvErrorPrice.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(powerWindow)) {
            isValid = false
            tvErrorPowerWindow.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(powerSteering)) {
            isValid = false
            tvErrorPowerSteering.visibility = View.VISIBLE
        }

        // The size check below relies on the placeholder always being in the list.
        var imageArray: ArrayList<File> = this.imageArray!!

        // Only the placeholder entry is present, so no photo was picked
        if (imageArray.size == 1) {
            isValid = false
            tvErrorPhotos.visibility = View.VISIBLE
        }

        if (isValid) {
            // The year is sent from the TextView text. The year adapter sets the same string as
            // yearId.
            val year = tvYear.text.toString()
            val KMS = edKMS.text.toString()
            val owner = edOwner.text.toString()
            val adTitle = edAdTitle.text.toString()
            val adDesc = edAdDesc.text.toString()
            val sellPrice = edPrice.text.toString()


            // Drops the placeholder so only picked or downloaded photos are sent. imageArray here
            // is a copy, so the list the grid reads keeps its placeholder.
            val imageArray = ArrayList(imageArray)
            for (i in 0 until imageArray.size) {
                if (TextUtils.isEmpty(imageArray[i].toString())) {
                    imageArray.remove(imageArray[i])
                    break
                }
            }

            // Sends only when editing an existing post. The car and location ids are unwrapped
            // with !! here, relying on each having been set together with its text.
            if (postAdId != null) {
                presenter!!.updateCarSell(
                    brandId!!,
                    year,
                    modelId!!,
                    trimId!!,
                    fuelId!!,
                    bodyId!!,
                    transmissionId,
                    KMS,
                    owner,
                    rate,
                    adTitle,
                    adDesc,
                    imageArray,
                    sellPrice,
                    stateId,
                    cityId!!,
                    districtId!!,
                    powerWindow,
                    powerSteering,
                    postAdId!!,
                    ""
                )
            }
        }
    }

    /**
     * Uses ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE. The picker returns several images in
     * clipData or a single one in data, and onActivityResult handles both.
     */
    fun selectPhotosFromGallery() {
        var intent = Intent()
        intent.setType("image/*")
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            PICK_IMAGE_MULTIPLE
        )
    }

    /**
     * Called by the presenter around requests and by DownloadAndSaveImageTask around each
     * download.
     */
    override fun showProgress() {
        ShowProgressDialog(this.context)
    }

    override fun hideProgress() {
        HideProgressDialog(this.context)
    }

    /**
     * Each success callback puts its list in its own argument slot and passes null for the rest.
     * openDialog uses this to choose the adapter.
     */
    override fun successCarBrand(data: List<CarBrandData>) {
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
     * The title follows infoType. When infoType is empty, no dialog opens for the reply.
     */
    override fun successCarType(data: List<CarTypeData>) {
        if (!TextUtils.isEmpty(infoType)) {
            openDialog(
                if (infoType.equals(INFO_TYPE_BODY))
                    "Select Body"
                else if (infoType.equals(INFO_TYPE_TRANS))
                    "Select Transmission"
                else if (infoType.equals(INFO_TYPE_FUEL))
                    "Select Fuel"
                else
                    "", null, null, null, null, data, null, null, null
            )
        }
    }

    override fun successCarSalePreview(data: CarSellPreviewResponse) {

    }

    override fun successState(data: List<StateData>) {
        openDialog(getString(R.string.state), null, null, null, null, null, data, null, null)
    }

    override fun successCity(data: List<CityData>) {
        openDialog(getString(R.string.city), null, null, null, null, null, null, data, null)
    }

    override fun successDistrict(data: List<DistrictData>) {
        openDialog(getString(R.string.district), null, null, null, null, null, null, null, data)
    }

    /**
     * After an update, the list screen opens and the form is reset. Clearing postAdId stops a
     * second submit from resending the same post.
     */
    override fun successCarSalePostUpdate(data: String) {
        ToastMessage(this, getString(R.string.submit_successfully))
        startActivityforResult(this, SaleCarListActivity::class.java, REQUEST_FORM, false)
        postAdId = null
        clear()
    }

    /**
     * The presenter must pass an ANError. Any other Throwable makes this cast throw
     * ClassCastException.
     */
    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    /**
     * Builds a new dialog for each list and fills it from the first non-null list argument. An
     * empty list still shows the dialog with its title but with no rows.
     */
    fun openDialog(
        title: String,
        brandData: List<CarBrandData>?,
        yearData: List<CarYearData>?,
        modelData: List<CarModelData>?,
        trimData: List<CarTrimData>?,
        typeData: List<CarTypeData>?,
        stateData: List<StateData>?,
        cityData: List<CityData>?,
        districtData: List<DistrictData>?
    ) {
        // Only one list dialog is shown at a time. A reply that arrives while one is open is
        // dropped.
        if (dialog != null) {
            if (dialog!!.isShowing) return
        }
        dialog = Dialog(this.context)
        dialog!!.setContentView(R.layout.dialog_select_from_list)

        // Tapping outside does not close the dialog, but the back key does.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(true)
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background means only the dialog layout's own drawing shows.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val tvDialogTitle: TextView = dialog!!.findViewById(R.id.tvDialogTitle)
        val rvDialogList: RecyclerView = dialog!!.findViewById(R.id.rvDialogList)

        tvDialogTitle.text = title

        // Checked in argument order. Since each success callback fills exactly one slot, only one
        // branch matches.
        if (brandData != null) {
            if (!brandData.isEmpty()) {
                val adapter = CarBrandListAdapter(brandData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (yearData != null) {
            if (!yearData.isEmpty()) {
                val adapter = CarYearListAdapter(yearData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (modelData != null) {
            if (!modelData.isEmpty()) {
                val adapter = CarModelListAdapter(modelData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (trimData != null) {
            if (!trimData.isEmpty()) {
                val adapter = CarTrimListAdapter(trimData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (typeData != null) {
            if (!typeData.isEmpty()) {
                val adapter = CarTypeListAdapter(typeData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (stateData != null) {
            if (!stateData.isEmpty()) {
                val adapter = StateListAdapter(stateData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (cityData != null) {
            if (!cityData.isEmpty()) {
                val adapter = CityListAdapter(cityData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        } else if (districtData != null) {
            if (!districtData.isEmpty()) {
                val adapter = DistrictListAdapter(districtData)
                setLinearLayoutManager(this, rvDialogList, 0)
                rvDialogList.adapter = adapter
            }
        }

        dialog!!.show()
    }

    /**
     * Shows brand names. A tap writes the name into tvBrand and brand_id into brandId, then
     * dismisses the shared dialog. The other list adapters follow the same pattern.
     */
    inner class CarBrandListAdapter(val AdapterList: List<CarBrandData>) :
        RecyclerView.Adapter<CarBrandListAdapter.ViewHolder>() {
        /**
         * Returns the enclosing activity instance.
         */
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CarBrandListAdapter.ViewHolder, position: Int) {
            // The click listener is set again on each bind, so a recycled row always acts on the
            // item it currently shows.
            holder.tvData.text = AdapterList[position].brand_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    tvBrand.text = AdapterList[position].brand_name
                    brandId = AdapterList[position].brand_id
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CarBrandListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class CarYearListAdapter(val AdapterList: List<CarYearData>) :
        RecyclerView.Adapter<CarYearListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CarYearListAdapter.ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].year

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    tvYear.text = AdapterList[position].year
                    // A year has no separate id, so the year text itself serves as yearId.
                    yearId = AdapterList[position].year
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CarYearListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class CarModelListAdapter(val AdapterList: List<CarModelData>) :
        RecyclerView.Adapter<CarModelListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CarModelListAdapter.ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].model_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    tvModel.text = AdapterList[position].model_name
                    // model_name is shown, while the id field is stored as modelId.
                    modelId = AdapterList[position].id
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CarModelListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class CarTrimListAdapter(val AdapterList: List<CarTrimData>) :
        RecyclerView.Adapter<CarTrimListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CarTrimListAdapter.ViewHolder, position: Int) {
            // car_trim is shown, while its id is stored as trimId.
            holder.tvData.text = AdapterList[position].car_trim

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    tvTrim.text = AdapterList[position].car_trim
                    trimId = AdapterList[position].id
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CarTrimListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class CarTypeListAdapter(val AdapterList: List<CarTypeData>) :
        RecyclerView.Adapter<CarTypeListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CarTypeListAdapter.ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The target field is chosen at tap time from infoType, which still holds the
                    // category requested for this dialog.
                    if (infoType.equals(INFO_TYPE_BODY)) {
                        tvBody.text = AdapterList[position].name
                        bodyId = AdapterList[position].id
                    } else if (infoType.equals(INFO_TYPE_TRANS)) {
                        tvTransmission.text = AdapterList[position].name
                        transmissionId = AdapterList[position].id
                    } else if (infoType.equals(INFO_TYPE_FUEL)) {
                        tvFuel.text = AdapterList[position].name
                        fuelId = AdapterList[position].id
                    }

                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CarTypeListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class StateListAdapter(val AdapterList: List<StateData>) :
        RecyclerView.Adapter<StateListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: StateListAdapter.ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].province_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only the state is updated here; the city and district picked earlier are
                    // kept.
                    tvState.text = AdapterList[position].province_name
                    stateId = AdapterList[position].id
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): StateListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class CityListAdapter(val AdapterList: List<CityData>) :
        RecyclerView.Adapter<CityListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: CityListAdapter.ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].city_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Stores the city id that onDistrictClick requires before it requests
                    // districts.
                    tvCity.text = AdapterList[position].city_name
                    cityId = AdapterList[position].id
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CityListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    inner class DistrictListAdapter(val AdapterList: List<DistrictData>) :
        RecyclerView.Adapter<DistrictListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: DistrictListAdapter.ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].area_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The district id becomes districtId, which submit unwraps.
                    tvDistrict.text = AdapterList[position].area_name
                    districtId = AdapterList[position].id
                    dialog!!.dismiss()
                }
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): DistrictListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }


    }

    /**
     * Has no list of its own; it reads and changes the activity's imageArray in place.
     */
    inner class ImageListAdapter : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {
        fun getActivity() = this@SaleCarActivity
        override fun getItemCount(): Int {
            return imageArray!!.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ImageListAdapter.ViewHolder {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_gallery_image_list_cell, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ImageListAdapter.ViewHolder, position: Int) {

            // The placeholder cell shows only the plus icon and hides the remove button, so the
            // placeholder cannot be removed.
            if (TextUtils.isEmpty(imageArray!![position].toString())) {
                holder.imgRemove.visibility = View.GONE
                holder.img.visibility = View.GONE
                holder.imgPlus.visibility = View.VISIBLE
            } else {
                holder.imgRemove.visibility = View.VISIBLE
                holder.img.visibility = View.VISIBLE
                holder.imgPlus.visibility = View.GONE
                // Decodes the file with BitmapFactory.decodeFile each time the cell is bound.
                val myBitmap: Bitmap =
                    BitmapFactory.decodeFile(imageArray!![position].absolutePath)
                holder.img.setImageBitmap(myBitmap)
            }


            // Removes the entry at the bound position and adds a placeholder back if none is left.
            // For example, removing the only photo from [a, ""] leaves [""].
            holder.imgRemove.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    imageArray!!.removeAt(position)
                    var notExist = true
                    for (i in 0 until imageArray!!.size) {
                        if (TextUtils.isEmpty(imageArray!![i].toString())) {
                            notExist = false
                            break
                        }
                    }

                    if (notExist)
                        imageArray!!.add(File(""))

                    // Refreshes the whole grid because the positions of every later cell have
                    // shifted.
                    this@ImageListAdapter.notifyDataSetChanged()
                }
            })
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only the placeholder cell opens the gallery. Tapping a photo cell does not.
                    if (imageArray!![position].toString().equals(""))
                        selectPhotosFromGallery()
                }
            })

        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var img: ImageView = view.findViewById(R.id.img)
            var imgRemove: ImageView = view.findViewById(R.id.imgRemove)
            var imgPlus: ImageView = view.findViewById(R.id.imgPlus)
        }
    }


    /**
     * Handles both requests this activity starts: photos from the gallery picker and a post to
     * edit from the list screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_MULTIPLE) {
            if (resultCode == Activity.RESULT_OK) {
                val clipData = data!!.clipData
                // With several picks, each clip item's URI is turned into a file path by
                // JavaUtil.getFilePath and appended. For example, [a, ""] plus b and c gives [a,
                // "", b, c], which setImageAdapter turns into [a, b, c, ""].
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        val uri = item.uri
                        Log.d("IMAGE_SELECTOR", "multiple photo ${uri.toString()}")
                        imageArray!!.add(File(JavaUtil.getFilePath(context, uri)))
                    }
                    setImageAdapter()
                } else {
                    // A single pick arrives in data rather than clipData.
                    val uri = data.data
                    imageArray!!.add(File(JavaUtil.getFilePath(context, uri)))
                    setImageAdapter()
                }
            }
        } else if (requestCode == REQUEST_FORM) {
            if (resultCode == Activity.RESULT_OK) {
                // EDIT carries the post as JSON for Gson, and EDIT_ID carries the id that switches
                // submit to update mode.
                var edit = data?.getStringExtra("EDIT")
                postAdId = data!!.getStringExtra("EDIT_ID")
                this.carDetailsResponse = Gson().fromJson(edit, CarDetailsResponse::class.java)
                fillUpData()
            }
        }
    }

    /**
     * Copies each value into both its view and its id field, so submit's text checks pass and its
     * !! unwraps find values.
     */
    fun fillUpData() {
        if (this.carDetailsResponse != null) {
            hideView()
            tvBrand.text = carDetailsResponse.brand_name
            brandId = carDetailsResponse.brand_name_id

            tvYear.text = carDetailsResponse.year.toString()
            yearId = carDetailsResponse.year.toString()

            tvModel.text = carDetailsResponse.model_name
            modelId = carDetailsResponse.model_name_id

            tvTrim.text = carDetailsResponse.car_trim
            trimId = carDetailsResponse.car_trim_id

            tvFuel.text = carDetailsResponse.model_engine_fuel_type
            fuelId = carDetailsResponse.model_engine_fuel_type_id

            tvBody.text = carDetailsResponse.car_category
            bodyId = carDetailsResponse.car_category_id

            edKMS.setText(carDetailsResponse.kms_driven.toString())
            edOwner.setText(carDetailsResponse.no_of_owner.toString())
            rbRate.rating = carDetailsResponse.condition_grade.toFloat()
            rate = carDetailsResponse.condition_grade.toString()
            edAdTitle.setText(carDetailsResponse.ad_title)
            edAdDesc.setText(carDetailsResponse.ad_desc)
            tvState.text = carDetailsResponse.state
            stateId = carDetailsResponse.state_id
            tvCity.text = carDetailsResponse.city
            cityId = carDetailsResponse.city_id
            tvDistrict.text = carDetailsResponse.area
            districtId = carDetailsResponse.area_id
            edPrice.setText(carDetailsResponse.sell_price)
            // check() can fire the group listener, which sets the same flag from the button label.
            // The assignment after it sets the flag directly in either case.
            if (carDetailsResponse.power_window) {
                rgPowerWindow.check(rbWindowYes.id)
                powerWindow = TRUE
            } else {
                rgPowerWindow.check(rbWindowNo.id)
                powerWindow = FALSE
            }

            if (carDetailsResponse.power_stearing) {
                rgPowerSteering.check(rbSteeringYes.id)
                powerSteering = TRUE
            } else {
                rgPowerSteering.check(rbSteeringNo.id)
                powerSteering = FALSE
            }


            // Starts from an empty list with no placeholder. Each finished download adds its file
            // and calls setImageAdapter, which puts the placeholder back at the end.
            imageArray = ArrayList<File>()

            // Existing images are downloaded to local files so they can be re-uploaded
            for (i in 0 until carDetailsResponse.images.size) {
                // Files are named car_image_0, car_image_1 and so on, so a later edit writes over
                // files with the same names. The tasks run on AsyncTask's default serial executor,
                // so with two images the list goes [f0, ""] and then [f0, f1, ""].
                DownloadAndSaveImageTask(context, "car_image_$i").execute(carDetailsResponse.images[i].imagename)
            }

        }
    }

    /**
     * Downloads one image URL in the background, saves it as a JPEG in app-private storage, and
     * adds the file to the photo grid on the main thread.
     */
    inner class DownloadAndSaveImageTask(context: Context, imageName: String) :
        AsyncTask<String, Void, Unit>() {

        /**
         * The context is held through a WeakReference. If it has been collected, doInBackground
         * returns without saving.
         */
        private var mContext: WeakReference<Context>
        private var name: String
        /**
         * Stays null when the download or save fails; onPostExecute reads it to decide whether to
         * add a file.
         */
        private var savedPhoto: File? = null

        init {
            this.mContext = WeakReference(context)
            this.name = imageName
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Each task shows the progress dialog on the main thread before its download starts.
            showProgress()
        }

        override fun doInBackground(vararg params: String) {
            val url = params[0]
            val c = this.mContext.get() ?: return

            try {
                // Decodes the downloaded stream into a Bitmap and re-encodes it as JPEG at quality
                // 85 in the private "Images" directory. Any exception, including a null bitmap
                // failing at compress, is only logged.
                val b = URL(url).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                val directory = c.getDir("Images", Context.MODE_PRIVATE)
                val photo = File(directory, "$name.jpg")
                FileOutputStream(photo).use { fos ->
                    b.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                    fos.flush()
                }
                savedPhoto = photo
                Log.i("ImageTask", "Image saved.")
            } catch (e: Exception) {
                Log.i("ImageTask", "Failed to save image.$e")
            }

        }

        /**
         * Runs on the main thread, so changing imageArray and refreshing the grid here happens on
         * the UI thread.
         */
        override fun onPostExecute(result: Unit) {

            super.onPostExecute(result)
            hideProgress()
            savedPhoto?.let { imageArray!!.add(it) }
            // Called even when saving failed, so the placeholder is appended and the grid
            // refreshes either way.
            setImageAdapter()
        }
    }


    /**
     * Reads the MediaStore DATA column of the first row for the URI. Any exception is logged and
     * gives an empty string, and the finally block closes the cursor in both cases.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } catch (e: Exception) {
            Log.e("tag", "getRealPathFromURI Exception : $e")
            Log.i("ImageTask", "$e")
            return ""
        } finally {
            cursor?.close()
        }
    }
}
