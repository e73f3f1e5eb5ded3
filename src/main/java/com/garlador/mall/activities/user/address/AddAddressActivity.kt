/*
 * Lets a user enter or edit a delivery address (mobile number, country code, street address, and a
 * state, city and district picked from lists loaded by the presenter) and sends it through
 * AddAddressPresenter as an add or an update. onCreate reads the launching intent to choose the
 * mode. A PLACE_ADDRESS_EMPTY extra makes the new address the default. An INTENT_DATA JSON extra
 * loads an existing AddressData for editing. Picker clicks ask the presenter for lists, and its
 * success callbacks open one shared dialog whose adapters write the chosen ids into stateId,
 * cityId and districtId, which SubmitAddress then sends. After a successful save the activity
 * returns RESULT_OK with a FLAG extra, or first reloads the address list to store a default when
 * launched with the "PLACE_ORDER_EMPTY_ADDRESS" marker.
 */
package com.garlador.mall.activities.user.address

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.CountryActivity
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.garlador.mall.presenter.product.ConfirmTransactionPresenter
import com.garlador.mall.presenter.user.address.AddAddressPresenter
import com.garlador.mall.utils.HONGKONG_ID
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.PLACE_ADDRESS_EMPTY
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.getDefaultAddress
import com.garlador.mall.utils.setDefaultAddress
import com.garlador.mall.views.product.ConfirmTransactionView
import com.garlador.mall.views.user.address.AddAddressView
import java.math.BigInteger

/**
 * Implements AddAddressView for save and location callbacks, and ConfirmTransactionView only so
 * the address list can be fetched after a save; the rest of that interface is left empty.
 */
