/*
 * Runs a four-step form for editing a car sale post: vehicle, then listing details, then location
 * with price and options, then photos, shown one step at a time through div1 to div4. Each picker
 * tap asks SaleCarPresenter for a list. The presenter answers through a SaleCarView success
 * callback, which opens one shared list dialog, and tapping a row writes both the shown text and
 * its id into this activity's fields. A post arrives as JSON from SaleCarListActivity, or with the
 * launch intent, and fillUpData copies it into the form, downloading its photos in the background.
 * The last step sends everything to updateCarSell only when postAdId is set. imageArray holds the
 * chosen photo files plus one trailing empty File that the grid shows as its add-photo cell.
 */
package com.garlador.mall.activities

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

import kotlinx.android.synthetic.main.activity_sale_car1.*
import kotlinx.android.synthetic.main.item_dialog_list_cell.view.*
import kotlinx.android.synthetic.main.item_gallery_image_list_cell.view.*

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.URL

import kotlin.math.roundToInt

/**
 * Serves as the click listener for every picker and bottom button, and as the view the presenter
 * calls back. State lives in the fields below, so most methods read or write them instead of
 * passing values around.
 */
class SaleCarActivity1 : AppCompatActivity() ,View.OnClickListener,SaleCarView{

    /**
     * Sent to presenter.getCarType and stored in infoType, so that successCarType and
     * CarTypeListAdapter know whether a returned list belongs to fuel, body or transmission.
     */
    val INFO_TYPE_FUEL = "fuel"
    val INFO_TYPE_TRANS = "trans"
    val INFO_TYPE_BODY = "body"

    /**
     * Request code for the gallery picker. onActivityResult tells it apart from REQUEST_FORM.
     */
    var PICK_IMAGE_MULTIPLE: Int = 101
    /**
     * Request code for SaleCarListActivity. A RESULT_OK result carries a post to edit in the EDIT
     * and EDIT_ID extras.
     */
    val REQUEST_FORM = 111

    /**
     * Stored in powerWindow and powerSteering. An empty string there means the question is still
     * unanswered, and validation reports that case.
     */
    val TRUE = "true"
    val FALSE = "false"

    /**
     * Server ids for the chosen brand, year, model, trim, fuel, body, city and district. The list
     * adapters and fillUpData set each one together with its TextView, and the picker methods
     * reset the lower levels to null when a higher level is picked again.
     */
    var brandId : String? =null
    var yearId : String? =null
    var modelId : String? =null
    var trimId : String? =null
    var fuelId : String? =null
    var bodyId : String? =null
    var cityId : String? =null
    var districtId : String? =null
    /**
     * Starts at HONGKONG_ID, so onCityClick can load cities before any state is picked. Only
     * StateListAdapter and fillUpData change it.
     */
    var stateId : String = HONGKONG_ID
    /**
     * Id of the post being edited. onActivityResult sets it from EDIT_ID. It is cleared before the
     * post list opens and after a successful update, and submit sends nothing while it is null.
     */
    var postAdId : String? =null

    /**
     * Assigned in onActivityResult right before fillUpData reads it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var carDetailsResponse: CarDetailsResponse

    /**
     * Unlike the other ids this is a non-null String, so it goes to updateCarSell as is, and an
     * empty value is never rejected.
     */
    var transmissionId = ""

    /**
     * The car-type category last requested from onClick. It stays set after the dialog closes, and
     * is read both when the list arrives and when a row is tapped.
     */
    var infoType: String = ""

    var powerWindow = ""
    var powerSteering = ""
    /**
     * Rating as a whole-number string, for example 3.5 stars gives roundToInt 4 and so "4". It
     * stays empty until the bar changes or a post is loaded, and that empty value fails
     * validation.
     */
    var rate = ""
    /**
     * The single list dialog. openDialog reads it to refuse a second dialog while one is still
     * showing.
     */
    var dialog: Dialog? = null
    /**
     * Ordered photo files followed by one File("") entry. Every change should end with
     * setImageAdapter, which moves that empty entry to the end and refreshes the grid.
     */
    var imageArray: ArrayList<File>? = null
    lateinit var imageListAdapter : ImageListAdapter

    /**
     * Created in FirstLoad and used with !! everywhere, so no click handler may run before
     * FirstLoad.
     */
    private var presenter: SaleCarPresenter? = null

    lateinit var context: Context

    /**
     * Hides the soft keyboard on entry. context is assigned before FirstLoad because the
     * presenter, the dialogs and the progress helpers all use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val win = this.window
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_sale_car1)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.sale)

        FirstLoad()
    }

    /**
     * Reuses a cart-style bottom bar: btnPlaceOrder becomes Close or Previous, and btnAddToCart
     * becomes Next or Submit. The cart-only parts of the layout are hidden.
     */
    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.VISIBLE
        imgMenu.text = getString(R.string.your_post_list)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car,0,0,0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()
        divGoToCart.visibility = View.GONE
        llMainCart.visibility = View.GONE
        btnPlaceOrder.text = getString(R.string.close)
        btnAddToCart.text = getString(R.string.next)

