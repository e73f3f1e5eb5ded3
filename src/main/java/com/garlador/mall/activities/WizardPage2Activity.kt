/*
 * Gathers the details step of the car-ad wizard and returns it to the caller as a result. onCreate
 * wires the back arrow and the Next button to onClick, which routes back presses to onBackPressed
 * and Next to submit. submit reads each field trimmed and stops at the first empty required one
 * with a toast. Otherwise it puts all six values in a result Intent and leaves through
 * onBackPressed, which also plays the back transition.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import com.garlador.mall.R
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ToastMessage
import kotlin.math.roundToInt

/**
 * Car-ad wizard details step: kms, owners, price, condition rating, title and description, sent back
 * to SaleCarActivity2 as KM, OWNER, PRICE, RATE, TITLE and DESC.
 */
class WizardPage2Activity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard_page2)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.details)
        findViewById<View>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<View>(R.id.imgBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
            R.id.btnNext -> submit()
        }
    }

    /**
     * Values are trimmed, so a field holding only spaces counts as empty in submit.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    /**
     * Same checks and messages as SaleCarActivity2's own kms, owner, price and description fields.
     */
    private fun submit() {
        val kms = text(R.id.edKMS)
        val owner = text(R.id.edOwner)
        val price = text(R.id.edPrice)
        val desc = text(R.id.edAdDesc)
        // The checks run in this order and only the first empty field is reported, e.g. empty kms
        // and price show only the kms message. The title is never checked and may be sent empty.
        val message = when {
            TextUtils.isEmpty(kms) -> R.string.please_enter_vehicle_kms
            TextUtils.isEmpty(owner) -> R.string.please_select_number_of_owner
            TextUtils.isEmpty(price) -> R.string.please_enter_sale_price
            TextUtils.isEmpty(desc) -> R.string.please_enter_description
            else -> 0
        }
        if (message != 0) {
            ToastMessage(this, getString(message))
            return
        }
        val intent = Intent()
        intent.putExtra("KM", kms)
        intent.putExtra("OWNER", owner)
        intent.putExtra("PRICE", price)
        // Whole stars, as SaleCarActivity1 rounds its rating bar.
        intent.putExtra("RATE", findViewById<RatingBar>(R.id.rbRate).rating.roundToInt().toString())
        intent.putExtra("TITLE", text(R.id.edAdTitle))
        intent.putExtra("DESC", desc)
        // The result is set before leaving so the caller receives RESULT_OK with these extras.
        // Leaving through the back arrow or system back skips this step, so the caller gets no OK
        // result.
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }
}
