/*
 * Shows a list of payment history records, fetched through StripeCardPresenter, on a
 * pull-to-refresh screen. onCreate sets up the toolbar and calls FirstLoad, which creates the
 * presenter, configures the refresh widgets and starts the first fetch through onRefresh. The
 * presenter answers through the StripeCardView callbacks: successStripeCardList fills the
 * RecyclerView with the inner adapter or shows the empty-state view, and error reports the
 * failure. Both callbacks then stop the refresh indicators. The adapter reads the activity's
 * context field, so that field must be set before any row is bound.
 */
package com.garlador.mall.activities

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
import com.garlador.mall.R
import com.garlador.mall.model.payment.PaymentHistoryData
import com.garlador.mall.presenter.StripeCardPresenter
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.StripeCardView
import kotlinx.android.synthetic.main.activity_stripe_card_list.*

class StripeCardListActivity : AppCompatActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
    StripeCardView {

    // Set to the activity in onCreate; the adapter dereferences it with !! when it formats prices.
    private var context : Context? = null
    // Created in FirstLoad; onRefresh uses !! on it, so FirstLoad must run before any refresh.
    private var presenter: StripeCardPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe_card_list)
        context = this

        setSupportActionBar(centerTitleToolbar)
        // The !! relies on setSupportActionBar above having installed the toolbar.
        supportActionBar!!.title = getString(R.string.payment_history)

        FirstLoad()
    }

    private fun FirstLoad() {

        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE

        presenter = StripeCardPresenter(this, this)

        // Reloads come only from pulling down on swipeRefreshLayout, because smartRefresh's own
        // refresh is turned off.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)

        // This direct call does the initial load without waiting for a pull gesture.
        onRefresh()

        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when(vi.id)  {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    // Used by the first load and by every pull-down; the result arrives later through
    // successStripeCardList or error.
    override fun onRefresh() {
        presenter!!.getStripeCardList()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    // Each successful load builds a new adapter that replaces the old one, so repeated refreshes
    // never append rows.
    override fun successStripeCardList(data: List<PaymentHistoryData>) {
        if (data.isNotEmpty()) {

            val adapter = PaymentHistoryListAdapter(data)
            setLinearLayoutManager(this, recyclerView, 0)
            recyclerView.adapter = adapter

            isDataFound(true)
        }
        else {
            isDataFound(false)
        }

        // Runs for both empty and non-empty results, so the spinner always stops after a response.
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
    }

    override fun error(e: Throwable) {
        // onError takes an ANError, so the presenter is expected to pass that type here.
        onError(this, e as ANError)
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
    }

    // Switches between the list and the divNoData placeholder so that exactly one of them is
    // visible.
    private fun isDataFound(flag : Boolean) {
        if (flag) {
            divNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        else {
            divNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    // Binds each PaymentHistoryData to one item_payment_history_cell row.
    inner class PaymentHistoryListAdapter(list : List<PaymentHistoryData>) : RecyclerView.Adapter<PaymentHistoryListAdapter.ViewHolder>() {

        var AdapterList: List<PaymentHistoryData> = list

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_history_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val data = AdapterList[position]

            holder.tvType.text = data.type
            holder.tvOrderNo.text = data.orderno
            // If the symbol is $ and the amount is 12.50, the row shows "$ 12.50".
            holder.tvPrice.text = getCurrencySymbol(context!!) + " " + data.amount

            // Rows are not clickable yet; the listener does nothing
            holder.itemView.setOnClickListener {
            }
        }

        /**
         * Finds the three TextViews once for each inflated row; the !! fails at once if the layout
         * lacks one of the ids.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var tvType: TextView = view.findViewById<TextView>(R.id.tvType)!!
            var tvOrderNo: TextView = view.findViewById<TextView>(R.id.tvOrderNo)!!
            var tvPrice: TextView = view.findViewById<TextView>(R.id.tvPrice)!!

        }
    }


}
