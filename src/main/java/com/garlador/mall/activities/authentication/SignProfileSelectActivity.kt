/*
 * Finishes sign-up by collecting a display name and a profile picture, uploading both, and saving
 * the returned account details in local settings. onCreate reads the sign-up data from the
 * launching intent, sets up the toolbar and both next buttons, and, when a network is available,
 * asks GetUserProfilePresenterNew for the current profile. The profile callbacks prefill the name
 * and picture. A picture taken with the camera, picked from the gallery, or downloaded for social
 * logins becomes `source`. A next click sends either that file or the current picture's file name
 * to ProfileUploadPresenter, and a successful upload sets isLoginSuc and returns RESULT_OK through
 * onBackPressed.
 */
package com.garlador.mall.activities.authentication

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.garlador.mall.R
import com.garlador.mall.common.Constant
import com.garlador.mall.common.FirebaseAnalyticsLogEvent
import com.garlador.mall.model.profile.UploadProfileResponse
import com.garlador.mall.presenter.authentication.GetUserProfilePresenterNew
import com.garlador.mall.presenter.authentication.ProfileUploadPresenter
import com.garlador.mall.utils.CAMERACODE
import com.garlador.mall.utils.GALLERYCODE
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.PathUtil
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.countryCodeMain
import com.garlador.mall.utils.countryNameMain
import com.garlador.mall.utils.countryRegionMain
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setCountryCode
import com.garlador.mall.utils.setCountryRegion
import com.garlador.mall.utils.setCurrencySymbol
import com.garlador.mall.utils.setCustomerID
import com.garlador.mall.utils.setExchangeRate
import com.garlador.mall.utils.setIsLoginSuccess
import com.garlador.mall.utils.setMobileNo
import com.garlador.mall.utils.setProfilePic
import com.garlador.mall.utils.setStatus
import com.garlador.mall.utils.setUserName
import com.garlador.mall.views.authentication.GetProfilePickView
import com.garlador.mall.views.authentication.ProfileUploadView

import kotlinx.android.synthetic.main.activity_sign_profile_select.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date

import unnamed.ProfilePickResponse

/**
 * Acts as the click listener for every button on the screen and as the view for both presenters,
 * which report progress, success and errors through the overridden callbacks below.
 */
