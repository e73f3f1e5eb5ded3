/*
 * Lets the user add a new vehicle or edit an existing one, and sends the data through
 * VehiclePresenter, which reports back through the VehicleView callbacks. If the intent carries
 * JSON under INTENT_DATA, it is parsed into custVehicleData and the screen switches to update
 * mode: the fields are prefilled and the registration marks are locked. Taking a photo writes to a
 * temp file made by getPictureFile. In update mode that file is uploaded at once, and the returned
 * picture path goes into imageUrl for the next submit. In add mode the file is posted together
 * with the form. On success the screen returns RESULT_OK to its caller and closes.
 */
package com.garlador.mall.activities.user.vehicle

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.NumberScanActivity
import com.garlador.mall.model.customer.CustVehicleData
import com.garlador.mall.model.customer.UploadVehicleResponse
import com.garlador.mall.presenter.user.vehicle.VehiclePresenter
import com.garlador.mall.utils.CAMERACODE
import com.garlador.mall.utils.GetDateDialog
import com.garlador.mall.utils.GetYearDialog
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.views.user.vehicle.VehicleView
import kotlinx.android.synthetic.main.add_vehicle.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the click listener for every tappable view and as the view that the presenter calls
 * back.
 */
class AddVehicle : AppCompatActivity(), View.OnClickListener,
    VehicleView {

    /**
     * Assigned in onCreate before FirstLoad, which passes it to LoadImage.
     */
    lateinit var context: Context
    /**
     * Request code for the number scanner, told apart from CAMERACODE in onActivityResult.
     */
    val REQUEST_CODE = 2020
    /**
     * Replaced on each camera launch by getPictureFile; in add mode it is posted on submit only if
     * it exists and is non-empty.
     */
    private var imageFile: File? = null
    private var presenter: VehiclePresenter? = null
    /**
     * In update mode this is seeded from vehicle_image and replaced by the upload response; submit
     * cuts it down to its last path segment.
     */
    private var imageUrl: String? = ""
    /**
     * True only when the intent carried INTENT_DATA; it switches prefilling, field locking, date
     * clearing, image upload and the submit path.
     */
    private var isUpdate = false
    private var custVehicleData: CustVehicleData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_vehicle)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.add_car)
        if (intent.getStringExtra(INTENT_DATA) != null) {
            val getIntent = intent.getStringExtra(INTENT_DATA)
            custVehicleData = Gson().fromJson(getIntent, CustVehicleData::class.java)
            isUpdate = true
        }
        // Must run after custVehicleData is parsed, because FirstLoad reads it in update mode.
        FirstLoad()

    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // All later presenter!! calls depend on this assignment.
        presenter = VehiclePresenter(this, this)
        if (isUpdate) {
            txtRegistrationMark1.setText(custVehicleData!!.registration_mark1)
            txtMake.setText(custVehicleData!!.make)
            txtModel.setText(custVehicleData!!.model)
            txtChassisNo.setText(custVehicleData!!.chassis_no)
            txtVehicleClass.setText(custVehicleData!!.vehicle_class)
            txtDateOfRegistration.setText(custVehicleData!!.date_of_registration)
            txtDateOfIssue.setText(custVehicleData!!.date_of_issue)
            txtYear.setText(custVehicleData!!.year)
            txtColor.setText(custVehicleData!!.color)
            txtRegistrationMark2.setText(custVehicleData!!.registration_mark2)
            txtRegistrationMark3.setText(custVehicleData!!.registration_mark3)
            // With no stored image, imageUrl keeps its initial value, and that value is what
            // submit sends.
            if (custVehicleData!!.vehicle_image != null) {
                val getImageResponse = custVehicleData!!.vehicle_image
                LoadImage(context, getImageResponse, imgVehicle)
                imageUrl = custVehicleData!!.vehicle_image
            }
            // Registration marks cannot be edited in update mode; scanner results are ignored then
            // too.
            txtRegistrationMark1.isEnabled = false
            txtRegistrationMark2.isEnabled = false
            txtRegistrationMark3.isEnabled = false
        } else {
            txtRegistrationMark1.isEnabled = true
            txtRegistrationMark2.isEnabled = true
            txtRegistrationMark3.isEnabled = true
        }
        imgBack.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        txtDateOfIssue.setOnClickListener(this)
        txtDateOfRegistration.setOnClickListener(this)
        txtYear.setOnClickListener(this)
        divVehicleImage.setOnClickListener(this)
        imgScan.setOnClickListener(this)

        // Keeps the first registration mark in upper case while typing
        txtRegistrationMark1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // setText fires this watcher again, but the second pass finds the text already upper
            // case, so it stops. Example: typing "ab1" becomes "AB1".
            override fun afterTextChanged(s: Editable) {
                val originalString = s.toString()

                val upperString = originalString.toUpperCase()
                if (originalString != upperString) {

                    txtRegistrationMark1.setText(upperString)

                    // setText moves the cursor to the start, so it is put back at the end to let
                    // typing continue.
                    txtRegistrationMark1.setSelection(txtRegistrationMark1.length())
                }
            }
        })

    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Hands a FLAG extra set to true and RESULT_OK to the caller, then closes through
     * onBackPressed so the exit animation plays.
     */
    override fun successAddNewVehicle(data: String) {
        ToastMessage(this, getString(R.string.submit_successfully))
        val intent = Intent()
        intent.putExtra("FLAG", true)
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * Keeps the server's new picture path so the next update submit sends the new image name.
     */
    override fun successUploadImage(data: UploadVehicleResponse) {
        this.imageUrl = data.vehicle_pic
    }

    override fun successVehicleListResponse(data: List<CustVehicleData>) {

    }
    override fun successDeleteVehicle(data: String) {

    }
    override fun error(e: Throwable) {
        // Casts the throwable to ANError before passing it to onError.
        onError(this, e as ANError)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> onBackPressed()

            R.id.btnSubmit -> onclickSubmit()

            R.id.txtDateOfIssue -> {
                // When editing, the old date is cleared before the picker opens.
                if (isUpdate)
                    txtDateOfIssue.setText("")
                GetDateDialog(this, txtDateOfIssue)
            }

            R.id.txtDateOfRegistration -> {
                if (isUpdate)
                    txtDateOfRegistration.setText("")
                GetDateDialog(this, txtDateOfRegistration)
            }

            R.id.txtYear -> {
                GetYearDialog(this, txtYear)
            }

            R.id.divVehicleImage -> takePhotoFromCamera()

            R.id.imgScan ->{
                onTwiceClick(view)
                startActivityforResult(this, NumberScanActivity::class.java, REQUEST_CODE, false)
            }

        }
    }

    /**
     * Creates the output file before launching the camera; if getPictureFile throws, a toast is
     * shown and the camera is not started.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val picture = try {
            getPictureFile()
        } catch (e: NullPointerException) {
            ToastMessage(this, getString(R.string.file_is_null))
            return
        }
        // The camera writes the full-size photo to this URI instead of returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromPath(picture))
        startActivityForResult(intent, CAMERACODE)
    }

    /**
     * On API 24 and above this returns a content URI from the FileProvider whose authority is the
     * package name plus ".fileprovider"; older versions get a plain file URI.
     */
    fun getUriFromPath(destination: File): Uri {
        val uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    destination
                )
            } else {
                Uri.fromFile(destination)
            }

        return uri
    }

    /**
     * The name is the app name with spaces removed plus a 14-digit yyyyMMddHHmmss stamp;
     * createTempFile adds random characters and ".jpg" in the app's external Pictures folder.
     */
    fun getPictureFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val pictureFileName = this.getString(R.string.app_name).replace(" ", "") + timeStamp
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Reset first so a failed creation cannot leave the previous file in place; the !! below
        // then throws NullPointerException, which takePhotoFromCamera catches.
        imageFile = null
        try {
            imageFile = File.createTempFile(pictureFileName, ".jpg", storageDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageFile!!
    }

    private fun onclickSubmit() {
        // The first registration mark is the only required field; the trim predicate drops every
        // character at or below a space.
        if (TextUtils.isEmpty(txtRegistrationMark1.text.toString().trim { it <= ' ' })) {
            this.txtRegistrationMark1.error = getString(R.string.enter_vehicle_number)
            return
        }
        val make: String = txtMake.text.toString().trim()
        val model: String = txtModel.text.toString().trim()
        val chassisNO: String = txtChassisNo.text.toString().trim()
        val vehicleClass: String = txtVehicleClass.text.toString().trim()
        val dateOfRegistration: String = txtDateOfRegistration.text.toString().trim()
        val dateOfIssue: String = txtDateOfIssue.text.toString().trim()
        val vehicleYear: String = txtYear.text.toString().trim()
        val vehicleColor: String = txtColor.text.toString().trim()
        val regMarkNo1: String = txtRegistrationMark1.text.toString().trim()
        val regMarkNo2: String = txtRegistrationMark2.text.toString().trim()
        val regMarkNo3: String = txtRegistrationMark3.text.toString().trim()

        if (isUpdate) {
            // Only the file name of the stored image is sent back
            val parts = imageUrl!!.split("/").toTypedArray()
            // Example: "images/vehicles/car.jpg" becomes "car.jpg". imageUrl itself is
            // overwritten, so a repeated submit sends the same name.
            imageUrl = parts[parts.size - 1]
            // The stored vehicle id is sent as a string in the last argument to identify the
            // record.
            presenter!!.updateVehicle(
                regMarkNo1,
                regMarkNo2,
                regMarkNo3,
                make,
                model,
                vehicleYear,
                vehicleColor,
                chassisNO,
                vehicleClass,
                dateOfRegistration,
                dateOfIssue,
                imageUrl!!,
                custVehicleData!!.id.toString()
            )
        } else {
            // imageFile is null or empty when no photo was taken.
            if (imageFile == null || imageFile!!.length() == 0L) {
                // Used when no photo was taken, or when the capture produced an empty file.
                presenter!!.postAddNewVehicleWithoutImage(
                    regMarkNo1,
                    regMarkNo2,
                    regMarkNo3,
                    make,
                    model,
                    vehicleYear,
                    vehicleColor,
                    chassisNO,
                    vehicleClass,
                    dateOfRegistration,
                    dateOfIssue
                )
            } else {

                // Sends the captured photo file along with the form fields.
                presenter!!.postAddNewVehicle(
                    regMarkNo1,
                    regMarkNo2,
                    regMarkNo3,
                    make,
                    model,
                    vehicleYear,
                    vehicleColor,
                    chassisNO,
                    vehicleClass,
                    dateOfRegistration,
                    dateOfIssue,
                    imageFile!!
                )
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither the camera branch nor the scanner branch runs for a cancelled result.
        if (resultCode == RESULT_CANCELED) {
            return
        }
        // In update mode the photo is uploaded straight away and its result comes back through
        // successUploadImage; in add mode it waits for submit.
        if (requestCode == CAMERACODE) {
            if (imageFile != null) {
                if (imageFile!!.exists()) {
                    // The photo is shown as soon as the file exists.
                    LoadImage(this, imageFile!!, imgVehicle, false)
                    if (isUpdate)
                        presenter!!.postVehiclePic(imageFile!!, custVehicleData!!.id.toString())
                } else {
                    ToastMessage(this, getString(R.string.file_not_found))
                }
            } else {
                ToastMessage(this, getString(R.string.file_is_null))
            }
        }
        else if (requestCode == REQUEST_CODE) {
            // Scan results apply only in add mode, where mark 1 is editable; setText also triggers
            // the upper-case watcher.
            if (data != null && !isUpdate) {
                val result = data.getStringExtra("DETECTIONS")
                txtRegistrationMark1.setText(result!!.trim())
                Log.d("SCAN_DATA", result.trim())
            }
        }
    }
    /**
     * Also runs after a successful submit, so the transition animation plays on every exit path.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }
}
