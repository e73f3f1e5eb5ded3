/*
 * Shows one order's details: the order id arrives as an intent extra, and onCreate passes it to
 * OrderPresenter through FirstLoad. The presenter reports back through the OrderView callbacks.
 * successOrderById fills the amount and address from the first order_info entry and hands
 * order_detail to the inner OrderDetailsAdapter for the RecyclerView. isDataFound switches between
 * that list and the no-data panel. Going back, by the toolbar button or the system back, also
 * plays the exit animation.
 */
package com.garlador.mall.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderResponse
import com.garlador.mall.presenter.user.orderhistory.OrderPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.orderhistory.OrderView

import unnamed.OrderDetailData

class OrderDetailsActivity : AppCompatActivity(), View.OnClickListener,  OrderView {
    lateinit var context: Context

    lateinit var presenter : OrderPresenter


    /**
     * Stays empty when the intent has no INTENT_DATA extra, and that empty id is still sent to
     * getOrderById.
     */
    var orderId: String = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        context = this
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.order_details)
        // The extra is copied only when present, so orderId keeps its empty default otherwise.
        if (intent.getStringExtra(INTENT_DATA) != null) {
            orderId = intent.getStringExtra(INTENT_DATA)!!
        }

        // Must run after setContentView, because FirstLoad looks up toolbar views and starts the
        // order request.
        FirstLoad()

    }


    /***Set OnClickListener on Widgets*/
    private fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility =
            View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility =
            View.GONE

        // The activity is passed both as the Context and as the OrderView, so results come back to
        // successOrderById or error below.
        presenter =  OrderPresenter(this,this)
        presenter.getOrderById(orderId)


        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }


    override fun successOrderList(data: List<OrderResponse>) {
    }

    @SuppressLint("SetTextI18n")
    override fun successOrderById(data: OrderByIdResponse) {

        // Builds the total from the currency symbol, a space and the first order_info amount, for
        // example symbol "$" and amount 25 give "$ 25".
        findViewById<TextView>(R.id.tvAmount).text= "${getCurrencySymbol(this)}"+" "+data.order_info.get(0).amount

        // TextUtils.isEmpty is true for both null and "", so the address row is hidden in either
        // case.
        if (TextUtils.isEmpty(data.order_info.get(0).address)) {
            findViewById<TextView>(R.id.tvAddress).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.tvAddress).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tvAddress).text = data.order_info.get(0).address

        }


        // A non-empty order_detail gets a new adapter and shows the list; an empty one shows only
        // the no-data panel.
        if (data.order_detail.isNotEmpty())
        {
            val adapter = OrderDetailsAdapter(data.order_detail)
            setLinearLayoutManager(this,findViewById<RecyclerView>(R.id.recyclerView),0)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            isDataFound(true)

        }else{


            isDataFound(false)

        }
    }

    /**
     * Treats every failure as an ANError from the networking library before passing it to onError.
     */
    override fun error(e: Throwable) {
           onError(this ,  e as ANError)

    }

    override fun showProgress() {


    }

    override fun hideProgress() {

    }

    /**
     * Declared inner so that onBindViewHolder can read the activity's context field and pass the
     * activity to LoadImage.
     */
    inner class OrderDetailsAdapter(detailData: List<OrderDetailData>) :
        RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder>() {

        /**
         * Set once from the constructor argument; no method here replaces it, so a new list needs
         * a new adapter.
         */
        var adapterList: List<OrderDetailData> = listOf()

        init {
            adapterList = detailData
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_details_cell, parent, false)
            )
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

            val item: OrderDetailData = adapterList[position]

            holder.tvTitle.text = item.title

            holder.tvPostingName.text = item.posting_name

            holder.tvDate.text = item.posting_date

            holder.tvQty.text = item.qty.toString()

            holder.tvDesc.text = item.description

            // Formats the price the same way as the order total, "symbol amount".
            holder.tvPrice.text="${getCurrencySymbol(context)}"+" "+item.amount

            // LoadImage is called in both branches, and a null img is passed as an empty string.
            if (item.img != null) {
                LoadImage(
                   this@OrderDetailsActivity,
                    item.img!!,
                    holder.img
                )

            }else{
                LoadImage(
                    this@OrderDetailsActivity,
                    "",
                    holder.img
                )
            }




            holder.itemView.setOnClickListener {

            }

        }

        /**
         * Looks up the seven child views once when the holder is created, so each bind reuses
         * them.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var img: ImageView =   itemView.findViewById(R.id.img)
            var tvTitle: TextView =   itemView.findViewById(R.id.tvTitle)
            var tvPostingName: TextView =   itemView.findViewById(R.id.tvPostingName)
            var tvPrice: TextView =   itemView.findViewById(R.id.tvPrice)
            var tvDate: TextView =   itemView.findViewById(R.id.tvDate)
            var tvQty: TextView =   itemView.findViewById(R.id.tvQty)
            var tvDesc: TextView =   itemView.findViewById(R.id.tvDesc)
        }
    }


    /**
     * Keeps exactly one of the no-data panel and the list visible.
     */
    private fun isDataFound(isData: Boolean) {
        if (isData) {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

        }
    }

}
