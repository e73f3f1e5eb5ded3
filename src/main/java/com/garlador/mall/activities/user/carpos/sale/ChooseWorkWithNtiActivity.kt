/*
 * Lets the user choose whether the ad is with or without NTI, then opens ContactInformation
 * carrying that choice under the "IS_NTI_PRODUCT" map key. The choice lives in isNTiProduct, which
 * callSelectedOption sets along with the two radio images. On create it wires the click handlers
 * and preselects "ivWithNti". When a network connection is available, it also asks
 * ExpiryRatingPresenter for expiry ratings. Results come back through the ExpiryRatingView
 * callbacks, and successExpiryRating reveals the hidden expiry block and fills its titles,
 * descriptions and validity labels.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.presenter.user.carpos.sale.ExpiryRatingPresenter
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.views.user.carpos.sale.ExpiryRatingView

import unnamed.ExpiryRatingResponse
import unnamed.Is_nti_garage
import unnamed.Is_nti_mall

class ChooseWorkWithNtiActivity : AppCompatActivity(), View.OnClickListener, ExpiryRatingView {

    lateinit var activity: Activity
    lateinit var expiryRatingPresenter: ExpiryRatingPresenter
    /**
     * Starts true to match the "ivWithNti" preselection in initComponents; onClick reads it when
     * Next is pressed.
     */
    private var isNTiProduct = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_work_with_nti)
        activity = this
        initToolBar()
        initComponents()
    }

    private fun initToolBar() {
        val toolbar: CenterTitleToolbar = findViewById(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.create_ad)
        val tvLeftDrawableBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        tvLeftDrawableBack.visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    private fun initComponents() {
        findViewById<TextView>(R.id.btnNext).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWithNti).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWithoutNti).setOnClickListener(this)
        // Stays hidden until successExpiryRating makes it visible, so without a network connection
        // the expiry block never shows.
        findViewById<LinearLayout>(R.id.llExpiryItem).visibility = View.GONE
        // Makes the radio images agree with the initial isNTiProduct value before the user touches
        // anything.
        callSelectedOption("ivWithNti")

        // expiryRatingPresenter is assigned only on this branch, so when offline the lateinit
        // field stays uninitialized.
        if (isNetworkConnectionAvailable(this)) {
            expiryRatingPresenter = ExpiryRatingPresenter(activity, this@ChooseWorkWithNtiActivity)
            expiryRatingPresenter.getExpiryRatingPresenter()
        }
    }

    /**
     * Acts as a two-option radio group: the key string decides which image shows as selected and
     * sets the flag to match, and any other string changes nothing.
     */
    private fun callSelectedOption(selectedFrom: String) {
        if (TextUtils.equals(selectedFrom, "ivWithNti")) {
            isNTiProduct = true
            findViewById<ImageView>(R.id.ivWithNti).setImageResource(R.mipmap.ic_payment_radio_seclect)
            findViewById<ImageView>(R.id.ivWithoutNti).setImageResource(R.mipmap.ic_payment_radio_deseclect)
        } else if (TextUtils.equals(selectedFrom, "ivWithoutNti")) {
            isNTiProduct = false
            findViewById<ImageView>(R.id.ivWithoutNti).setImageResource(R.mipmap.ic_payment_radio_seclect)
            findViewById<ImageView>(R.id.ivWithNti).setImageResource(R.mipmap.ic_payment_radio_deseclect)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> onBackPressed()

            R.id.btnNext -> {
                // ContactInformation reads this same key back from its INTENT_DATA extra and
                // forwards it again.
                val map = HashMap<String, Any>()
                map["IS_NTI_PRODUCT"] = isNTiProduct
                NewIntentWithData(this, ContactInformation::class.java, map, false, false)
            }

            R.id.ivWithNti -> callSelectedOption("ivWithNti")

            R.id.ivWithoutNti -> callSelectedOption("ivWithoutNti")
        }
    }

    /**
     * Joins the number, a space and the localized suffix, so a validity of 30 becomes "30 "
     * followed by the days_validity text.
     */
    private fun setValidityManaged(tvText: TextView, validity: Int) {
        val string = validity.toString() + " " + getString(R.string.days_validity)
        tvText.text = string
    }

    override fun hideExpiryRating() {
    }

    override fun showExpiryRating() {
    }

    /**
     * Fills two option cards from the response's is_nti_garage and is_nti_mall parts, each with a
     * title, a description and a validity line.
     */
    override fun successExpiryRating(data: ExpiryRatingResponse) {
        findViewById<LinearLayout>(R.id.llExpiryItem).visibility = View.VISIBLE
        val is_nti_garage: Is_nti_garage = data.is_nti_garage
        val is_nti_mall: Is_nti_mall = data.is_nti_mall

        findViewById<TextView>(R.id.tvTitleWithNTIMall).text = is_nti_garage.title
        findViewById<TextView>(R.id.tvWithNTIMall).text = is_nti_garage.description

        findViewById<TextView>(R.id.tvTitleNtiMall).text = is_nti_mall.title
        findViewById<TextView>(R.id.tvDescNtiMall).text = is_nti_mall.description

        val validityGarage = is_nti_garage.validity
        val validityMall = is_nti_mall.validity

        setValidityManaged(findViewById(R.id.tvNtiMallValidity), validityGarage)
        setValidityManaged(findViewById(R.id.tvNtiValidity), validityMall)
    }

    override fun errorExpiryRating(e: Throwable) {
    }
}
