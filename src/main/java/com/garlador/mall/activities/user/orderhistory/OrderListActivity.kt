/*
 * Shows the user's order history as a list grouped by month, where each month row holds its own
 * nested list of orders. On create, the activity builds an OrderPresenter with itself as both
 * arguments and requests the order list at once. The OrderView callbacks successOrderList and
 * error handle the results. successOrderList builds the outer adapter, and each month row builds
 * an inner adapter for that month's orders. Tapping an order opens ReceiptActivity for it, and
 * isDataFound switches between the list and the empty-state view.
 */
package com.garlador.mall.activities.user.orderhistory

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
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
import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderData
import com.garlador.mall.model.order.OrderResponse
import com.garlador.mall.presenter.user.orderhistory.OrderPresenter
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.orderhistory.OrderView
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : AppCompatActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, OrderView {

    lateinit var context: Context
    // Lateinit, so it must be assigned in FirstLoad before onRefresh runs; reading it earlier
    // throws UninitializedPropertyAccessException.
    lateinit var presenter: OrderPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        context = this
        setSupportActionBar(centerTitleToolbar);
        supportActionBar!!.title = getString(R.string.order_history)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        presenter = OrderPresenter(
            this, this
        )
        // Pulling on smartRefresh is turned off, so reloads come only from swipeRefreshLayout,
        // which calls onRefresh.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)
        // Runs the first load directly, without a swipe gesture; this depends on presenter having
        // been assigned above.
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

    override fun onRefresh() {
        // Each refresh refetches the whole list, and a non-empty result replaces the adapter
        // instead of merging into it.
        presenter.getOrderList()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(false, true)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun successOrderList(data: List<OrderResponse>) {
        val gson = Gson()
        // Logs the whole response as JSON at error level on every successful load.
        Log.e("OrderList",gson.toJson(data).toString())
        // On an empty result the old adapter is left attached; the list is only hidden behind the
        // no-data view.
        if (data.isNotEmpty()) {
            val adpater = OrderListMainAdapter(data)
            setLinearLayoutManager(recyclerView, 0)
            recyclerView.adapter = adpater
            isDataFound(true)
        } else {
            isDataFound(false)
        }

        // Called on both outcomes here and in error, so the refresh indicators stop whether or not
        // data arrived.
        HideSwipeBottomLoading(swipeRefreshLayout, smartRefresh)
    }

    override fun successOrderById(data: OrderByIdResponse) {
    }

    override fun error(e: Throwable) {
        // Expects e to be an ANError; any other Throwable makes this cast throw ClassCastException
        // before the no-data view is shown.
        onError(e as ANError)
        isDataFound(false)
        HideSwipeBottomLoading(swipeRefreshLayout, smartRefresh)
    }

    //region AdapterClass
    inner class OrderListMainAdapter(var AdapterList: List<OrderResponse>) :
        RecyclerView.Adapter<OrderListMainAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Passes false so the view is not attached to parent here; RecyclerView attaches it
            // itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_main_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data: OrderResponse = AdapterList[position]
            holder.lblMonth.text = data.year_month
            // A new inner adapter and layout manager are made on every bind, so a recycled row
            // always shows only the orders of its current month.
            val adpater = OrderListAdapter(data.data)
            setLinearLayoutManager(holder.rvMonthWise, 0)
            holder.rvMonthWise.adapter = adpater
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblMonth: TextView
            var rvMonthWise: RecyclerView

            init {
                lblMonth = view.findViewById(R.id.lblMonth)
                rvMonthWise = view.findViewById(R.id.rvMonthWise)
            }
        }
    }

    inner class OrderListAdapter(var AdapterList: List<OrderData>) :
        RecyclerView.Adapter<OrderListAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data: OrderData = AdapterList[position]
            holder.lblDate.text = data.order_at
            holder.lblOrderNo.text = data.orderno
            // Builds the text as the currency symbol, one space, then the amount as given; an
            // amount of 250 shows as the symbol followed by " 250".
            holder.lblPrice.text = "${context.getCurrencySymbol()} ${data.amount}"

            // context was set to this activity in onCreate, so the cast holds. The receipt gets
            // ORDER_ID as a string and IS_PAYMENT as false.
            holder.itemView.setOnClickListener {
                (context as Activity).NewIntentWithData(ReceiptActivity::class.java, hashMapOf(Pair("ORDER_ID",data.order_id.toString()),Pair("IS_PAYMENT",false)), false, false)
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblDate: TextView
            var lblOrderNo: TextView
            var lblPrice: TextView


            init {
                lblDate = view.findViewById(R.id.lblDate)
                lblOrderNo = view.findViewById(R.id.lblOrderNo)
                lblPrice = view.findViewById(R.id.lblPrice)
            }
        }
    }
    //endregion

    private fun isDataFound(flag: Boolean) {
        // Exactly one of the two views is visible at a time: true shows the list, false shows the
        // no-data view.
        if (flag) {
            this.divNoData.visibility = View.GONE
            this.recyclerView.visibility = View.VISIBLE
        } else {
            this.divNoData.visibility = View.VISIBLE
            this.recyclerView.visibility = View.GONE
        }
    }
}
