/*
 * Shows the details of one payment history entry. The entry arrives as a JSON string extra under
 * INTENT_DATA, and Gson parses it into PaymentHistoryData, which fills the detail views. onCreate
 * sets the layout and toolbar, then calls FirstLoad to bind the views and wire the back controls.
 * onClick sends both back controls to onBackPressed, which also runs NextPreviousAnimation after
 * the normal back handling. If the extra is missing, the detail views keep their layout defaults,
 * but the back controls still work.
 */
package com.garlador.mall.activities.user.paymenthistory

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.payment.PaymentHistoryData
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getCurrencySymbol

/**
 * The activity is its own click listener, so one onClick method serves both the toolbar back icon
 * and the tvGoBack text.
 */
class PaymentDetailsActivity : AppCompatActivity(),View.OnClickListener {

    private var context: Context? = null
    /**
     * Stays null when the intent has no INTENT_DATA extra; the !! reads in FirstLoad happen only
     * inside the branch that first assigns it.
     */
    var paymentHistoryData: PaymentHistoryData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)

        context = this

        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // The !! holds only because setSupportActionBar ran on the line before; reordering these
        // two lines would leave supportActionBar null.
        supportActionBar!!.title = getString(R.string.details)

        // Must come after setContentView, because FirstLoad looks up every view in that layout
        // with findViewById.
        FirstLoad()
    }

    private fun FirstLoad() {

        val imgBack: TextViewDrawableSize = findViewById(R.id.imgBack)
        imgBack.visibility = View.VISIBLE

        val imgMenu: TextViewDrawableSize = findViewById(R.id.imgMenu)
        imgMenu.visibility = View.GONE

        if(intent.getStringExtra(INTENT_DATA) != null){

            paymentHistoryData = Gson().fromJson(intent.getStringExtra(INTENT_DATA),PaymentHistoryData::class.java)

            val tvDate : TextView = findViewById(R.id.tvDate)
            tvDate.text = paymentHistoryData!!.datetime

            val tvAmount : TextView = findViewById(R.id.tvAmount)
            // The same amount appears in three views, each written as the currency symbol, a
            // space, then the amount; for example, a symbol "$" and an amount 25 give "$ 25".
            tvAmount.text = getCurrencySymbol(this) + " " + paymentHistoryData!!.amount


            val tvAmountPaid : TextView = findViewById(R.id.tvAmountPaid)
            tvAmountPaid.text = getCurrencySymbol(this) + " " + paymentHistoryData!!.amount

            val tvPayment : TextView = findViewById(R.id.tvPayment)
            tvPayment.text = getCurrencySymbol(this) + " " + paymentHistoryData!!.amount

            val tvOrderNo : TextView = findViewById(R.id.tvOrderNo)
            tvOrderNo.text = paymentHistoryData!!.orderno

            // Hides the whole transaction row when the transaction number is an empty string, so
            // no blank label is shown.
            if(paymentHistoryData!!.transaction_no.isEmpty()){
                val llTransactionNo : LinearLayout = findViewById(R.id.llTransactionNo)
                llTransactionNo.visibility = View.GONE
            }else{
                val llTransactionNo : LinearLayout = findViewById(R.id.llTransactionNo)
                llTransactionNo.visibility = View.VISIBLE

                val tvTransactionNo : TextView = findViewById(R.id.tvTransactionNo)
                tvTransactionNo.text = paymentHistoryData!!.transaction_no
            }

            // TextUtils.isEmpty treats both null and "" as empty. With no card data, tvPaymentWith
            // shows the payment type as plain text and the card row is hidden. Otherwise the card
            // row shows card_data and a brand icon, and tvPaymentWith is hidden.
            if(TextUtils.isEmpty(paymentHistoryData!!.card_data)){
                val tvPaymentWith : TextView = findViewById(R.id.tvPaymentWith)
                tvPaymentWith.visibility=View.VISIBLE

                val llCard : LinearLayout = findViewById(R.id.llCard)
                llCard.visibility = View.GONE

                val tvCardNumber : TextView = findViewById(R.id.tvPaymentWith)
                tvCardNumber.text = paymentHistoryData!!.type
            }else{
                val tvPaymentWith : TextView = findViewById(R.id.tvPaymentWith)
                tvPaymentWith.visibility=View.GONE

                val llCard : LinearLayout = findViewById(R.id.llCard)
                llCard.visibility = View.VISIBLE

                val tvCardNumber : TextView = findViewById(R.id.tvCardNumber)
                tvCardNumber.text = paymentHistoryData!!.card_data

                val type = paymentHistoryData!!.type

                // The brand is matched by substring, checked in the order visa, amex, mastercard,
                // in all-lowercase or all-uppercase only. For example, "VISA_CREDIT" matches
                // "VISA" and gets ic_visa, while a mixed-case type such as "Visa" falls through to
                // the generic ic_card.
                if(type.contains("visa")){
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_visa,imgMethodType)
                }else if (type.contains("VISA")){
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_visa,imgMethodType)
                }else if(type.contains("amex")){
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_amex,imgMethodType)
                }else if(type.contains("AMEX")){
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_amex,imgMethodType)
                }else if(type.contains("mastercard")){
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_mastercard,imgMethodType)
                }else if(type.contains("MASTERCARD")){
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_mastercard,imgMethodType)
                }else{
                    val imgMethodType : ImageView = findViewById(R.id.imgMethodType)
                    LoadImage(this,R.drawable.ic_card,imgMethodType)
                }

            }
        }
        // These listeners are set outside the INTENT_DATA check, so the back controls work even
        // when no payment data was passed.
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGoBack).setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when(vi.id){
            R.id.imgBack->{
                onBackPressed()
            }
            R.id.tvGoBack->{
                onBackPressed()
            }
        }
    }

    /**
     * super.onBackPressed runs first to do the normal back handling, and NextPreviousAnimation is
     * called after it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this@PaymentDetailsActivity, false, true)
    }
}