class SignProfileSelectActivity : AppCompatActivity(), View.OnClickListener, GetProfilePickView, ProfileUploadView {
    private var mobileNumber: String = ""
    /**
     * Sign-up values passed in under INTENT_DATA; a missing key reads as the text "null" because
     * Any?.toString() is used on the lookup.
     */
    private var hashMap: HashMap<String, Any>? = null
    private var countryCode: String = ""
    private var countryRegion: String = ""
    private var countryName: String = ""
    private var statusCode: Int? = 0
    /**
     * Only the value "Social" changes behaviour: successGetProfile then downloads the existing
     * picture into a local file.
     */
    private var whereLogin: String = ""
    private lateinit var getUserProfilePresenterNew: GetUserProfilePresenterNew
    /**
     * Picture reference from the profile response; when no new file is chosen, its last path
     * segment is what gets uploaded.
     */
    private var profilePic: String? = ""
    private var userName: String = ""
    /**
     * File to upload, set by the camera result, the gallery result or the Glide download; while
     * null, the next click keeps the current picture.
     */
    private var source: File? = null
    /**
     * Temp file handed to the camera in getPictureFile and read back under CAMERACODE in
     * onActivityResult.
     */
    private var cameraFile: File? = null
    /**
     * Becomes true only after a successful upload and switches onBackPressed to the RESULT_OK
     * path.
     */
    private var isLoginSuc: Boolean = false
    private lateinit var mBottomSheetDialog: BottomSheetDialog
    private lateinit var profileUploadPresenter: ProfileUploadPresenter
    private lateinit var activity: Activity
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var finalBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_profile_select)
        activity = this@SignProfileSelectActivity
        // intentDatSet runs before initComponent so whereLogin is already set when the profile
        // request is made, because the success callback reads it.
        intentDatSet()
        // firebaseAnalytics must be ready before successProfileUpload logs the sign-up event.
        firebasedAnalyticsInit()
        initToolbar()
        initComponent()
        // tvNEXT stays inactive and unclickable until the name field has text.
        tvNEXT.setBackgroundResource(R.drawable.shape_authentication_inactive)
        tvNEXT.isClickable = false
        // successGetProfile adds another watcher with the same effect, so after a profile load
        // each edit is handled twice.
        callTextChangedListner()
    }

    private fun firebasedAnalyticsInit() {
        firebaseAnalytics = Firebase.analytics
    }

    private fun intentDatSet() {
        // Global country values act as defaults and are replaced only when the intent carries the
        // map.
        countryCode = countryCodeMain
        countryRegion = countryRegionMain
        countryName = countryNameMain
        if (intent != null && intent.hasExtra(INTENT_DATA)) {
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            mobileNumber = hashMap!!["MobileNo"].toString()
            countryCode = hashMap!!["CountryCode"].toString()
            countryRegion = hashMap!!["countryRegion"].toString()
            countryName = hashMap!!["CountryName"].toString()
            // Cast rather than converted, so the map must hold an Int or null under this key.
            statusCode = hashMap!!["StatusCode"] as Int?
            whereLogin = hashMap!!["WhereLogin"].toString()

            //Log All Extras Here
            for (entry in hashMap!!) {
                Log.e("AllData==>", "key ${entry.key}\nvalue ${entry.value}")
            }

        }
    }

    /**
     * Blanks the toolbar title, hides the menu icon and routes the back icon and tvDoneNext
     * through onClick.
     */
    private fun initToolbar() {
        //Toolbar
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = ""

        imgMenu.visibility = View.GONE

        imgBack.setOnClickListener(this@SignProfileSelectActivity)


        //Done
        tvDoneNext.text = this@SignProfileSelectActivity.resources.getString(R.string.next)
        tvDoneNext.isAllCaps = true
        tvDoneNext.setOnClickListener(this@SignProfileSelectActivity)


        //first time will be normal button mode
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(false)
    }

    /**
     * Restores the ready state: label shown instead of the loader and the button enabled; used
     * after an upload ends and when the name becomes non-empty.
     */
    private fun buttonResetDefault() {
        buttonWithLoaderHideShow(false)
        buttonWithEnableDisable(true)
    }

    /**
     * Enables or disables tvDoneNext and gives both it and the loader container the matching
     * active or inactive shape, so the two always look alike.
     */
    private fun buttonWithEnableDisable(checkFrom: Boolean) {
        tvDoneNext.isEnabled = checkFrom
        if (checkFrom){
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication)
        }else{
            tvDoneNext.setBackgroundResource(R.drawable.shape_authentication_inactive)
            rlButtonLoading.setBackgroundResource(R.drawable.shape_authentication_inactive)
        }
    }

    /**
     * The loader and the label are never visible together: true swaps the label for the spinner,
     * false reverses it.
     */
    private fun buttonWithLoaderHideShow(checkFrom: Boolean) {
        if (checkFrom) {
            pbLoading.visibility = View.VISIBLE
            tvDoneNext.visibility = View.GONE
        } else {
            pbLoading.visibility = View.GONE
            tvDoneNext.visibility = View.VISIBLE
        }
    }

    /**
     * Creates both presenters, which must exist before any click reaches onClick; without a
     * network no profile is fetched and the user starts from empty fields.
     */
    private fun initComponent() {
        civProfilePic.setOnClickListener(this@SignProfileSelectActivity)

        //Presenter Create
        getUserProfilePresenterNew = GetUserProfilePresenterNew(activity, this@SignProfileSelectActivity)
        profileUploadPresenter = ProfileUploadPresenter(this@SignProfileSelectActivity,this@SignProfileSelectActivity)

        //Done Click
        tvNEXT.setOnClickListener(this@SignProfileSelectActivity)

        //on Network is Availability
        if (activity.isNetworkConnectionAvailable()) {
            getUserProfilePresenterNew.getUserProfile()
        }

    }


    override fun onClick(view: View) {
        when (view.id) {

            //Take Profile Picture
            R.id.civProfilePic -> {
                selectPhotoFromGallery()
            }

            //on All Done Button Click
            R.id.tvNEXT, R.id.tvDoneNext -> {
                // Trimmed, so a name made only of spaces counts as empty here.
                userName = edtName.text.toString().trim()

                val source = source
                // A newly chosen file is uploaded only with a non-empty name; the other branch
                // sends the current picture without checking the name.
                if (source != null){
                    if (TextUtils.isEmpty(userName)) {
                        ToastMessage(this, getString(R.string.enter_name))
                    } else {
                        buttonWithLoaderHideShow(true)
                        profileUploadPresenter.postUploadPicName(source,userName,"")
                    }
                }else{
                    // Keeps only the text after the last slash, for example ".../a/b/pic.jpg"
                    // becomes "pic.jpg"; with no slash, lastIndexOf gives -1 and the whole string
                    // is kept.
                    val profilePic = profilePic!!.substring(profilePic!!.lastIndexOf('/') + 1, profilePic!!.length)
                    // The loader stays until hideProgressProfileUpload calls buttonResetDefault.
                    buttonWithLoaderHideShow(true)
                    profileUploadPresenter.postUploadPicName(File(""),userName,profilePic)
                }
            }

            R.id.imgBack -> {
                onBackPressed()
            }

        }
    }

    /**
     * After a successful upload it only sets RESULT_OK and plays the transition instead of running
     * the default back handling; otherwise it behaves as a normal back press.
     */
    override fun onBackPressed() {
        if (isLoginSuc) {
            setResult(RESULT_OK)
            NextPreviousAnimation(this@SignProfileSelectActivity, false, true)
        } else {
            super.onBackPressed()
            NextPreviousAnimation(this@SignProfileSelectActivity, false, true)
        }

    }

    override fun showProgressGetProfile() {
        ShowProgressDialog(activity)
    }

    override fun hideProgressGetProfile() {
        HideProgressDialog(activity)
    }

    /**
     * Prefills the name and stores the picture reference, showing the picture only when the
     * reference is non-empty.
     */
    override fun successGetProfile(data: ProfilePickResponse) {
        edtName.text = Editable.Factory.getInstance().newEditable(data.name)
        profilePic = data.profile_image
        if (!TextUtils.isEmpty(data.profile_image)) {
            LoadImage(activity, data.profile_image, civProfilePic, true)
        }

        // For social logins the remote picture is downloaded so it is uploaded as a file rather
        // than by name.
        if (TextUtils.equals(whereLogin, "Social")) {
            if (null != profilePic && !TextUtils.isEmpty(profilePic)) {
                // Skips a reference that is the literal text "null" in any letter case.
                if (!TextUtils.equals(profilePic!!.toLowerCase(),"null".toLowerCase())) {
                    getImageBitmap(profilePic!!)
                }
            }
        }

        // tvNEXT's state follows whether the fetched name is empty.
        if (TextUtils.isEmpty(data.name)) {
            tvNEXT.setBackgroundResource(R.drawable.shape_authentication_inactive)
            tvNEXT.isClickable = false
        } else {
            tvNEXT.setBackgroundResource(R.drawable.shape_authentication)
            tvNEXT.isClickable = true
        }
        callTextChangedListner()
    }

    // Downloads the image and saves it as the file to upload
    private fun getImageBitmap(imageURL: String) {
        // Glide loads the bitmap asynchronously; until onResourceReady runs, source is still null
        // and a next click takes the file-name branch.
        Glide.with(this@SignProfileSelectActivity)
            .asBitmap()
            .load(imageURL)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // Writes the bitmap, PNG-encoded at quality 100, to tmp_image.jpg at the
                    // external storage root, replacing any earlier file of that name, and also
                    // inserts a copy into MediaStore.
                    finalBitmap = resource
                    val root = Environment.getExternalStorageDirectory()
                        .toString()
                    val myDir =
                        File(root)

                    val fname = "tmp_image.jpg"
                    val file = File(myDir, fname)
                    val out: OutputStream = FileOutputStream(file)
                    finalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                    out.close()
                    MediaStore.Images.Media.insertImage(
                        contentResolver,
                        file.absolutePath,
                        file.name,
                        file.name
                    )
                    // Set only after the file is fully written and closed, so the upload never
                    // sees a partial file.
                    source = file.absoluteFile
                }
            })
    }

    /**
     * Each call registers a new watcher; only afterTextChanged acts.
     */
    private fun callTextChangedListner() {
        edtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(search: Editable?) {
                // Untrimmed check: any text, even spaces, enables both buttons, while empty text
                // disables both.
                if (TextUtils.isEmpty(search.toString())) {
                    tvNEXT.setBackgroundResource(R.drawable.shape_authentication_inactive)
                    tvNEXT.isClickable = false
                    buttonWithEnableDisable(false)

                } else {
                    tvNEXT.setBackgroundResource(R.drawable.shape_authentication)
                    tvNEXT.isClickable = true
                    buttonResetDefault()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    override fun errorGetProfile(e: Throwable) {
        // Assumes the presenter reports an ANError; any other Throwable type would fail this cast
        // with ClassCastException.
        onError(this, e as ANError)
    }


    /**
     * Shows a bottom sheet offering camera, gallery or cancel; it can't be dismissed by back or by
     * touching outside, so only the three labels close it.
     */
    private fun selectPhotoFromGallery() {
        // A new dialog is built on each call and replaces the previous mBottomSheetDialog
        // reference.
        mBottomSheetDialog = BottomSheetDialog(this@SignProfileSelectActivity, R.style.AppThemeBottomSheetDialogTheme)
        val sheetView = layoutInflater.inflate(R.layout.dialog_select_profile_pic, null)
        mBottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#46000000")))
        mBottomSheetDialog.setContentView(sheetView)
        mBottomSheetDialog.setCancelable(false)
        mBottomSheetDialog.setCanceledOnTouchOutside(false)
        mBottomSheetDialog.show()

        val tvOpenCamera = sheetView.findViewById<TextView>(R.id.lblOpenCamera)
        val tvOpenGallery = sheetView.findViewById<TextView>(R.id.lblOpenGallery)
        val tvCancel = sheetView.findViewById<TextView>(R.id.lblCancel)

        tvOpenCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                takePhotoFromCamera()
                mBottomSheetDialog.cancel()
            }
        })

        tvOpenGallery.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                choosePhotoFromGallary()
                mBottomSheetDialog.cancel()
            }
        })
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mBottomSheetDialog.cancel()
            }
        })
    }

    /**
     * The pick action is overridden with ACTION_GET_CONTENT plus CATEGORY_OPENABLE; the chosen URI
     * comes back in onActivityResult under GALLERYCODE.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.action = Intent.ACTION_GET_CONTENT;
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(galleryIntent, GALLERYCODE)
    }

    /**
     * The camera writes the photo straight into the temp file, and onActivityResult finds it again
     * through cameraFile.
     */
    private fun takePhotoFromCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // getPictureFile throws NullPointerException when the temp file could not be created; that
        // case shows a toast and the camera is never opened.
        val destination = try {
            getPictureFile()
        } catch (e: NullPointerException) {
            ToastMessage(this, getString(R.string.file_is_null))
            return
        }
        val photo = getUriFromPath(destination)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photo)
        startActivityForResult(cameraIntent, CAMERACODE)
    }

    /**
     * From API 24 on, a content URI from FileProvider is used, and its authority, the package name
     * plus ".fileprovider", must match a provider declared in the manifest; older versions use a
     * plain file URI.
     */
    fun getUriFromPath(destination: File): Uri {
        val uri: Uri
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                packageName + ".fileprovider",
                destination
            )
        } else {
            Uri.fromFile(destination)
        }
        return uri
    }

    /**
     * The prefix is the app name without spaces followed by a 14-digit yyyyMMddHHmmss timestamp;
     * createTempFile adds random digits and the ".jpg" suffix in the app's external Pictures
     * directory.
     */
    fun getPictureFile(): File {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
        val currentDateAndTime = sdf.format(Date())
        val imageFileName = getString(R.string.app_name).replace(" ", "") + currentDateAndTime
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // cameraFile is cleared first, so afterwards it always refers to the file handed to the
        // camera, not an older pick.
        cameraFile = null

        try {
            cameraFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
            )
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        // Throws NullPointerException when createTempFile failed, which takePhotoFromCamera
        // catches.
        return cameraFile!!
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled camera or gallery result returns early, so source keeps whatever it held
        // before.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == CAMERACODE) {
            val source = cameraFile
            if (source != null) {
                // The file already exists as an empty temp file, so this check confirms it is
                // there but does not prove the camera wrote to it.
                val success = source.exists()
                if (success) {
                    this.source = source
                    LoadImage(this, source, civProfilePic, true)
                } else {
                    ToastMessage(this, getString(R.string.file_not_found))
                }
            } else {
                ToastMessage(this, getString(R.string.file_is_null))
            }

        } else if (requestCode == GALLERYCODE) {
            // A gallery result without data does nothing and shows no message.
            if (data != null) {
                val contentURI = data.data
                try {
                    // The content URI is turned into a filesystem path. If that throws, source
                    // keeps its previous value; a null URI or path leaves source null.
                    val path = if (contentURI != null) PathUtil.getPath(this, contentURI) else null
                    source = if (path != null) File(path) else null
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
                val source1 = source
                // source is assigned before the existence check, so the file-not-found toast
                // leaves it set.
                if (source1 != null) {
                    val success = source1.exists()
                    if (success) {
                        LoadImage(this, source1, civProfilePic, true)
                    } else {
                        ToastMessage(this, getString(R.string.file_not_found))
                    }
                } else {
                    ToastMessage(this, getString(R.string.file_is_null))
                }
            }

        }
    }

    /**
     * Left empty because onClick already shows the button loader before the upload starts.
     */
    override fun showProgressProfileUpload() {
    }

    override fun hideProgressProfileUpload() {
        buttonResetDefault()
    }

    override fun successProfileUpload(dataUploadPic: UploadProfileResponse) {
        // Account details come from Constant.signUpResponse, not from the upload response; when it
        // is null nothing is stored, yet the analytics event and isLoginSuc still follow.
        val signUpResponse = Constant.signUpResponse
        if (signUpResponse !=null){
            this@SignProfileSelectActivity.setCurrencySymbol(signUpResponse.currencyDetail.symbol)
            this@SignProfileSelectActivity.setExchangeRate(signUpResponse.currencyDetail.exchange_rate.toString())

            this@SignProfileSelectActivity.setUserName(userName)
            // Only the picture comes from the upload response; the name is the trimmed text
            // captured at click time.
            this@SignProfileSelectActivity.setProfilePic(dataUploadPic.profile_pic)
            this@SignProfileSelectActivity.setMobileNo(signUpResponse.cust_detail.mobile_no.toString())
            this@SignProfileSelectActivity.setCountryCode(signUpResponse.cust_detail.country_code.toString())
            this@SignProfileSelectActivity.setCountryRegion(signUpResponse.cust_detail.country_region)
            this@SignProfileSelectActivity.setStatus(signUpResponse.cust_detail.status)
            this@SignProfileSelectActivity.setCustomerID(signUpResponse.cust_detail.id)
            this@SignProfileSelectActivity.setIsLoginSuccess(true)
        }
        //log firebase analytics event
        FirebaseAnalyticsLogEvent.firebaseAnalyticsLogEventSignUp(firebaseAnalytics,userName)
        // Set before onBackPressed so that call takes the RESULT_OK path.
        isLoginSuc = true
        onBackPressed()
    }

    override fun errorProfileUpload(e: Throwable) {
        // Same ANError assumption as errorGetProfile.
        onError(this, e as ANError)
    }

}
