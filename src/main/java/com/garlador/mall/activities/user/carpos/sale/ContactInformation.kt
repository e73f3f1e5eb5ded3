/*
 * Collects the contact details for an ad and passes them, together with the NTI flag received from
 * the previous screen, to CreateAdActivity. The phone and WhatsApp country codes both start from
 * countryCodeMain. Each field's code can be replaced by opening CountryActivity for a result under
 * its own request code, and onActivityResult uses that code to update the matching field before
 * redrawing both labels. When Next is pressed, WhatsApp is the only required field and the email
 * is checked only when it is filled in. All values travel in one HashMap.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.garlador.mall.R
import com.garlador.mall.activities.CountryActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.CustomFontTextView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE_PHONE_NO
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE_WHATSAPP_NO
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.countryCodeMain
import com.garlador.mall.utils.startActivityforResult

class ContactInformation : AppCompatActivity(), View.OnClickListener {
    lateinit var activity: Activity
    var isActionDone = false
    /**
     * Stays false when the intent carries no INTENT_DATA extra.
     */
    var is_nti_product = false
    /**
     * Nullable because onActivityResult stores the result of getStringExtra directly; codes are
     * kept without the plus sign.
     */
    private var countryCodePhoneNo: String? = ""
    private var countryCodeWhatsAppNo: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_information)
        activity = this
        initToolBar()
        initComponents()
    }

    private fun initToolBar() {
        val toolbar: CenterTitleToolbar = findViewById(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.contact_us)
        val tvLeftDrawableBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        tvLeftDrawableBack.visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)

        // The map must hold a Boolean under "IS_NTI_PRODUCT" when the extra is present, otherwise
        // the cast throws.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            is_nti_product = (intent.getSerializableExtra(INTENT_DATA) as HashMap<*, *>)["IS_NTI_PRODUCT"] as Boolean
        }
    }

    private fun initComponents() {
        findViewById<TextView>(R.id.btnNext).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCountryCodePhoneNo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCountryCodeWhatsAppNo).setOnClickListener(this)

        // Both fields share the same starting code until the user picks another one for either
        // field.
        countryCodePhoneNo = countryCodeMain
        countryCodeWhatsAppNo = countryCodeMain
        callSetCountryCode()
        checkKeyboardIsVisibleOrNot()

        // Hint with a red asterisk marking the field as required
        val whatsApp = StringBuilder(getString(R.string.whatsapp) + " *")
        val sb = SpannableString(whatsApp)
        // The span covers only the last two characters, the space and the asterisk: if the string
        // were "WhatsApp", the text "WhatsApp *" has length 10 and red covers indexes 8 to 10.
        sb.setSpan(ForegroundColorSpan(Color.RED), whatsApp.length - 2, whatsApp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.edtWhatsApp).hint = sb
        editTextActionListner()
    }

    private fun callSetCountryCode() {
        // The plus sign is added only for display here and is not part of the stored code.
        findViewById<CustomFontTextView>(R.id.tvCountryCodePhoneNo).text = "+$countryCodePhoneNo"
        findViewById<CustomFontTextView>(R.id.tvCountryWhatsApp).text = "+$countryCodeWhatsAppNo"
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> onBackPressed()
            R.id.btnNext -> onClickNextButton()
            // The two pickers use separate request codes, so a returned code updates only the
            // field that opened the picker.
            R.id.llCountryCodePhoneNo -> startActivityforResult(this@ContactInformation, CountryActivity::class.java,
                    REQUEST_COUNTRY_CODE_PHONE_NO, false)
            R.id.llCountryCodeWhatsAppNo -> startActivityforResult(this@ContactInformation, CountryActivity::class.java,
                    REQUEST_COUNTRY_CODE_WHATSAPP_NO, false)
        }
    }

    /**
     * Validation stops at the first failure with a toast and no navigation: the WhatsApp check
     * comes first, then the email check.
     */
    private fun onClickNextButton() {
        val phoneNo = findViewById<EditText>(R.id.edtPhoneNo).text.toString().trim()
        val whatsAppNo = findViewById<EditText>(R.id.edtWhatsApp).text.toString().trim()
        val emailId = findViewById<EditText>(R.id.edtEmailId).text.toString().trim()

        // Input is trimmed first, so a WhatsApp entry made only of spaces counts as empty.
        if (TextUtils.isEmpty(whatsAppNo)) {
            ToastMessage(this@ContactInformation, getString(R.string.enter_whatsapp_number))
            return
        }
        // The email is optional: an empty value skips emailValidator and is forwarded as an empty
        // string.
        if (!TextUtils.isEmpty(emailId)) {
            if (!Constant.emailValidator(emailId)) {
                ToastMessage(this@ContactInformation, getString(R.string.enter_valid_email_id))
                return
            }
        }

        // The phone number is never validated and may be forwarded empty; the country codes are
        // sent even when their number is blank.
        val map = HashMap<String, Any>()
        map["PHONE_NO"] = phoneNo
        map["PHONE_NO_COUNTRY_CODE"] = countryCodePhoneNo.toString()
        map["WHATS_APP_NO"] = whatsAppNo
        map["WHATS_APP_NO_COUNTRY_CODE"] = countryCodeWhatsAppNo.toString()
        map["EMAIL_ID"] = emailId
        map["IS_NTI_PRODUCT"] = is_nti_product
        NewIntentWithData(this@ContactInformation, CreateAdActivity::class.java, map, false, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_COUNTRY_CODE_PHONE_NO) {
            // When no Intent comes back, the previous code and label stay unchanged.
            if (data != null) {
                countryCodePhoneNo = data.getStringExtra(COUNTRY_CODE)
                callSetCountryCode()
            }
        } else if (requestCode == REQUEST_COUNTRY_CODE_WHATSAPP_NO) {
            if (data != null) {
                countryCodeWhatsAppNo = data.getStringExtra(COUNTRY_CODE)
                callSetCountryCode()
            }
        }
    }

    private fun checkKeyboardIsVisibleOrNot() {
    }

    private fun editTextActionListner() {
    }
}