        // imageArray must exist before the adapter is attached, because getItemCount dereferences
        // it with !!. setImageAdapter then adds the add-photo cell, so the grid starts with one
        // item.
        imageArray = ArrayList()
        imageListAdapter = ImageListAdapter()
        setLinearLayoutManager(this, rvGalleryImage, 2)
        rvGalleryImage.adapter = imageListAdapter

        setImageAdapter()

        // The presenter gets this activity both as its context and as its SaleCarView, so results
        // come back through the success and error overrides below.
        presenter = SaleCarPresenter(this,this)

        // The checked button's label decides the value: "Yes" gives TRUE and any other label gives
        // FALSE. Picking one also hides the error left by validation.
        rgPowerWindow.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val rb = findViewById<View>(checkedId) as RadioButton
                if (TextUtils.equals(rb.text, "Yes")) {
                    powerWindow = TRUE
                } else {
                    powerWindow = FALSE
                }
                tvErrorPowerWindow.visibility = View.INVISIBLE
            }

        } )

        rgPowerSteering.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val rb = findViewById<View>(checkedId) as RadioButton
                if (TextUtils.equals(rb.text, "Yes")) {
                    powerSteering = TRUE
                } else {
                    powerSteering = FALSE
                }
                tvErrorPowerSteering.visibility = View.INVISIBLE
            }

        } )

        // Only rate is updated here. The error text stays until the next validation runs hideView.
        rbRate.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                rate = rating.roundToInt().toString()
            }

        })

        // All taps come to onClick, which dispatches on the view id.
        imgBack.setOnClickListener(this)
        imgMenu.setOnClickListener(this)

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

        btnPlaceOrder.setOnClickListener(this)
        btnAddToCart.setOnClickListener(this)

        // Opened from the post list's Edit, the post comes with the intent as it would with a
        // REQUEST_FORM result.
        if (intent.hasExtra("EDIT")) onActivityResult(REQUEST_FORM, RESULT_OK, intent)
    }

    /**
     * Each case maps one view id to its action. The three car-type pickers share one presenter
     * call and differ only in infoType.
     */
    override fun onClick(vi: View) {
        when(vi.id){
            R.id.tvBrand -> onBrandClick()
            R.id.tvYear -> onYearClick()
            R.id.tvModel -> onModelClick()
            R.id.tvTrim -> onTrimClick()
            // infoType is set before the request so that successCarType, and later the tapped row,
            // know which of the three fields to fill.
            R.id.tvFuel -> {
                tvErrorFuel.visibility = View.INVISIBLE
                infoType = INFO_TYPE_FUEL
                presenter!!.getCarType(infoType)
            }
            R.id.tvBody -> {
                tvErrorBody.visibility = View.INVISIBLE
                infoType = INFO_TYPE_BODY
               presenter!!.getCarType(infoType)
            }
            R.id.tvTransmission -> {
                tvErrorTransmission.visibility = View.INVISIBLE
                infoType = INFO_TYPE_TRANS
                presenter!!.getCarType(infoType)
            }
            R.id.tvState -> onStateClick()
            R.id.tvCity -> onCityClick()
            R.id.tvDistrict -> onDistrictClick()
            R.id.btnAddToCart -> onNextClick()
            R.id.btnPlaceOrder -> onPrevClick()
            R.id.imgBack -> onBackPressed()
            // postAdId is cleared before the list opens. Choosing a post there sets it again
            // through onActivityResult, and returning without a choice leaves the form in create
            // mode, where submit sends nothing.
            R.id.imgMenu -> {
                postAdId = null
                startActivityforResult(SaleCarListActivity::class.java,REQUEST_FORM, false)
            }
        }
    }

    /**
     * Empties the visible form after a successful update. The selected ids are reset to null, or
     * to "" for transmission.
     */
    fun clear(){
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
        // A fresh list, passed through setImageAdapter, leaves only the add-photo cell.
        imageArray = ArrayList()
        setImageAdapter()
    }

    /**
     * Runs before each validation pass so that only the errors of that pass stay visible.
     */
    fun hideView(){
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

    // An empty File entry is the "add photo" cell; keep exactly one, at the end.
    fun setImageAdapter(){
        // Removes the first empty entry and breaks at once, so the loop index never skips past a
        // shifted element. Then a new one is appended at the end, for example [a, "", b] becomes
        // [a, b, ""]. The photo error is hidden only when an old empty entry was found.
        for (i in 0 until imageArray!!.size){
            if(TextUtils.isEmpty("${imageArray!![i]}")){
                imageArray!!.removeAt(i)
                tvErrorPhotos.visibility = View.INVISIBLE
                break
            }
        }
        imageArray!!.add(File(""))
        imageListAdapter.notifyDataSetChanged()
    }

    /**
     * Year, model and trim depend on the brand, so they are cleared before the brand list is
     * requested. If the dialog is then dismissed, they stay empty.
     */
    fun onBrandClick(){
        tvErrorBrand.visibility = View.INVISIBLE
        tvYear.text = ""
        tvModel.text = ""
        tvTrim.text = ""
        brandId = null
        yearId = null
        modelId = null
        trimId = null
        presenter!!.getCarBrandList()
    }

    /**
     * Needs a brandId. Without one, the brand error appears only if the brand text is empty too.
     */
    fun onYearClick(){
        tvErrorYear.visibility = View.INVISIBLE
        tvModel.text = ""
        tvTrim.text = ""
        trimId = null
        modelId = null

        // The year list is requested for the chosen brand, and a later tap on a row sets yearId.
        if(brandId != null){
            presenter!!.getCarYearList(brandId!!)
        }
        else{
            if(tvBrand.text.toString().equals("")){
                tvErrorBrand.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Needs both brandId and yearId. Otherwise it marks each missing parent whose text is empty.
     */
    fun onModelClick(){
        tvErrorModel.visibility = View.INVISIBLE
        tvTrim.text = ""
        trimId = null

        if(brandId != null && yearId != null){
            presenter!!.getCarModelList(brandId!!,yearId!!)
        }
        else {
            if(tvBrand.text.toString().equals("")){
                tvErrorBrand.visibility = View.VISIBLE
            }
            if(tvYear.text.toString().equals("")){
                tvErrorYear.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Needs brand, year and model ids, and reports each missing parent the same way as
     * onModelClick.
     */
    fun onTrimClick(){
        tvErrorTrim.visibility = View.INVISIBLE

        if(brandId != null && yearId != null && modelId != null){
            presenter!!.getCarTrimList(brandId!!,yearId!!,modelId!!)
        }
        else{
            if(tvBrand.text.toString().equals("")){
                tvErrorBrand.visibility = View.VISIBLE
            }
            if(tvYear.text.toString().equals("")){
                tvErrorYear.visibility = View.VISIBLE
            }
            if(tvModel.text.toString().equals("")){
                tvErrorModel.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the city, which depends on the state, then requests the state list.
     */
    fun onStateClick(){
        tvErrorState.visibility = View.INVISIBLE

        tvCity.text = ""
        cityId = null
        presenter!!.getState()
    }

    /**
     * Uses stateId, which always has a value, so this works before any state is picked. The
     * district is cleared because it depends on the city.
     */
    fun onCityClick(){
        tvErrorCity.visibility = View.INVISIBLE

        tvDistrict.text = ""
        districtId = null
        presenter!!.getCity(stateId)
    }

    /**
     * Needs a cityId. Without one, the toast shows only when the state text is empty.
     */
    fun onDistrictClick(){
        tvErrorDistrict.visibility = View.INVISIBLE

        if(cityId != null){
            presenter!!.getDistrict(stateId,cityId!!)
        }
        else{
            if(tvState.text.toString().equals("")){
                ToastMessage(this,getString(R.string.please_enter_your_city))
            }
        }
    }

    /**
     * Validates every field of all four steps in one pass, with the same checks that onNextClick
     * spreads over the steps, and shows every error at once.
     */
    fun onSubmitClick(){
        hideView()

        // Each check only clears the flag and shows its error, so a form with several gaps reports
        // all of them together.
        var isFlag = true


        if(TextUtils.isEmpty(tvBrand.text.toString())){
            isFlag = false
            tvErrorBrand.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvYear.text.toString())){
            isFlag = false
            tvErrorYear.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvModel.text.toString())){
            isFlag = false
            tvErrorModel.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvTrim.text.toString())){
            isFlag = false
            tvErrorTrim.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvFuel.text.toString())){
            isFlag = false
            tvErrorFuel.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvBody.text.toString())){
            isFlag = false
            tvErrorBody.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(edKMS.text.toString())){
            isFlag = false
            tvErrorKMS.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(edOwner.text.toString())){
            isFlag = false
            tvErrorOwner.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(rate)){
            isFlag = false
            tvErrorRate.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(edAdTitle.text.toString())){
            isFlag = false
            tvErrorAdsTitle.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(edAdDesc.text.toString())){
            isFlag = false
            tvErrorAdsDesc.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvCity.text.toString())){
            isFlag = false
            tvErrorCity.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(tvDistrict.text.toString())){
            isFlag = false
            tvErrorDistrict.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(edPrice.text.toString())){
            isFlag = false
            tvErrorPrice.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(powerWindow)){
            isFlag = false
            tvErrorPowerWindow.visibility = View.VISIBLE
        }
        if(TextUtils.isEmpty(powerSteering)){
            isFlag = false
            tvErrorPowerSteering.visibility = View.VISIBLE
        }

        // A size of 1 means only the add-photo cell is left, so no photo has been picked.
        if (imageArray!!.size == 1){
            isFlag = false
           tvErrorPhotos.visibility = View.VISIBLE
        }

        if(isFlag) {
            val year = tvYear.text.toString()
            val kms = edKMS.text.toString()
            val owner = edOwner.text.toString()
            val adsTitle = edAdTitle.text.toString()
            val adsDesc = edAdDesc.text.toString()
            val price = edPrice.text.toString()

            // The empty File is taken out so that only real files are passed to the presenter.
            for (i in 0 until imageArray!!.size){
                if(TextUtils.isEmpty("${imageArray!![i]}")){
                    imageArray!!.removeAt(i)
                    break
                }
            }
            // Only the update path exists here. With postAdId null, a valid form is checked but
            // nothing is sent.
            if(postAdId != null) {
                // Each id is forced with !!. The checks above test only the TextViews, so this
                // relies on every id having been set together with its text, which the adapters
                // and fillUpData do.
                presenter!!.updateCarSell(
                    brandId!!, year, modelId!!, trimId!!, fuelId!!, bodyId!!, transmissionId, kms,
                    owner, rate, adsTitle, adsDesc, imageArray!!, price, stateId, cityId!!,
                    districtId!!, powerWindow, powerSteering, postAdId!!,""
                )
            }
        }
    }

    /**
     * The visible div is the current step, and the branches test div1 to div4 in that order. A
     * step's own fields must all pass before the next div is shown. From the third step the right
     * button reads Submit, and on the fourth step it sends the update.
     */
    fun onNextClick(){
        if(div1.visibility == View.VISIBLE){
            hideView()

            var isFlag = true

            if(TextUtils.isEmpty(tvBrand.text.toString())){
                isFlag = false
                tvErrorBrand.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(tvYear.text.toString())){
                isFlag = false
                tvErrorYear.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(tvModel.text.toString())){
                isFlag = false
                tvErrorModel.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(tvTrim.text.toString())){
                isFlag = false
                tvErrorTrim.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(tvFuel.text.toString())){
                isFlag = false
                tvErrorFuel.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(tvBody.text.toString())){
                isFlag = false
                tvErrorBody.visibility = View.VISIBLE
            }

            // Moving forward hides every other div, so exactly one step is visible afterwards.
            if(isFlag) {
                div2.visibility = View.VISIBLE

                div1.visibility = View.GONE
                div3.visibility = View.GONE
                div4.visibility = View.GONE

                btnPlaceOrder.text = getString(R.string.previous)
                btnAddToCart.text = getString(R.string.next)
            }
        }
        else if(div2.visibility == View.VISIBLE){
            hideView()

            var isFlag = true

            if(TextUtils.isEmpty(edKMS.text.toString())){
                isFlag = false
                tvErrorKMS.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(edOwner.text.toString())){
                isFlag = false
                tvErrorOwner.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(rate)){
                isFlag = false
                tvErrorRate.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(edAdTitle.text.toString())){
                isFlag = false
                tvErrorAdsTitle.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(edAdDesc.text.toString())){
                isFlag = false
                tvErrorAdsDesc.visibility = View.VISIBLE
            }

            if(isFlag) {
                div2.visibility = View.GONE

                div3.visibility = View.VISIBLE

                div1.visibility = View.GONE
                div4.visibility = View.GONE

                btnPlaceOrder.text = getString(R.string.previous)
                btnAddToCart.text = getString(R.string.next)
            }
        }
        else if(div3.visibility == View.VISIBLE){
            hideView()

            var isFlag = true

            if(TextUtils.isEmpty(tvCity.text.toString())){
                isFlag = false
                tvErrorCity.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(tvDistrict.text.toString())){
                isFlag = false
                tvErrorDistrict.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(edPrice.text.toString())){
                isFlag = false
                tvErrorPrice.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(powerWindow)){
                isFlag = false
                tvErrorPowerWindow.visibility = View.VISIBLE
            }
            if(TextUtils.isEmpty(powerSteering)){
                isFlag = false
                tvErrorPowerSteering.visibility = View.VISIBLE
            }

            // The third step leads to the photo step, so the right button changes to Submit here.
            if(isFlag) {
                div3.visibility = View.GONE

                div4.visibility = View.VISIBLE

                div1.visibility = View.GONE
                div2.visibility = View.GONE

                btnPlaceOrder.text = getString(R.string.previous)
                btnAddToCart.text = getString(R.string.submit)
            }

        }
        else if(div4.visibility == View.VISIBLE){
            // Only the photo count is checked here, because the earlier steps passed their checks
            // on the way forward.
            hideView()
            var isFlag = true

            // Size 1 means the list holds only the add-photo cell.
            if (imageArray!!.size == 1){
                isFlag = false
                tvErrorPhotos.visibility = View.VISIBLE
            }

            if(isFlag) {
                val year = tvYear.text.toString()
                val kms = edKMS.text.toString()
                val owner = edOwner.text.toString()
                val adsTitle = edAdTitle.text.toString()
                val adsDesc = edAdDesc.text.toString()
                val price = edPrice.text.toString()

                // Drops the add-photo entry before the list is sent.
                for (i in 0 until imageArray!!.size){
                    if(TextUtils.isEmpty("${imageArray!![i]}")){
                        imageArray!!.removeAt(i)
                        break
                    }
                }
                if(postAdId != null) {
                    // A copy is sent because setImageAdapter below appends the empty entry to
                    // imageArray again, and that entry must not appear in the list handed to the
                    // presenter.
                    presenter!!.updateCarSell(
                        brandId!!, year, modelId!!, trimId!!, fuelId!!, bodyId!!, transmissionId, kms,
                        owner, rate, adsTitle, adsDesc, ArrayList(imageArray!!), price, stateId, cityId!!,
                        districtId!!, powerWindow, powerSteering, postAdId!!, ""
                    )
                }
                // Puts the add-photo cell back, so the grid stays usable whether or not an update
                // was sent.
                setImageAdapter()
            }

        }
    }

    /**
     * Goes back one step, checking div4 first. On the first step the left button reads Close and
     * leaves the activity. No validation runs when going back.
     */
    fun onPrevClick(){
        if(div4.visibility == View.VISIBLE){
            div3.visibility = View.VISIBLE

            div1.visibility = View.GONE
            div2.visibility = View.GONE
            div4.visibility = View.GONE

            btnPlaceOrder.text = getString(R.string.previous)
            btnAddToCart.text = getString(R.string.next)
        }
        else if(div3.visibility == View.VISIBLE){
            div2.visibility = View.VISIBLE

            div1.visibility = View.GONE
            div3.visibility = View.GONE
            div4.visibility = View.GONE

            btnPlaceOrder.text = getString(R.string.previous)
            btnAddToCart.text = getString(R.string.next)
        }
        else if(div2.visibility == View.VISIBLE){
            div1.visibility = View.VISIBLE

            div2.visibility = View.GONE
            div3.visibility = View.GONE
            div4.visibility = View.GONE

            btnPlaceOrder.text = getString(R.string.close)
            btnAddToCart.text = getString(R.string.next)

        }
        else {
            // No step div is visible past div2, so this case is reached from div1 and closes the
            // screen.
            onBackPressed()
        }
    }

    /**
     * Opens a chooser for content images with multi-select allowed. onActivityResult gets either
     * clipData for several picks or data for one.
     */
    fun selectPhotosFromGallery(){
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
    }

    /**
     * The presenter calls this pair around each request, and the download task does the same
     * around each image.
     */
    override fun showProgress() {
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    /**
     * Each success callback fills exactly one list slot of openDialog, which builds the adapter
     * for the first non-null list it finds.
     */
    override fun successCarBrand(data: List<CarBrandData>) {
        openDialog("Select Brand",data,null, null,
            null, null, null,null,null)
    }

    override fun successCarYear(data: List<CarYearData>) {
        openDialog("Select Year",null,data, null,
            null, null, null,null,null)
    }

    override fun successCarModel(data: List<CarModelData>) {
        openDialog("Select Model",null,null, data,
            null, null, null,null,null)
    }

    override fun successCarTrim(data: List<CarTrimData>) {
        openDialog("Select Trim",null,null, null,
            data, null, null,null,null)
    }

    /**
     * The title follows infoType, for example "trans" gives "Select Transmission". When infoType
     * is empty, no dialog opens and the list is dropped.
     */
    override fun successCarType(data: List<CarTypeData>) {
        if (!TextUtils.isEmpty(infoType)) {
            openDialog(if (infoType.equals(INFO_TYPE_BODY)) {"Select Body"}
            else if (infoType.equals(INFO_TYPE_TRANS)) {"Select Transmission"}
            else if (infoType.equals(INFO_TYPE_FUEL)) {"Select Fuel"}
            else {""},
                null,null, null, null, data, null,null,null)
        }
    }

    override fun successState(data: List<StateData>) {
        openDialog(getString(R.string.state),null, null, null,
            null, null, data, null,null)
    }

    override fun successCity(data: List<CityData>) {
        openDialog(getString(R.string.city),null, null, null,
            null, null, null, data,null)
    }

    override fun successDistrict(data: List<DistrictData>) {
        openDialog(getString(R.string.district),null, null, null,
            null, null, null, null,data)
    }

    override fun successCarSalePreview(data: CarSellPreviewResponse) {

    }

    /**
     * After an update the post list opens again, and the edit state and the form are reset so that
     * a later result starts from an empty form.
     */
    override fun successCarSalePostUpdate(data: String) {
        ToastMessage(this,getString(R.string.submit_successfully))
        startActivityforResult(SaleCarListActivity::class.java,REQUEST_FORM, false)
        postAdId = null

        clear()
    }

    /**
     * Every error is cast to ANError. Any other Throwable type makes the cast throw
     * ClassCastException.
     */
    override fun error(e: Throwable) {
        onError(this,e as ANError)
    }

    /**
     * Exactly one list argument is expected to be non-null. The else-if chain checks brand, year,
     * model, trim, type, state, city and district in that order, and only the first non-null list
     * is shown.
     */
    fun openDialog(title: String,carBrandDataList: List<CarBrandData>?,carYearDataList: List<CarYearData>?,
                   carModelDataList: List<CarModelData>?,carTrimDataList: List<CarTrimData>?,
                   carTypeDataList: List<CarTypeData>?,stateDataList: List<StateData>?,
                   cityDataList: List<CityData>?,districtDataList: List<DistrictData>?) {
        // While a dialog is showing, the new list is dropped and the open dialog stays. A
        // dismissed dialog is replaced.
        if (dialog != null) {
            if (dialog!!.isShowing) return
        }

        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_select_from_list)
        // A touch outside does not close the dialog, but Back still cancels it, leaving the field
        // unchanged.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(true)

        // The window is widened to full screen width and its default background is made
        // transparent.
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)


        // Set Ui
        val tvDialogTitle: TextView = dialog!!.findViewById(R.id.tvDialogTitle) as TextView
        val rvDialog: RecyclerView = dialog!!.findViewById(R.id.rvDialog) as RecyclerView
        tvDialogTitle.text = title

        // A null list falls through to the next branch, while an empty list is caught here. The
        // dialog then still opens with its title and no adapter, so it shows no rows.
        if(carBrandDataList != null){
            if (!carBrandDataList.isNullOrEmpty()) {
                val carBrandListAdapter = CarBrandListAdapter(carBrandDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = carBrandListAdapter
            }
        }
        else if(carYearDataList != null){
            if (!carYearDataList.isNullOrEmpty()) {
                val carYearListAdapter = CarYearListAdapter(carYearDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = carYearListAdapter
            }
        }
        else if(carModelDataList != null){
            if (!carModelDataList.isNullOrEmpty()) {
                val carModelListAdapter = CarModelListAdapter(carModelDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = carModelListAdapter
            }
        }
        else if(carTrimDataList != null){
            if (!carTrimDataList.isNullOrEmpty()) {
                val carTrimListAdapter = CarTrimListAdapter(carTrimDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = carTrimListAdapter
            }
        }else if(carTypeDataList != null){
            if (!carTypeDataList.isNullOrEmpty()) {
                val carTypeListAdapter = CarTypeListAdapter(carTypeDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = carTypeListAdapter
            }
        }else if(stateDataList != null){
            if (!stateDataList.isNullOrEmpty()) {
                val stateListAdapter = StateListAdapter(stateDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = stateListAdapter
            }
        }else if(cityDataList != null){
            if (!cityDataList.isNullOrEmpty()) {
                val cityListAdapter = CityListAdapter(cityDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = cityListAdapter
            }
        }else if(districtDataList != null){
            if (!districtDataList.isNullOrEmpty()) {
                val districtListAdapter = DistrictListAdapter(districtDataList)
                setLinearLayoutManager(this, rvDialog, 0)
                rvDialog.adapter = districtListAdapter
            }
        }

        // Shown in every case, even when no adapter was set.
        dialog!!.show()
    }

    /**
     * This adapter and the six that follow are inner classes, so a row tap writes straight into
     * the activity's TextView and id field and then dismisses the shared dialog.
     */
    inner class CarBrandListAdapter(val AdapterList: List<CarBrandData>):RecyclerView.Adapter<CarBrandListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].brand_name
            // The position is captured when the row is bound. This is sound because the dialog's
            // list never changes while it is open.
            holder.itemView.setOnClickListener {
                tvBrand.text = AdapterList[position].brand_name
                brandId = AdapterList[position].brand_id
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    inner class CarYearListAdapter(val AdapterList: List<CarYearData>):RecyclerView.Adapter<CarYearListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].year
            holder.itemView.setOnClickListener {
                tvYear.text = AdapterList[position].year
                // The year text is used as its own id, so yearId and tvYear always hold the same
                // value.
                yearId = AdapterList[position].year
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    inner class CarModelListAdapter(val AdapterList: List<CarModelData>):RecyclerView.Adapter<CarModelListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].model_name
            holder.itemView.setOnClickListener {
                tvModel.text = AdapterList[position].model_name
                modelId = AdapterList[position].id
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    inner class CarTrimListAdapter(val AdapterList: List<CarTrimData>):RecyclerView.Adapter<CarTrimListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].car_trim
            holder.itemView.setOnClickListener {
                tvTrim.text = AdapterList[position].car_trim
                trimId = AdapterList[position].id
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    /**
     * One adapter serves fuel, body and transmission. The tap reads infoType at that moment to
     * decide which pair of fields to fill.
     */
    inner class CarTypeListAdapter(val AdapterList: List<CarTypeData>):RecyclerView.Adapter<CarTypeListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].name
            holder.itemView.setOnClickListener {
                val item = AdapterList[position]
                // A value of infoType outside the three constants fills no field but still closes
                // the dialog.
                when (infoType) {
                    INFO_TYPE_FUEL -> {
                        tvFuel.text = item.name
                        fuelId = item.id
                    }
                    INFO_TYPE_BODY -> {
                        tvBody.text = item.name
                        bodyId = item.id
                    }
                    INFO_TYPE_TRANS -> {
                        tvTransmission.text = item.name
                        transmissionId = item.id
                    }
                }
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    /**
     * A new state changes stateId, which onCityClick and onDistrictClick send with their requests.
     */
    inner class StateListAdapter(val AdapterList: List<StateData>):RecyclerView.Adapter<StateListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].province_name
            holder.itemView.setOnClickListener {
                tvState.text = AdapterList[position].province_name
                stateId = AdapterList[position].id
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    inner class CityListAdapter(val AdapterList: List<CityData>):RecyclerView.Adapter<CityListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].city_name
            holder.itemView.setOnClickListener {
                tvCity.text = AdapterList[position].city_name
                cityId = AdapterList[position].id
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    inner class DistrictListAdapter(val AdapterList: List<DistrictData>):RecyclerView.Adapter<DistrictListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList!![position].area_name
            holder.itemView.setOnClickListener {
                tvDistrict.text = AdapterList[position].area_name
                districtId = AdapterList[position].id
                dialog!!.dismiss()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.tvData
        }
    }

    /**
     * Reads imageArray directly instead of keeping its own copy. Entries whose string form is
     * empty become the add-photo cell, and all others show their file.
     */
    inner class ImageListAdapter():RecyclerView.Adapter<ImageListAdapter.ViewHolder>(){
        val activity get() = this@SaleCarActivity1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_image_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return imageArray!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The add-photo cell shows only the plus icon, so its remove button is gone and cannot
            // delete it.
            if(TextUtils.isEmpty("${imageArray!![position]}")){
                holder.imgRemove.visibility = View.GONE
                holder.img.visibility = View.GONE
                holder.imgPlus.visibility = View.VISIBLE
            }
            else {
                holder.imgRemove.visibility = View.VISIBLE
                holder.img.visibility = View.VISIBLE
                holder.imgPlus.visibility = View.GONE

                // Each bind decodes the whole file. decodeFile returns null for a file it cannot
                // read, which leaves the image view empty.
                val myBitmap = BitmapFactory.decodeFile(imageArray!![position].absolutePath)
                holder.img.setImageBitmap(myBitmap)
            }

            // Removes the position bound earlier. notifyDataSetChanged rebinds every row, so the
            // positions captured by the listeners match the list again.
            holder.imgRemove.setOnClickListener {
                imageArray!!.removeAt(position)
                notifyDataSetChanged()
            }

            // Only a tap on the add-photo cell opens the gallery. Taps on photos do nothing.
            holder.itemView.setOnClickListener {
                if(TextUtils.isEmpty("${imageArray!![position]}")){
                    selectPhotosFromGallery()
                }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var img: ImageView = view.img
            var imgRemove: ImageView = view.imgRemove
            var imgPlus: ImageView = view.imgPlus
        }
    }

    /**
     * The activity finishes first, and then the NextPreviousAnimation helper runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this,false,true)
    }

    /**
     * Handles the two request codes. For photos, the new files are appended and the add-photo cell
     * is moved to the end. For a post, its JSON is parsed and loaded into the form. FirstLoad also
     * calls this with the launch intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_IMAGE_MULTIPLE) {
            if (resultCode == RESULT_OK) {
                // Several picks come in clipData, and a single pick comes only in data. New files
                // are added after the current add-photo entry, for example [a, ""] plus b and c
                // gives [a, "", b, c].
                if (data!!.clipData != null) {
                    val mClipData = data.clipData
                    val cout = data.clipData!!.itemCount
                    for (i in 0 until cout) {
                        val item = mClipData!!.getItemAt(i)
                        val imageUri = item.uri

                        Log.d("IMAGE_SELECTOR", "multiple photo " + imageUri.toString())

                        val filePath = JavaUtil.getFilePath(context, imageUri)
                        imageArray!!.add(File(filePath))
                    }
                } else {
                    // data.data may be null. Its path is still passed to JavaUtil.getFilePath.
                    val imageUri = data.data
                    val filePath = JavaUtil.getFilePath(context, imageUri)
                    imageArray!!.add(File(filePath))
                }
                // Continues that example: [a, "", b, c] becomes [a, b, c, ""].
                setImageAdapter()
            }

        }
        else{
            // Any other request code, or a result that is not RESULT_OK, changes nothing.
            if(requestCode == REQUEST_FORM && resultCode == RESULT_OK) {
                val strJson = data?.getStringExtra("EDIT")
                // The id is taken before parsing, so an edit keeps the id sent by the list even if
                // the JSON fails to parse.
                postAdId = data!!.getStringExtra("EDIT_ID")
                carDetailsResponse = Gson().fromJson(strJson, CarDetailsResponse::class.java)

                fillUpData()

                // Editing always restarts at the first step.
                div1.visibility = View.VISIBLE

                div2.visibility = View.GONE
                div3.visibility = View.GONE
                div4.visibility = View.GONE

            }
        }
    }

    /**
     * Copies each value of the loaded post into its view and its id field as a pair, so the later
     * !! checks in submit find every id set.
     */
    fun fillUpData() {
        // carDetailsResponse has a non-null type, so this block always runs. It is only reached
        // after onActivityResult assigns the field.
        carDetailsResponse?.let {
            hideView()

            tvBrand.text = it.brand_name
            brandId = it.brand_name_id

            tvYear.text = it.year.toString()
            yearId = it.year.toString()

            tvModel.text = it.model_name
            modelId = it.model_name_id

            tvTrim.text = it.car_trim
            trimId = it.car_trim_id

            tvFuel.text = it.model_engine_fuel_type
            fuelId = it.model_engine_fuel_type_id

            tvBody.text = it.car_category
            bodyId = it.car_category_id

            edKMS.setText(it.kms_driven.toString())

            edOwner.setText(it.no_of_owner.toString())

            // The rating bar and rate are set together, because setting the bar from code alone
            // does not trigger the change listener in every case.
            rbRate.rating = it.condition_grade.toFloat()
            rate = it.condition_grade.toString()

            edAdTitle.setText(it.ad_title)

            edAdDesc.setText(it.ad_desc)

            tvState.text = it.state
            stateId = it.state_id

            tvCity.text = it.city
            cityId = it.city_id

            tvDistrict.text = it.area
            districtId = it.area_id

            edPrice.setText(it.sell_price)

            // check() triggers the group's listener, which sets the value from the button label.
            // The explicit assignment sets the same value without relying on that label.
            if (it.power_window){
                rgPowerWindow.check(rbWindowYes.id)
                powerWindow = TRUE
            } else{
                rgPowerWindow.check(rbWindowNo.id)
                powerWindow = FALSE
            }

            if (it.power_stearing){
                rgPowerSteering.check(rbSteeringYes.id)
                powerSteering = TRUE
            } else{
                rgPowerSteering.check(rbSteeringNo.id)
                powerSteering = FALSE
            }

            // The old photos are dropped. The grid is refreshed only when a download finishes and
            // calls setImageAdapter.
            imageArray = ArrayList()

            // One task per image, saved as car_image_<index>.jpg, for example index 2 gives
            // car_image_2.jpg. Tasks started with execute run one after another on AsyncTask's
            // default serial executor, so the files are added in index order.
            for (i in 0 until it.images.size){
                DownloadAndSaveImageTask(context, "car_image_$i").execute(it.images[i].imagename)
            }
        }
    }

    /**
     * Downloads one image, stores it as a JPEG in app-private storage, and on the main thread adds
     * the file to imageArray. Each task shows the progress dialog at the start and hides it at the
     * end.
     */
    inner class DownloadAndSaveImageTask(context: Context, imageName: String) : AsyncTask<String, Unit, Unit>() {
        /**
         * Held weakly so that a pending download does not keep the Context reachable. If it has
         * been collected, the task saves nothing.
         */
        private val mContext = WeakReference(context)
        private val name = imageName
        /**
         * Set only after a successful save. onPostExecute adds the file only when this is
         * non-null.
         */
        private var savedPath: File? = null

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * Runs on a worker thread: it opens the URL, decodes the bitmap, and re-encodes it as JPEG
         * at quality 85. Any failure is logged and leaves savedPath null.
         */
        override fun doInBackground(vararg params: String?) {
            val urlString = params[0]
            val context = mContext.get()
            if (context != null) {
                try {
                    // decodeStream returns null for data it cannot decode. The compress call then
                    // throws, and the catch below handles that.
                    val mIcon11 = URL(urlString).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                    // getDir creates the private Images directory if needed. Reusing the same
                    // names overwrites the files from an earlier load.
                    val directory: File = context.getDir("Images", Context.MODE_PRIVATE)
                    val path = File(directory, "$name.jpg")

                    FileOutputStream(path).use { out ->
                        mIcon11.compress(Bitmap.CompressFormat.JPEG, 85, out)
                        out.flush()
                    }
                    // The file is kept here and appended in onPostExecute, on the main thread,
                    // which also tells the adapter about it.
                    savedPath = path
                    
                    Log.i("ImageTask", "Image saved.")
                } catch (e: Exception) {
                    Log.i("ImageTask", "Failed to save image.$e")
                }
            }
        }

        /**
         * Runs on the main thread even after a failed download. setImageAdapter runs in both
         * cases, so the add-photo cell is placed after each download.
         */
        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            hideProgress()
            savedPath?.let { imageArray!!.add(it) }
            setImageAdapter()
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns "" when the query or the read
     * fails. The cursor is closed in every case.
     */
    private fun getRealPathFromURI(contentUri: Uri): String {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // The result of moveToFirst is not checked. On an empty cursor getString throws, and
            // the catch turns that into "".
            cursor.moveToFirst()
            cursor.getString(column_index)
        } catch (e: Exception) {
            Log.e("tag", "getRealPathFromURI Exception : $e")
            Log.i("ImageTask", e.toString())
            ""
        } finally {
            cursor?.close()
        }
    }
}
