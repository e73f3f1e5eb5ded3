/*
 * Shows the user's profile and lets them edit it in one activity that holds two scrollable panes,
 * a read-only view and an edit form; the edit button and the back key switch between them. On
 * creation the header is filled from locally stored values, then the presenter is asked for the
 * profile, and its callbacks write results into views, into the cached companion profileData and
 * into the cityId and districtId fields. City and district choices come from one reusable Dialog
 * whose inner adapters write their picks back into those fields. A photo from the camera or
 * gallery is kept in source, and submitting uploads it before sending the profile update.
 */
package com.garlador.mall.activities.user

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garlador.mall.R
import com.garlador.mall.activities.CountryActivity
import com.garlador.mall.controller.CircleImageView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.profile.ProfileData
import com.garlador.mall.model.profile.UploadProfileResponse
import com.garlador.mall.presenter.user.ProfileSettingPresenter
import com.garlador.mall.utils.CAMERACODE
import com.garlador.mall.utils.EmailValidaton
import com.garlador.mall.utils.GALLERYCODE
import com.garlador.mall.utils.HONGKONG_ID
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.PathUtil
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.ShowHideKeyBoard
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getProfilePic
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setCountryCode
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.setMobileNo
import com.garlador.mall.utils.setProfilePic
import com.garlador.mall.utils.setUserName
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.views.user.ProfileView

import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * Implements ProfileView so the presenter it creates can call back into it, and
 * View.OnClickListener so a single onClick serves every registered view.
 */
class ProfileSetting : AppCompatActivity(), View.OnClickListener, ProfileView {

