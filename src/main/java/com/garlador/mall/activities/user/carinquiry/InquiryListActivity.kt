/*
 * Displays a list of InquiryData items fetched by InquiryListPresenter, with pull-to-refresh and a
 * placeholder for when nothing is found. FirstLoad creates the presenter and requests the list at
 * once. The presenter answers through the InquiryListView callbacks: showProgress, hideProgress,
 * successInquiryList and error. Each successful result builds a new adapter instead of updating
 * the old one. Tapping a row opens CarDetailsActivity for that row's advertise_id, and a swipe
 * reruns the same request.
 */
package com.garlador.mall.activities.user.carinquiry

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.activities.car.CarDetailsActivity
import com.garlador.mall.model.customer.InquiryData
import com.garlador.mall.presenter.user.carinquiry.InquiryListPresenter
import com.garlador.mall.utils.CurrencyFormat
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.carinquiry.InquiryListView
import kotlinx.android.synthetic.main.activity_inquiry_list.*

class InquiryListActivity : AppCompatActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, InquiryListView {

    // Set to the activity itself in onCreate before FirstLoad, so the progress-dialog callbacks
    // can use it once the presenter starts calling back.
    lateinit var context: Context
    lateinit var presenter: InquiryListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inquiry_list)
        context = this
        setSupportActionBar(centerTitleToolbar)
        // The non-null assertion relies on setSupportActionBar having just installed
        // centerTitleToolbar.
        supportActionBar!!.title = getString(R.string.inquiry)
        FirstLoad()
    }


    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The presenter is assigned before the refresh listener is attached, so onRefresh cannot
        // reach an uninitialized lateinit.
        presenter = InquiryListPresenter(this, this)
        presenter.getInquiryList()

        // smartRefresh's own pull is disabled, so swipeRefreshLayout is the only control that
        // triggers reloads; smartRefresh is still passed to HideSwipeBottomLoading.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)

        imgBack.setOnClickListener(this)
    }


    override fun onClick(vi: View) {

        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the backward transition after the activity has started finishing.
        NextPreviousAnimation(this@InquiryListActivity, false, true)
    }

    override fun onRefresh() {
        presenter.getInquiryList()
    }

    override fun showProgress() {
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    override fun successInquiryList(data: List<InquiryData>) {
        // An empty result shows divNoData rather than an empty RecyclerView.
        if (data.isNotEmpty()) {
            val adapter = InquiryListAdapter(data)
            setLinearLayoutManager(this, recyclerView, 0)
            recyclerView.adapter = adapter
            isDataFound(true)
        } else {
            isDataFound(false)
        }
        // Runs on both branches, so the refresh indicators stop whether or not data came back.
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
    }

    // On failure the loaders stop and the placeholder replaces the list, so a failed refresh hides
    // rows shown earlier.
    override fun error(e: Throwable) {
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
        onError(this, e as ANError)
        isDataFound(false)
    }

    // Keeps exactly one of the placeholder and the list visible.
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            divNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    inner class InquiryListAdapter(var AdapterList: List<InquiryData>) :
        RecyclerView.Adapter<InquiryListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_inquiry_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = AdapterList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val data = AdapterList[position]

            holder.tvTitle.text = data.title
            // The label is the currency symbol, a space and the formatted price.
            holder.tvSellPrice.text = getCurrencySymbol(this@InquiryListActivity) + " " + CurrencyFormat(data.price.toInt())
            // An image is loaded only when the item has one.
            if (data.img != null) {
                LoadImage(this@InquiryListActivity, data.img, holder.imgCar)
            }
            // A missing year is shown as "0".
            val year = if (data.year != null) {
                data.year.toString()
            } else {
                "0"
            }
            // A null kms_driven falls back to "0" so toInt always gets a value. For example, null
            // gives "0" and then "0 km".
            val kms = if (data.kms_driven != null) {
                data.kms_driven
            } else {
                "0"
            }
            holder.tvYear.text = year
            holder.tvKMS.text = CurrencyFormat(kms.toInt()) + " km"

            holder.llInquiryCell.setOnClickListener {

                // The extras handed to CarDetailsActivity are PREVIEW_ID, the advertisement id,
                // and IS_PREVIEW, always false from this list.
                val map = HashMap<String, Any?>()
                map["PREVIEW_ID"] = data.advertise_id
                map["IS_PREVIEW"] = false
                NewIntentWithData(context as Activity, CarDetailsActivity::class.java, map, false, false)
            }

        }

        /**
         * Looks up each view once per inflated cell. The first three lookups are asserted
         * non-null, and the others keep the platform type.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var imgCar: ImageView = view.findViewById<ImageView>(R.id.imgCar)!!
            var tvTitle: TextView = view.findViewById<TextView>(R.id.tvTitle)!!
            var tvSellPrice: TextView = view.findViewById<TextView>(R.id.tvSellPrice)!!
            var tvYear = view.findViewById<TextView>(R.id.tvYear)
            var tvKMS = view.findViewById<TextView>(R.id.tvKMS)
            var llInquiryCell = view.findViewById<LinearLayout>(R.id.llInquiryCell)
        }

    }


}
