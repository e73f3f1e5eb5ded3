/*
 * Shows a list of payment history records loaded through PaymentHistoryPresenter, and shows a
 * no-data panel when the list is empty or the request fails. onCreate sets up the toolbar, then
 * FirstLoad creates the presenter and calls onRefresh at once. The presenter must therefore exist
 * before onRefresh runs, and swipe-to-refresh calls that same method. The presenter answers
 * through successPaymentHistoryList or error; both switch between recyclerView and divNoData
 * through isDataFound, then call HideSwipeBottomLoading. The inner adapter binds each record to a
 * row, picks a card icon from its type text, and opens PaymentDetailsActivity with the record as
 * JSON.
 */
package com.garlador.mall.activities.user.paymenthistory

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.payment.PaymentHistoryData
import com.garlador.mall.presenter.user.paymenthistory.PaymentHistoryPresenter
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.paymenthistory.PaymentHistoryView
import kotlinx.android.synthetic.main.activity_payment_history.*

class PaymentHistoryActivity : AppCompatActivity(),
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, PaymentHistoryView {

    // Set to this activity in onCreate; the adapter dereferences it with !! for the currency
    // symbol and casts it to Activity to open the details screen.
    private var context: Context? = null
    private var presenter: PaymentHistoryPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)
        context = this

        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.payment_history)
        FirstLoad()
    }

    private fun FirstLoad() {

        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE

        // Created before onRefresh below, because onRefresh dereferences presenter with !!.
        presenter = PaymentHistoryPresenter(this, this)

        // Pull on smartRefresh is turned off, so only swipeRefreshLayout's gesture reaches
        // onRefresh.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)


        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)

        // Loads the list once on entry without any swipe gesture; isRefreshing was set false just
        // above, so this call does not show the swipe spinner.
        onRefresh()

        imgBack.setOnClickListener(this)

    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    // Both the first load from FirstLoad and every later swipe gesture come through here.
    override fun onRefresh() {
        presenter!!.getPaymentHistoryList()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {}
    override fun hideProgress() {}

    // Each success builds a new adapter over the whole list rather than updating the old one; an
    // empty list shows divNoData instead of an empty list view.
    override fun successPaymentHistoryList(data: List<PaymentHistoryData>) {
        if (data.isNotEmpty()) {
            val adapter = PaymentHistoryListAdapter(data)
            setLinearLayoutManager(this, recyclerView, 0)
            recyclerView.adapter = adapter
            isDataFound(true)
        } else {
            isDataFound(false)
        }
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
    }

    // Hides the list, hands the error to onError as an ANError, and then stops the refresh
    // indicators just as the success path does.
    override fun error(e: Throwable) {
        isDataFound(false)
        onError(this, e as ANError)
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
    }

    // True shows recyclerView and hides divNoData, false does the reverse, so after any call
    // exactly one of the two is visible.
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            divNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    inner class PaymentHistoryListAdapter(var AdapterList: List<PaymentHistoryData>) :
        RecyclerView.Adapter<PaymentHistoryListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryListAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_history_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: PaymentHistoryListAdapter.ViewHolder, position: Int) {
            val data = AdapterList[position]

            holder.lblHistoryName.text = data.type
            holder.lblDate.text = data.datetime
            // Text is the currency symbol, a space, then the amount as given; with symbol S and
            // amount 12.5 it reads "S 12.5".
            holder.lblHistoryPrice.text = "" + getCurrencySymbol(context!!) + " " + data.amount

            // Pick the card brand icon from the payment type text
            when {
                // Matching is case-sensitive and covers only the all-lowercase or all-uppercase
                // spelling, so "Visa" gets the generic icon; branches are checked in order, so a
                // type containing both "visa" and "amex" gets the Visa icon.
                data.type.contains("visa") || data.type.contains("VISA") ->
                    LoadImage(this@PaymentHistoryActivity, R.drawable.ic_visa, holder.imgHistory)

                data.type.contains("amex") || data.type.contains("AMEX") ->
                    LoadImage(this@PaymentHistoryActivity, R.drawable.ic_amex, holder.imgHistory)

                data.type.contains("mastercard") || data.type.contains("MASTERCARD") ->
                    LoadImage(this@PaymentHistoryActivity, R.drawable.ic_mastercard, holder.imgHistory)

                else -> LoadImage(this@PaymentHistoryActivity, R.drawable.ic_card, holder.imgHistory)
            }
            // The listener captures this row's record and passes it to PaymentDetailsActivity as a
            // Gson JSON string.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    NewIntentWithData(
                        context as Activity, PaymentDetailsActivity::class.java,
                        Gson().toJson(data).toString(), false
                    )
                }
            })
        }

        /**
         * Looks up the four row views once per inflated row; the !! fails at once if
         * item_history_cell lacks any of these ids.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblHistoryName: TextView = view.findViewById<TextView>(R.id.lblHistoryName)!!
            var lblDate: TextView = view.findViewById<TextView>(R.id.lblDate)!!
            var lblHistoryPrice: TextView = view.findViewById<TextView>(R.id.lblHistoryPrice)!!
            var imgHistory: SquareImageView = view.findViewById<SquareImageView>(R.id.imgHistory)!!
        }
    }

}