    /**
     * Set in onCreate, and every later context!! depends on that having run first.
     */
    private var context: Context? = null
    var mActionBar: ActionBar? = null
    var IsMenuVisible: Boolean = false
    private var presenter: ProfileSettingPresenter? = null
    /**
     * The picked or captured image file. It is set by getPictureFile before the camera starts or
     * by a gallery result, and deleted on a cancelled camera shot. When it is non-null at submit
     * time, it is uploaded.
     */
    private var source: File? = null
    private var DIAL_CODE: String? = ""
    /**
     * Holds the mobile code as text, from the loaded profile or the country picker. Submit reads
     * the lblCountryCode label instead, which the picker also sets.
     */
    private var COUNTRY_CODE: String? = ""
    private var mBottomSheetDialog: BottomSheetDialog? = null
    var profileOperation: ProfileSetting.ProfileOperation? = null
    /**
     * The one city or district list dialog. openDialog will not build a second one while this one
     * is showing, and the adapters dismiss it after a pick.
     */
    var dialog: Dialog? = null
    /**
     * Passed to every city and district lookup, and nothing shown here changes it.
     */
    var stateId: String = HONGKONG_ID
    /**
     * Null until a profile loads or a city is picked. onDistrictClick needs it to be non-null, and
     * submit sends "" in its place.
     */
    var cityId: String? = null
    var districtId: String? = null

    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance of this activity and
         * outlives any one of them. It stays null until the first successGetProfile.
         */
        var profileData: ProfileData? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_setting)
        context = this@ProfileSetting
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // The !! needs the toolbar passed to setSupportActionBar above to exist in the layout.
        supportActionBar!!.title = getString(R.string.profile_setting)
        FirstLoad()
    }

    fun FirstLoad() {

        val mMenuOpen = findViewById(R.id.imgBack) as TextViewDrawableSize
        mMenuOpen.visibility = View.VISIBLE
        val mMenuClose = findViewById(R.id.imgMenu) as TextViewDrawableSize
        mMenuClose.visibility = View.GONE

        // The header is filled from stored values right away, while getProfile is pending.
        // successGetProfile later overwrites the name and contact with the server's values.
        presenter = ProfileSettingPresenter(this, this)
        presenter?.getProfile()
        findViewById<TextView>(R.id.lblUsername).text = getUserName(context!!)
        // For example, a stored code "852" and number "91234567" display as "+852 91234567".
        findViewById<TextView>(R.id.lblContact).text = "+" + getCountryCode(context!!) + " " + getMobileNo(context!!)
        // The same stored picture goes to the header avatar and to the avatar in the edit form.
        LoadImage(context!!, getProfilePic(context!!), findViewById<CircleImageView>(R.id.imgProfile))
        LoadImage(context!!, getProfilePic(context!!), findViewById<CircleImageView>(R.id.imgEditProfile))
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<SquareImageView>(R.id.imgEdit).setOnClickListener(this)
        findViewById<TextView>(R.id.lblChangeProfile).setOnClickListener(this)
        findViewById<Button>(R.id.divSubmit).setOnClickListener(this)
        findViewById<Button>(R.id.divCancel).setOnClickListener(this)
        findViewById<TextViewDrawableSize>(R.id.lblCountryCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCity).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDistrict).setOnClickListener(this)
        intent
    }

    /**
     * Fills the read-only pane and caches the data for the edit form. It also sets cityId and
     * districtId, so a district lookup works without reopening the city picker.
     */
    override fun successGetProfile(data: ProfileData) {
        profileData = data
        findViewById<TextView>(R.id.lblUsername).text = data.name
        findViewById<TextView>(R.id.lblContact).text = "+" + data.mobile_code + " " + data.mobile
        findViewById<TextView>(R.id.lblName).text = data.name
        findViewById<TextView>(R.id.lblCode).text = data.walletno
        findViewById<TextView>(R.id.lblEmail).text = data.email
        COUNTRY_CODE = data.mobile_code.toString()
        findViewById<TextView>(R.id.lblPrimaryNumber).text = "+" + data.mobile_code + " " + data.mobile
        findViewById<TextView>(R.id.lblCity).text = data.city
        cityId = data.city_id
        findViewById<TextView>(R.id.lblAddress).text = data.address
        findViewById<TextView>(R.id.lblDistrict).text = data.district
        districtId = data.district_id
        findViewById<TextView>(R.id.lblZipCode).text = data.zipcode
        findViewById<TextView>(R.id.lblRemark).text = data.remarks
    }

    /**
     * Stores the name, number and code read from the edit form, not from the server reply. Because
     * the edit pane is visible here, onBackPressed only swaps back to the read-only pane, and the
     * refetch then refreshes that pane with the saved values.
     */
    override fun successUpdateProfile(data: String) {
        ToastMessage(this@ProfileSetting, getString(R.string.success_profile_update))
        setUserName(this@ProfileSetting, findViewById<EditText>(R.id.txtName).text.toString().trim());

        setMobileNo(this@ProfileSetting, findViewById<EditText>(R.id.txtPrimaryNumber).text.toString().trim());
        // Stores whatever the label holds, put there either by editProfile or by the country
        // picker.
        setCountryCode(this@ProfileSetting, findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text.toString().trim())
        LoadImage(context!!, getProfilePic(context!!), findViewById<CircleImageView>(R.id.imgProfile), true)
        onBackPressed()
        presenter?.getProfile()
    }

    /**
     * Stores the picture path the server returned and reloads the header avatar from it.
     */
    override fun successUploadImage(data: UploadProfileResponse) {
        setProfilePic(this@ProfileSetting, data.profile_pic)
        LoadImage(context!!, getProfilePic(context!!), findViewById<CircleImageView>(R.id.imgProfile), true)
    }

    /**
     * Passing null for the district list makes openDialog use the city adapter.
     */
    override fun successCity(data: List<CityData>) {
        val title = getString(R.string.city)
        openDialog(title, data, null)
    }

    override fun successDistrict(data: List<DistrictData>) {
        val title = getString(R.string.district)
        openDialog(title, null, data)
    }

    /**
     * The cast requires every error passed here to be an ANError. Any other Throwable type makes
     * the cast throw.
     */
    override fun error(e: Throwable) {
        onError(this@ProfileSetting, e as ANError)
    }

    /**
     * Both progress callbacks are empty, so nothing on screen changes while the presenter works.
     */
    override fun hideProgress() {

    }

    override fun showProgress() {

    }

    override fun onClick(v: View?) {
        // The !! makes a null view throw.
        when (v!!.id) {
            R.id.imgBack -> {
                this@ProfileSetting.onBackPressed()
            }

            // Swaps to the form and pre-fills it from the cached profile. If that has not loaded
            // yet, the form keeps whatever it already held.
            R.id.imgEdit -> {
                findViewById<NestedScrollView>(R.id.divShowProfile).visibility = View.GONE
                findViewById<NestedScrollView>(R.id.divEditProfile).visibility = View.VISIBLE
                if (profileData != null) {
                    editProfile(profileData!!)
                }
            }

            R.id.divCancel -> {
                this@ProfileSetting.onBackPressed()
            }

            R.id.divSubmit -> {
                SubmitEditProfile()
            }

            R.id.lblChangeProfile -> {
                // Opens the photo sheet only while the label is visible.
                if (findViewById<TextView>(R.id.lblChangeProfile).visibility == View.VISIBLE) {
                    SelectPhotoFromGallery()
                }
            }

            R.id.lblCountryCode -> {
                onTwiceClick(v)
                // The chosen code comes back through onActivityResult under REQUEST_COUNTRY_CODE.
                startActivityforResult(this@ProfileSetting, CountryActivity::class.java, REQUEST_COUNTRY_CODE, false)
            }
            R.id.tvCity -> {
                onTwiceClick(v)
                onCityClick()
            }
            R.id.tvDistrict -> {
                onTwiceClick(v)
                onDistrictClick()
            }


        }
    }

    /**
     * Resets cityId and districtId to the cached profile's values, so picks from an earlier edit
     * session that was not submitted are discarded.
     */
    private fun editProfile(data: ProfileData) {
        findViewById<EditText>(R.id.txtName).setText(data.name)
        findViewById<EditText>(R.id.txtMail).setText(data.email)
        findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text = data.mobile_code.toString()
        findViewById<EditText>(R.id.txtPrimaryNumber).setText(data.mobile.toString())
        findViewById<TextView>(R.id.tvCity).text = data.city
        cityId = data.city_id
        findViewById<EditText>(R.id.txtAddress).setText(data.address)
        findViewById<TextView>(R.id.tvDistrict).text = data.district
        districtId = data.district_id
        findViewById<EditText>(R.id.txtZipCode).setText(data.zipcode)
        findViewById<EditText>(R.id.txtRemark).setText(data.remarks)
    }


    /**
     * The list is always requested for stateId, and the reply arrives in successCity.
     */
    fun onCityClick() {
        presenter!!.getCity(stateId!!)
    }

    /**
     * Needs a city id first. With no id, a toast appears only when the city text is empty. If the
     * text is non-empty but cityId is null, the click does nothing.
     */
    fun onDistrictClick() {
        if (cityId != null)
            presenter!!.getDistrict(stateId!!, cityId!!)
        else
            if (findViewById<TextView>(R.id.tvCity).text.toString() == "")
                ToastMessage(this@ProfileSetting, "Please Enter your City")
    }

    /**
     * Checks in order: name, number, country code, then the email only if it is non-empty. The
     * first failure shows a toast and focuses a field. An empty email goes straight to the update,
     * while a non-empty one must pass EmailValidaton.
     */
    fun SubmitEditProfile() {
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.txtName).text.toString().trim())) {
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.txtPrimaryNumber).text.toString().trim())) {
                // An empty country code shows the mobile-number message and focuses the number
                // field, the same as an empty number does.
                if (!TextUtils.isEmpty(findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text.toString().trim())) {
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.txtMail).text.toString().trim())) {
                        if (EmailValidaton(this, findViewById<EditText>(R.id.txtMail).text.toString().trim())) {
                            CallUpdateProfileFun()
                        } else {
                            ToastMessage(this@ProfileSetting, context!!.getString(R.string.enter_email))
                            findViewById<EditText>(R.id.txtMail).requestFocus()
                        }
                    } else {
                        CallUpdateProfileFun()
                    }
                } else {
                    ToastMessage(this@ProfileSetting, context!!.getString(R.string.enter_mobile_no))
                    findViewById<EditText>(R.id.txtPrimaryNumber).requestFocus()
                }
            } else {
                ToastMessage(this@ProfileSetting, context!!.getString(R.string.enter_mobile_no))
                findViewById<EditText>(R.id.txtPrimaryNumber).requestFocus()
            }
        } else {
            ToastMessage(this@ProfileSetting, context!!.getString(R.string.enter_name))
            findViewById<EditText>(R.id.txtName).requestFocus()
        }
    }

    /**
     * UpdateProfile is sent right after postUploadPic without waiting for it. Its last argument is
     * the picture value stored at that moment, since successUploadImage stores the new one only
     * when its reply arrives. source is not cleared here, so another submit uploads the same file
     * again.
     */
    private fun CallUpdateProfileFun() {
        if (source != null) {
            presenter!!.postUploadPic(source!!)
        }
        // The code text must parse as an Int, such as "852", or toInt throws
        // NumberFormatException. toBigInteger takes numbers of any length but drops leading zeros,
        // so "0912" is sent as 912, and non-digit text throws. Null ids are sent as "".
        presenter!!.UpdateProfile(
                findViewById<EditText>(R.id.txtName).text.toString().trim(),
                findViewById<EditText>(R.id.txtAddress).text.toString().trim(),
                findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text.toString().trim().toInt(),
                findViewById<EditText>(R.id.txtPrimaryNumber).text.toString().trim().toBigInteger(),
                cityId ?: "",
                districtId ?: "",
                findViewById<EditText>(R.id.txtMail).text.toString().trim(),
                findViewById<EditText>(R.id.txtZipCode).text.toString().trim(),
                findViewById<EditText>(R.id.txtRemark).text.toString().trim(),
                getProfilePic(this@ProfileSetting))
    }

    /**
     * Returns at once while a dialog is showing. Otherwise it builds a new one and uses the city
     * adapter when cityData is non-null, else the district adapter. An empty list gives a titled
     * dialog with no rows.
     */
    private fun openDialog(title: String?, cityData: List<CityData>?, districtData: List<DistrictData>?) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_select_from_list)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(true)
        // The window is set to full width and to the height of its content, on a transparent
        // background.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val mTxtHeader = dialog!!.findViewById(R.id.tvDialogTitle) as TextView
        val mRecycleView = dialog!!.findViewById(R.id.recyclerView) as RecyclerView

        mTxtHeader.text = title
        if (cityData != null) {
            if (!cityData.isEmpty()) {
                val adapter = CityListAdapter(cityData)
                setLinearLayoutManager(this@ProfileSetting, mRecycleView, 0)
                mRecycleView.adapter = adapter
            }
        } else if (districtData != null) {
            if (!districtData.isEmpty()) {
                val adapter = DistrictListAdapter(districtData)
                setLinearLayoutManager(this@ProfileSetting, mRecycleView, 0)
                mRecycleView.adapter = adapter
            }
        }

        dialog!!.show()

    }

    /**
     * Builds a new sheet on each call. Since back and outside touches cannot cancel it, it closes
     * only through one of its three labels.
     */
    fun SelectPhotoFromGallery() {
        mBottomSheetDialog = BottomSheetDialog(this@ProfileSetting, R.style.AppThemeBottomSheetDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_select_profile_pic, null)

        mBottomSheetDialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.parseColor("#46000000")))
        mBottomSheetDialog!!.setContentView(view)
        mBottomSheetDialog!!.setCancelable(false)
        mBottomSheetDialog!!.setCanceledOnTouchOutside(false)
        mBottomSheetDialog!!.show()

        val lblOpenCamera = view.findViewById(R.id.lblOpenCamera) as TextView
        val lblOpenGallery = view.findViewById(R.id.lblOpenGallery) as TextView
        val lblCancel = view.findViewById(R.id.lblCancel) as TextView

        // Each action starts its picker first and then cancels the sheet.
        lblOpenCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                takePhotoFromCamera()
                mBottomSheetDialog!!.cancel()
            }
        })
        lblOpenGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                choosePhotoFromGallary()
                mBottomSheetDialog!!.cancel()
            }

        })
        lblCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: android.view.View?) {
                mBottomSheetDialog!!.cancel()
            }

        })
    }

    /**
     * The ACTION_PICK given to the constructor is replaced by ACTION_GET_CONTENT, which keeps the
     * MediaStore images uri as data. CATEGORY_OPENABLE asks only for content that can be opened as
     * a stream. The reply comes back under GALLERYCODE.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.action = Intent.ACTION_GET_CONTENT
        galleryIntent
            .addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(galleryIntent, GALLERYCODE)
    }

    /**
     * Creates the target file first, which also sets source. The camera then writes the full image
     * into it through EXTRA_OUTPUT, so the result is read from source and not from the returned
     * intent.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val picture = try {
            getPictureFile()
        } catch (e: NullPointerException) {
            ToastMessage(this, getString(R.string.file_is_null))
            return
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromPath(picture))
        startActivityForResult(intent, CAMERACODE)
    }

    fun getUriFromPath(destination: File): Uri {
        val photoURI: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(
                this@ProfileSetting,
                "" + this@ProfileSetting.packageName + ".fileprovider",
                destination
            )
        } else
            photoURI = Uri.fromFile(destination)
        return photoURI
    }

    fun getPictureFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        // The file prefix is the app name with its spaces removed, followed by a 14-digit
        // yyyyMMddHHmmss stamp. createTempFile then adds random digits and the ".jpg" suffix.
        val imageFileName = getString(R.string.app_name).replace(" ", "") + timeStamp

        // getExternalFilesDir can return null when storage is unavailable, and createTempFile then
        // falls back to the system temp directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Cleared first so that a failed create leaves source null and the !! below throws.
        source = null
        try {
            source = File.createTempFile(
                imageFileName, ".jpg", storageDir
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return source!!
    }

    /**
     * Back from the edit pane returns to the read-only pane, hides the keyboard and stays in the
     * activity. Only back from the read-only pane closes it.
     */
    override fun onBackPressed() {
        if (findViewById<NestedScrollView>(R.id.divEditProfile).visibility == View.VISIBLE) {
            findViewById<NestedScrollView>(R.id.divShowProfile).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.divEditProfile).visibility = View.GONE
            ShowHideKeyBoard(this@ProfileSetting, findViewById<NestedScrollView>(R.id.divEditProfile), false)
            return
        }
        super.onBackPressed()
        NextPreviousAnimation(this@ProfileSetting, false, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled country pick or gallery pick changes nothing here, and a cancelled camera
        // shot drops its empty file.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == CAMERACODE) {
                source?.delete()
                source = null
            }
            return
        }
        // Any result code other than RESULT_CANCELED, not only RESULT_OK, reaches the branches
        // below.
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (data != null) {
                // Both extras are saved, but only COUNTRY_CODE is shown, in the label that submit
                // reads.
                DIAL_CODE = data!!.getStringExtra("DIAL_CODE")
                COUNTRY_CODE = data!!.getStringExtra("COUNTRY_CODE")
                findViewById<TextViewDrawableSize>(R.id.lblCountryCode).text = COUNTRY_CODE
            }
        } else if (requestCode == CAMERACODE) {

            // The intent data is ignored, and the file prepared before launch is used instead.
            // exists() is already true for that file, because createTempFile made it even if the
            // camera wrote nothing.
            if (source != null) {
                if (source!!.exists()) {
                    LoadImage(context!!, source!!, findViewById<CircleImageView>(R.id.imgEditProfile), true)
                } else {
                    ToastMessage(this@ProfileSetting, getString(R.string.file_not_found))
                }

            } else {
                ToastMessage(this@ProfileSetting, getString(R.string.file_is_null))
            }

        } else if (requestCode == GALLERYCODE) {
            // PathUtil turns the returned content uri into a file path so that the upload can send
            // it as a File.
            if (data != null) {
                val uri = data!!.data
                try {
                    // A URISyntaxException keeps source's previous value, and a null uri or null
                    // path leaves source null.
                    val path = if (uri != null) PathUtil.getPath(this@ProfileSetting, uri) else null
                    source = if (path != null) File(path) else null
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
                if (source != null) {
                    if (source!!.exists()) {
                        LoadImage(context!!, source!!, findViewById<CircleImageView>(R.id.imgEditProfile), true)
                    } else {
                        ToastMessage(this@ProfileSetting, getString(R.string.file_not_found))
                    }

                } else {

                    ToastMessage(this@ProfileSetting, getString(R.string.file_is_null))
                }
            }
        }
    }

    enum class ProfileOperation {
        NONE,
        UPDATE
    }

    /**
     * Throws JSONException when the text is not a JSON object. message is "" when the "message"
     * key is missing.
     */
    class ErrorMessage(json: String) : JSONObject(json) {
        val message: String = optString("message")
    }

    /**
     * An inner class, so that row clicks can write the activity's cityId, districtId, views and
     * dialog.
     */
    inner class CityListAdapter(val AdapterList: List<CityData>) : RecyclerView.Adapter<CityListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.tvData.text = AdapterList.get(position).city_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: android.view.View?) {
                    // Picking a different city clears the district id and label. Picking the same
                    // city again keeps the district.
                    if (cityId != AdapterList.get(position).id) {
                        districtId = null
                        findViewById<TextView>(R.id.tvDistrict).text = ""
                    }
                    cityId = AdapterList.get(position).id
                    findViewById<TextView>(R.id.tvCity).text = AdapterList.get(position).city_name
                    if (dialog != null)
                        if (dialog!!.isShowing)
                            dialog!!.dismiss()
                }

            })
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData = view.findViewById(R.id.tvData) as TextView
        }
    }

    /**
     * Rows show area_name, and a click sets districtId and the label without checking which city
     * it belongs to.
     */
    inner class DistrictListAdapter(val AdapterList: List<DistrictData>) : RecyclerView.Adapter<DistrictListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.tvData.text = AdapterList.get(position).area_name

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: android.view.View?) {
                    districtId = AdapterList.get(position).id
                    findViewById<TextView>(R.id.tvDistrict).text = AdapterList.get(position).area_name
                    if (dialog != null)
                        if (dialog!!.isShowing)
                            dialog!!.dismiss()
                }

            })
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData = view.findViewById(R.id.tvData) as TextView
        }
    }

}
