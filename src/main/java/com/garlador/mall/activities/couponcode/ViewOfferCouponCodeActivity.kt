/*
 * Screen that loads the available coupons, shows one coupon's details in a bottom sheet and
 * applies a chosen coupon, returning the outcome to whichever screen launched it. onCreate reads a
 * serializable map from the launching intent, sets up the toolbar, then asks the presenter for the
 * coupon list. The presenter answers through the CouponCodeListView callbacks, where the adapter
 * is built and bound to the RecyclerView. The adapter reports taps back through
 * ClickCouponListInterface: a detail tap opens the bottom sheet, and an apply tap posts the code
 * with the total amount taken from the intent map. A successful apply puts the discount into the
 * result intent, sets RESULT_OK and finishes.
 */
package com.garlador.mall.activities.couponcode

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mukesh.MarkdownView
import com.garlador.mall.R
import com.garlador.mall.adapter.couponcode.CouponListAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.couponcode.CouponCodeApplyModel
import com.garlador.mall.model.couponcode.CouponCodeListModel
import com.garlador.mall.presenter.couponcode.CouponApplyCodePresenter
import com.garlador.mall.utils.COUPON_DATA
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.getCustomerId
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.views.couponcode.CouponCodeApplyView
import com.garlador.mall.views.couponcode.CouponCodeListView
import java.io.Serializable

/**
 * Covers the unchecked cast of the INTENT_DATA extra to HashMap<String, Any>.
 */