@Suppress("DEPRECATION")
class AddAddressActivity : AppCompatActivity(), View.OnClickListener, AddAddressView,
    ConfirmTransactionView {

    /**
     * Created in FirstLoad, so every click handler and callback depends on onCreate having run
     * first.
     */
    lateinit var presenter: AddAddressPresenter
    /**
     * Initialized only in successAddedAddress on the place-order path; reading it anywhere else
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var presenterAddressList: ConfirmTransactionPresenter

    lateinit var context: Context
    /**
     * Null when adding a new address; set from INTENT_DATA in update mode; replaced by the stored
     * default in successAddressList.
     */
    private var addressData: AddressData? = null
    private var isUpdate = false
    /**
     * Sent with every add or update: true when launched with PLACE_ADDRESS_EMPTY, copied from the
     * edited address in update mode, otherwise false.
     */
    private var is_default_delivery_addresss = false

    /**
     * cityId and districtId must both be non-null by the time SubmitAddress runs, because it reads
     * them with !!; they are set by the list adapters or restored from addressData.
     */
    var cityId: String? = null
    var districtId: String? = null
    /**
     * One dialog reference is shared by the state, city and district pickers, so only one list can
     * be open at a time.
     */
    var dialog: Dialog? = null
    /**
     * Starts at HONGKONG_ID and is not restored from addressData, so city and district lists load
     * for that state until the user picks a state.
     */
    var stateId: String = HONGKONG_ID
    /**
     * Holds the PLACE_ADDRESS_EMPTY extra; successAddedAddress compares it to
     * "PLACE_ORDER_EMPTY_ADDRESS" to choose how to finish.
     */
    private var CheckFromAddAddress:String = ""
    /**
     * Last code returned by CountryActivity; it is shown with a leading "+" that SubmitAddress
     * strips again.
     */
    private var COUNTRY_CODE: String? = ""

    /**
     * Routes every registered click. Picker clicks call onTwiceClick on the view before opening
     * anything.
     */
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
            R.id.divCancel -> onBackPressed()
            R.id.divSubmit -> SubmitAddress()
            R.id.lblCountryCode -> {
                onTwiceClick(vi)
                // The chosen code comes back in onActivityResult under REQUEST_COUNTRY_CODE.
                startActivityforResult(this, CountryActivity::class.java, REQUEST_COUNTRY_CODE, false)
            }
            R.id.tvState -> {
                onTwiceClick(vi)
                onStateClick()
            }
            R.id.tvCity -> {
                onTwiceClick(vi)
                onCityClick()
            }
            R.id.tvDistrict -> {
                onTwiceClick(vi)
                onDistrictClick()
            }
        }
    }

    /**
     * The intent is parsed before FirstLoad so that isUpdate and addressData are ready when the
     * fields are filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        context = this@AddAddressActivity
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.add_address)
        // PLACE_ADDRESS_EMPTY is checked first; when present, any INTENT_DATA is ignored and the
        // screen stays in add mode.
        if (intent.hasExtra(PLACE_ADDRESS_EMPTY)){
             // If the extra's value is null, toString turns it into the text "null", which never
             // matches the marker checked in successAddedAddress.
             CheckFromAddAddress = intent.getStringExtra(PLACE_ADDRESS_EMPTY).toString()
            Log.e("CheckFromAddAddress",CheckFromAddAddress+" False")
            is_default_delivery_addresss = true
        }else {
            if (intent.getStringExtra(INTENT_DATA) != null){
                val data = intent.getStringExtra(INTENT_DATA)
                // A successful parse switches the screen to update mode and keeps the existing
                // default-address flag.
                addressData = Gson().fromJson<AddressData>(data, AddressData::class.java)
                isUpdate = true
                is_default_delivery_addresss = addressData!!.is_default_delivery_address
            }
        }
        FirstLoad()
    }

    /**
     * Shows the back button, hides the menu, creates the presenter, fills the fields in update
     * mode and registers this activity as the click listener.
     */
    private fun FirstLoad() {
        val imgBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        imgBack.visibility = View.VISIBLE

        val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
        imgMenu.visibility = View.GONE


        presenter = AddAddressPresenter(this, this)

        if (isUpdate) {

            findViewById<EditText>(R.id.txtPrimaryNumber).setText(addressData!!.mobileno.toString())
            findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text =
                addressData!!.country_code.toString()
            findViewById<EditText>(R.id.txtAddress).setText(addressData!!.address)
            findViewById<TextView>(R.id.tvState).text = addressData!!.state
            // The zip field is always cleared, since SubmitAddress always sends "0" as the postal
            // code.
            findViewById<EditText>(R.id.txtZipCode).setText("")
            findViewById<TextView>(R.id.tvCity).text = addressData!!.city
            // Restoring both ids lets an edited address be resubmitted without picking the city
            // and district again.
            cityId = addressData!!.city_id
            findViewById<TextView>(R.id.tvDistrict).text = addressData!!.district
            districtId = addressData!!.district_id
        }

        imgBack.setOnClickListener(this)
        findViewById<Button>(R.id.divCancel).setOnClickListener(this)
        findViewById<Button>(R.id.divSubmit).setOnClickListener(this)
        findViewById<TextViewDrawableSize>(R.id.lblCountryCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvState).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCity).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDistrict).setOnClickListener(this)

        // In add mode addressData is null, so both fields keep their layout's default enabled
        // state.
        if (addressData!=null){
            val id = addressData!!.id
            Log.e("mobileNoNotEditable",id.toString())

            // The address with id 0 keeps its mobile number and country code locked
            if (id == 0){
                findViewById<TextViewDrawableSize>(R.id.lblCountryCode).isEnabled = false
                findViewById<EditText>(R.id.txtPrimaryNumber).isEnabled = false
            }else{
                findViewById<TextViewDrawableSize>(R.id.lblCountryCode).isEnabled = true
                findViewById<EditText>(R.id.txtPrimaryNumber).isEnabled = true
            }
        }
    }

    /**
     * Clears only the city label; cityId and the district keep their values until a new city is
     * picked.
     */
    fun onStateClick() {
        findViewById<TextView>(R.id.tvCity).text = ""
        presenter.getState()
    }

    /**
     * Uses the current stateId, which is HONGKONG_ID until a state is chosen.
     */
    fun onCityClick() {
        presenter.getCity(stateId)
    }

    /**
     * A district list needs a city id. If cityId is null and the city label is empty, a toast asks
     * for a city; if the label has text, nothing happens.
     */
    fun onDistrictClick() {
       if (cityId != null) {
            presenter.getDistrict(stateId, cityId!!)
        } else {
            if (findViewById<TextView>(R.id.tvCity).text.toString() ==""){
                ToastMessage(this, getString(R.string.please_enter_your_city))
            }
        }
    }

    /**
     * Checks the fields in a fixed order: number, country code, address, city, then district. The
     * first empty one shows a toast, takes focus and stops the submit.
     */
    private fun SubmitAddress() {
        val txtPrimaryNumber = findViewById<EditText>(R.id.txtPrimaryNumber)
        val mobileNo = txtPrimaryNumber.text.toString()
        if (TextUtils.isEmpty(mobileNo.trim())) {
            ToastMessage(this,context.getString(R.string.enter_mobile_no))
            txtPrimaryNumber.requestFocus()
            return
        }
        val lblCountryCode = findViewById<TextViewDrawableSize>(R.id.lblCountryCode)
        val countryCode = lblCountryCode.text.toString()
        // An empty country code reuses the mobile-number message and focuses the number field,
        // since the code label is not editable text.
        if (TextUtils.isEmpty(countryCode.trim())) {
            ToastMessage(this,context.getString(R.string.enter_mobile_no))
            txtPrimaryNumber.requestFocus()
            return
        }

        val txtAddress = findViewById<EditText>(R.id.txtAddress)
        val address = txtAddress.text.toString()
        if (TextUtils.isEmpty(address.trim())) {
            ToastMessage(this,context.getString(R.string.enter_address))
            txtAddress.requestFocus()
            return
        }
        val tvCity = findViewById<TextView>(R.id.tvCity)
        val city = tvCity.text.toString()
        if (TextUtils.isEmpty(city.trim())) {
            ToastMessage(this,context.getString(R.string.enter_city))
            tvCity.requestFocus()
            return
        }

        val tvDistrict = findViewById<TextView>(R.id.tvDistrict)
        val district = tvDistrict.text.toString()
        if (TextUtils.isEmpty(district.trim())) {
            ToastMessage(this,context.getString(R.string.enter_district))
            tvDistrict.requestFocus()
            return
        }

        val is_update = isUpdate
        // For example, "+44" becomes "44" and then 44. Anything that is not digits after the "+"
        // is removed makes toInt throw NumberFormatException.
        val replace = countryCode.trim().replace("+", "")
        val mCountryCode = replace.toInt()
        // BigInteger holds numbers too long for Int or Long; a number containing spaces or symbols
        // throws NumberFormatException.
        val mMobileNo = BigInteger(mobileNo.trim())
        val mCityId = cityId!!
        val mDistrictId = districtId!!
        val mPostalCode = "0"
        // An update also sends the edited address's id; both calls send the same default-address
        // flag.
        if (is_update) {
            presenter.putUpdateAddress(address.trim(),mCountryCode,mMobileNo,mCityId,mDistrictId,mPostalCode,addressData!!.id.toString(),is_default_delivery_addresss)
        } else {
            presenter.postAddAddress(address.trim(),mCountryCode,mMobileNo,mCityId,mDistrictId,mPostalCode,is_default_delivery_addresss)
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Calls from the presenter after a save. The place-order path reloads the list to pick a
     * default; every other launch returns straight to the caller.
     */
    override fun successAddedAddress(data: String) {
        ToastMessage(this,getString(R.string.submit_successfully))
        if (TextUtils.equals(CheckFromAddAddress,"PLACE_ORDER_EMPTY_ADDRESS")){
            Log.e("AddressAdd",data)
            presenterAddressList = ConfirmTransactionPresenter(context,this)
            presenterAddressList.getAddressList()
        }else{
            val intent = Intent().apply {
                putExtra("FLAG", true)
            }
            // The caller gets RESULT_OK with FLAG set to true, then the screen closes with the
            // back animation.
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }
    }

    /**
     * Each success callback passes exactly one non-null list, and that choice decides which
     * adapter openDialog builds.
     */
    override fun successState(data: List<StateData>) {
        openDialog(getString(R.string.state), data, null,null)
    }

    override fun successCity(data: List<CityData>) {
        openDialog(getString(R.string.city),null, data,null)
    }

    override fun successDistrict(data: List<DistrictData>) {
        openDialog(getString(R.string.district),null, null, data)
    }

    /**
     * Expects every presenter error to be an ANError; any other Throwable makes the cast throw
     * ClassCastException.
     */
    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }


    /**
     * State is checked first, then city, then district. An empty or missing list still shows the
     * dialog, with only its title.
     */
    private fun openDialog(
        title: String,
        StateList: List<StateData>?,
        CityList: List<CityData>?,
        DistrictList: List<DistrictData>?
    ) {
        // A request that arrives while a list is still showing is dropped rather than stacking a
        // second dialog.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(context)
        dialog!!.setContentView(R.layout.dialog_select_from_list)
        // Touching outside does not close the dialog, but the back button does; a row tap closes
        // it after saving the choice.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(true)
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent window lets the dialog layout's own background and corners show.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val tvDialogTitle = dialog!!.findViewById<TextView>(R.id.tvDialogTitle)
        val recyclerDialog = dialog!!.findViewById<RecyclerView>(R.id.recyclerDialog)

        tvDialogTitle.text = title

        if (StateList != null) {
            if (StateList.isNotEmpty()) {
                val adapter = StateListAdapter(StateList)
                setLinearLayoutManager(this, recyclerDialog, 0)
                recyclerDialog.adapter = adapter
            }
        } else if (CityList != null) {
            if (CityList.isNotEmpty()) {
                val adapter = CityListAdapter(CityList)
                setLinearLayoutManager(this, recyclerDialog, 0)
                recyclerDialog.adapter = adapter
            }
        } else {
            if (DistrictList != null && DistrictList.isNotEmpty()) {
                val adapter = DistrictListAdapter(DistrictList)
                setLinearLayoutManager(this, recyclerDialog, 0)
                recyclerDialog.adapter = adapter
            }
        }
        dialog!!.show()
    }

    /**
     * A cancelled result is ignored. Otherwise the returned code is shown as "+code", and
     * SubmitAddress parses it back into a number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) return
        if (requestCode == REQUEST_COUNTRY_CODE && data != null) {
            COUNTRY_CODE = data.getStringExtra("COUNTRY_CODE")
            findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text = "+$COUNTRY_CODE"
        }

    }

    /**
     * The exit animation runs after super.onBackPressed, so it applies to the closing transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }


    /**
     * Rows show province names. A tap sets stateId and the state label and closes the dialog, but
     * does not reset the city or district.
     */
    inner class StateListAdapter(val AdapterList: List<StateData>) :
        RecyclerView.Adapter<StateListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].province_name
            holder.itemView.setOnClickListener {
                // Later city and district requests use this stateId.
                stateId = AdapterList[position].id
                findViewById<TextView>(R.id.tvState).text = AdapterList[position].province_name
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The !! makes a row layout without tvData fail when the holder is created, rather
             * than when it is bound.
             */
            var tvData: TextView = view.findViewById<TextView>(R.id.tvData)!!
        }

    }

    /**
     * Rows show city names. A tap stores the city id and name and closes the dialog.
     */
    inner class CityListAdapter(val AdapterList: List<CityData>) :
        RecyclerView.Adapter<CityListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].city_name
            holder.itemView.setOnClickListener {
                // Picking a city sets cityId, which onDistrictClick requires and SubmitAddress
                // sends. A new city drops the district picked for the old one.
                if (cityId != AdapterList[position].id) {
                    districtId = null
                    findViewById<TextView>(R.id.tvDistrict).text = ""
                }
                cityId = AdapterList[position].id
                findViewById<TextView>(R.id.tvCity).text = AdapterList[position].city_name
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById<TextView>(R.id.tvData)!!
        }
    }

    /**
     * Rows show area names. A tap completes the selection chain that SubmitAddress needs.
     */
    inner class DistrictListAdapter(val AdapterList: List<DistrictData>) :
        RecyclerView.Adapter<DistrictListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position].area_name
            holder.itemView.setOnClickListener {
                // This is the districtId that SubmitAddress reads with !!.
                districtId = AdapterList[position].id
                findViewById<TextView>(R.id.tvDistrict).text = AdapterList[position].area_name
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById<TextView>(R.id.tvData)!!
        }
    }

    /**
     * Receives the reloaded list on the place-order path. It stores a default address, then
     * finishes the same way as a plain save.
     */
    override fun successAddressList(data: List<AddressData>) {
        if (!data.isNullOrEmpty()){
            for (index in data.indices){
                if (data[index].is_default_delivery_address){
                    // Each flagged address overwrites the stored one, so if several are flagged,
                    // the last one in the list stays.
                    setDefaultAddress(this, Gson().toJson(data[index]).toString())
                }
            }
            // If nothing is stored after the loop, the first address is marked as the default and
            // stored. For example, a single new address with its flag false becomes the default.
            if (TextUtils.isEmpty(getDefaultAddress(this))){
                if (data.size > 0){
                    data[0].is_default_delivery_address = true
                    setDefaultAddress(this, Gson().toJson(data[0]).toString())
                }
            }
            addressData =  Gson().fromJson(getDefaultAddress(this), AddressData::class.java)

        }
        // Returned even when the list is empty, so the caller always gets RESULT_OK after a
        // successful save.
        val intent = Intent().apply {
            putExtra("FLAG", true)
        }
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * Required by ConfirmTransactionView; payment, shipping, order and cart results are never
     * requested here, so these stay empty.
     */
    override fun successPaymentIntent(data: PaymentIntentResponse) {
    }

    override fun successShippingCharge(data: ShippingDiscountResponse) {
    }

    override fun successPlaceOrder(data: PlaceOrderResponse) {
    }

    override fun successAddToCart(data: String) {
    }

}
