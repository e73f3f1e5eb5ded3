/*
 * Collects a vehicle plate number and an optional VIN for a new sale ad, then passes them on to
 * SaleCarActivity2 together with the seller's contact details. onCreate sets up the toolbar, which
 * loads those contact details from the incoming intent map into fields, and then wires the click
 * listeners. The VIN can be typed or filled in by NumberScanActivity, whose result comes back
 * through onActivityResult. The Next button rebuilds a map with the contact details and both
 * vehicle numbers and starts the next screen with it.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.garlador.mall.R
import com.garlador.mall.activities.NumberScanActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.startActivityforResult

import kotlinx.android.synthetic.main.activity_create_ad.*

class CreateAdActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var context: Context
    lateinit var hashMap: HashMap<String, Any>
    var isNtiProduct: Boolean = false
    // Request code for NumberScanActivity; onActivityResult matches it to tell the scanner result
    // apart.
    val REQUEST_SCANNER = 555

    // These contact fields keep their empty defaults, and isNtiProduct stays false, when no intent
    // map arrives; they are forwarded unchanged on Next.
    var phoneNumber: String = ""
    var whatsappNumber: String = ""
    var emailId: String = ""
    var countryCodePhoneNo: String? = ""
    var countryCodeWhatsAppNo: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_ad)
        context = this
        initToolBar()
        initComponent()
    }

    //---- Initialize Toolbar ----
    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.create_ad)
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
        //---- Initialize Get Intent data----
        initGetIntentData()
    }

    private fun initGetIntentData() {
        // When the map is present, each of the six keys must hold a value of the cast type, or the
        // cast throws.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            phoneNumber = hashMap.get("PHONE_NO") as String
            whatsappNumber = hashMap.get("WHATS_APP_NO") as String
            emailId = hashMap.get("EMAIL_ID") as String
            isNtiProduct = hashMap.get("IS_NTI_PRODUCT") as Boolean

            countryCodePhoneNo = hashMap.get("PHONE_NO_COUNTRY_CODE") as String
            countryCodeWhatsAppNo = hashMap.get("WHATS_APP_NO_COUNTRY_CODE") as String
        }
    }

    //---- Initialize Component ----
    private fun initComponent() {
        btnNext.setOnClickListener(this)
        imgScanVINNumber.setOnClickListener(this)
        tvVehiclePlateNo.text = Constant.makeSpannableString(getString(R.string.vehicle_plate_number))
    }


    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.btnNext -> {
                vi.onTwiceClick()
                // The plate is trimmed first, so input made only of spaces counts as empty and
                // shows the toast; the VIN may be blank.
                if (TextUtils.isEmpty(edPlateNumber.text.toString().trim())) {
                    ToastMessage(this, getString(R.string.enter_plate_number))
                } else {
                    // This local map hides the field of the same name and repeats the received
                    // keys, adding PLAT_NUMBER and VIN_NUMBER.
                    var hashMap = HashMap<String, Any>()
                    hashMap.put("PLAT_NUMBER", edPlateNumber.text.toString().trim())
                    hashMap.put("VIN_NUMBER", edVinNumber.text.toString().trim())
                    hashMap.put("PHONE_NO", phoneNumber)
                    hashMap.put("PHONE_NO_COUNTRY_CODE", countryCodePhoneNo.toString())
                    hashMap.put("WHATS_APP_NO", whatsappNumber)
                    hashMap.put("WHATS_APP_NO_COUNTRY_CODE", countryCodeWhatsAppNo.toString())
                    hashMap.put("EMAIL_ID", emailId)
                    hashMap.put("IS_NTI_PRODUCT", isNtiProduct)
                    NewIntentWithData(this, SaleCarActivity2::class.java, hashMap, false, false)
                }
            }

            // The toolbar back icon goes through onBackPressed, so it gets the same back animation
            // as the system back key.
            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.imgScanVINNumber -> {
                startActivityforResult(this, NumberScanActivity::class.java, REQUEST_SCANNER, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SCANNER -> {
                // Only a scanner result carrying a DETECTIONS extra is written to the VIN field;
                // otherwise the typed value is kept.
                data?.getStringExtra("DETECTIONS")?.let { edVinNumber.setText(it) }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed, so the back animation follows the default back handling.
        NextPreviousAnimation(this, false, true)
    }
}