@Suppress("UNCHECKED_CAST")
class ViewOfferCouponCodeActivity: AppCompatActivity(), View.OnClickListener, CouponCodeListView, CouponCodeApplyView, CouponListAdapter.ClickCouponListInterface {
    lateinit var activity: Activity
    lateinit var couponApplyCodePresenter: CouponApplyCodePresenter
    lateinit var couponCodeListModel: ArrayList<CouponCodeListModel>
    lateinit var couponListAdapter: CouponListAdapter
    private var isApplyCode = false
    /**
     * Holds the code of the coupon last sent for applying, so successCodeApply can return it
     * alongside the discount fields from the response.
     */
    private var couponCode = ""
    /**
     * Assigned only when the launching intent carries INTENT_DATA, while clickCouponApply reads
     * its total_amount entry, so callers are expected to supply that extra.
     */
    private lateinit var hashMap: HashMap<String, Any>
    private var mBottomSheetDialogOfferDetails: BottomSheetDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_offer_coupon_code)

        activity = this

        // Intent data is read first, and initComponent runs last because it creates the presenter
        // before requesting the list.
        intentDatSet()
        initToolBar()
        initComponent()

    }

    private fun intentDatSet() {
        if (intent != null && intent.hasExtra(INTENT_DATA)) {
            hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
        }
    }

    private fun initToolBar(){
        val toolBar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolBar)
        supportActionBar!!.title = getString(R.string.view_offer)
        (findViewById<View>(R.id.imgMenu) as TextViewDrawableSize).visibility = View.GONE
        (findViewById<View>(R.id.imgBack) as TextViewDrawableSize).setOnClickListener(this)
    }

    private fun initComponent(){
        // Must be created before callCouponCodeList, which uses it immediately.
        couponApplyCodePresenter = CouponApplyCodePresenter(activity)

        Constant.recyclerViewVerticalLayoutLayout(activity,findViewById(R.id.rvCouponCodeList))
        callCouponCodeList()
    }

    private fun callCouponCodeList(){
        couponCodeListModel = ArrayList<CouponCodeListModel>()

        // When offline, no request is made, so no adapter is attached and the list stays blank.
        if (isNetworkConnectionAvailable(this)){
            couponApplyCodePresenter.getCouponListPresenter(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                v.onTwiceClick()
                onBackPressed()
            }
        }
    }

    override fun showProgressCodeList() {
        ShowProgressDialog(this)
    }

    override fun hideProgressCodeList() {
      HideProgressDialog(this)
    }

    /**
     * Copies the data into a fresh list and builds a new adapter on each call, replacing whatever
     * the RecyclerView showed before.
     */
    override fun successCodeList(data: List<CouponCodeListModel>) {
        couponCodeListModel = ArrayList()
        couponCodeListModel.addAll(data)

        couponListAdapter = CouponListAdapter(activity, couponCodeListModel)
        // Registers this activity so the adapter's apply and detail taps reach clickCouponApply
        // and clickCouponDetail.
        couponListAdapter.registerInterface(this)
        findViewById<RecyclerView>(R.id.rvCouponCodeList).adapter = couponListAdapter

    }

    override fun errorCodeList(e: Throwable) {
        activity.onError(e as ANError)
    }

    override fun showProgressCodeApply() {
        ShowProgressDialog(this)
    }

    override fun hideProgressCodeApply() {
        HideProgressDialog(this)
    }

    /**
     * The result reuses the launching intent, so its original extras travel back with COUPON_DATA
     * holding coupon_code, discount_amount and discount_type.
     */
    override fun successCodeApply(data: CouponCodeApplyModel) {
        isApplyCode = true
        val intent = getIntent()
        val hashMap = hashMapOf<String, Any?>()
        hashMap["coupon_code"] = couponCode
        hashMap["discount_amount"] = data.discount_amount
        hashMap["discount_type"] = data.discount_type
        intent.putExtra(COUPON_DATA, hashMap as Serializable)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun errorCodeApply(e: Throwable) {
        activity.onError(e as ANError)
    }

    override fun clickCouponApply(couponCodeListModel: CouponCodeListModel, position: Int) {

        val totalAmount = hashMap["total_amount"].toString()
        // Saved before the request so the success callback can return the same code.
        couponCode = couponCodeListModel.coupon_code

        couponApplyCodePresenter.postApplyCouponCodePresenter(this,couponCodeListModel!!.coupon_code,totalAmount.toDouble(),getCustomerId(activity))
    }

    override fun clickCouponDetail(couponCodeListModel: CouponCodeListModel, position: Int) {
        openBottomSheetDialogOfferDetails(couponCodeListModel)
    }

    private fun openBottomSheetDialogOfferDetails(couponCodeListModel: CouponCodeListModel?) {
        mBottomSheetDialogOfferDetails = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_coupon_code_details, null)
        // The dialog's window animation is set before the content view is attached.
        mBottomSheetDialogOfferDetails!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mBottomSheetDialogOfferDetails!!.setContentView(view)
        (view.parent as View).setBackgroundColor(
                ContextCompat.getColor(
                        activity,
                        android.R.color.transparent
                )
        )
        // With back-press and outside-touch cancelling turned off, ivClose is the only way to
        // close the sheet.
        mBottomSheetDialogOfferDetails!!.setCancelable(false)
        mBottomSheetDialogOfferDetails!!.setCanceledOnTouchOutside(false)


        val ivClose: ImageView = view.findViewById(R.id.ivClose)
        val tvOfferName: TextView = view.findViewById(R.id.tvOfferName)
        val tvCouponMessage: TextView = view.findViewById(R.id.tvCouponMessage)
        val tvCouponCode: TextView = view.findViewById(R.id.tvCouponCode)
        val mdTnc: MarkdownView = view.findViewById(R.id.mdTnc)

        tvOfferName.text = couponCodeListModel!!.offer_name
        tvCouponMessage.text = couponCodeListModel.message
        tvCouponCode.text = couponCodeListModel.coupon_code
        // Terms and conditions are rendered as Markdown rather than plain text.
        mdTnc.setMarkDownText(couponCodeListModel.terms_and_condition)

        ivClose.setOnClickListener {
            mBottomSheetDialogOfferDetails!!.dismiss()
        }

        mBottomSheetDialogOfferDetails!!.show()
    }
}
