/*
 * Shows the customer's appointments grouped by month. onCreate sets up the toolbar and calls
 * FirstLoad, which builds an AppointmentPresenter with this activity as both context and view and
 * requests the appointments. Results come back through the AppointmentView callbacks
 * successAppointmentList and error, which switch between the list and the no-data placeholder and
 * stop the refresh indicators. Each month group is a RecyclerView row whose embedded expandable
 * list is filled by DataListViewAdapter, one row per appointment. Pull-to-refresh reuses the
 * presenter, so FirstLoad must run before onRefresh can be called.
 */
package com.garlador.mall.activities.user.appoinment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.garlador.mall.R
import com.garlador.mall.model.customer.AppointmentData
import com.garlador.mall.model.customer.AppointmentResponse
import com.garlador.mall.presenter.user.appoinment.AppointmentPresenter
import com.garlador.mall.utils.GetDayMonthYear
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.appoinment.AppointmentView
import kotlinx.android.synthetic.main.activity_appointment.*
import kotlinx.android.synthetic.main.item_appointment_expand_list_cell.view.*

class AppointmentActivity : AppCompatActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, AppointmentView {
    // Set in onCreate before FirstLoad, so the progress dialog helpers and the inner
    // DataListViewAdapter can use it.
    lateinit var context: Context
    lateinit var presenter: AppointmentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment)
        context = this

        setSupportActionBar(centerTitleToolbar)
        // setSupportActionBar on the line above provides the action bar, so the non-null assertion
        // holds here.
        supportActionBar!!.title = getString(R.string.appointment)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE


        // The activity is passed twice, once as the Context and once as the AppointmentView that
        // receives the results.
        presenter = AppointmentPresenter(
            this,
            this
        )
        presenter.getAppointment()

        // Only swipeRefreshLayout is left able to refresh, so onRefresh is the single reload path.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)


        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun onRefresh() {
        // Reuses the presenter from FirstLoad. Its result replaces the list through
        // successAppointmentList.
        presenter.getAppointment()

    }

    override fun showProgress() {
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    override fun successAppointmentList(data: List<AppointmentResponse>) {

        if (data.isNotEmpty()) {
            // A fresh adapter and layout manager are attached on every non-empty result, so a
            // refresh replaces the whole list rather than adding to it.
            val adapter = AppointmentListAdapter(data)
            setLinearLayoutManager(this, recyclerView, 0)
            recyclerView.adapter = adapter
            isDataFound(true)
        } else {
            isDataFound(false)
        }
        // Runs for both empty and non-empty results, so the spinner never stays visible after a
        // reply.
        HideSwipeBottomLoading(this, swipeRefreshLayout,smartRefresh)
    }

    override fun error(e: Throwable) {
        // Stops the indicators first, then reports the error and hides any list shown before in
        // favour of the placeholder.
        HideSwipeBottomLoading(this, swipeRefreshLayout,smartRefresh)
        onError(this, e as ANError)
        isDataFound(false)
    }

    // Toggles between the list and the "no data" placeholder
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            divNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    // One row per AppointmentResponse, which is a month label plus the appointments in that month.
    inner class AppointmentListAdapter(var AdapterList: List<AppointmentResponse>) :
        RecyclerView.Adapter<AppointmentListAdapter.ViewHolder>() {

        // Usually involves inflating a layout from XML and returning the holder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val context = parent.context
            val inflater = LayoutInflater.from(context)

            // Inflate the custom layout
            val contactView = inflater.inflate(R.layout.item_appointment_cell, parent, false)

            // Return a new holder instance
            return ViewHolder(contactView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val appointmentResponse: AppointmentResponse = AdapterList[position]

            holder.tvMonth.text = appointmentResponse.year_month
            // A month with null or empty data keeps its heading but hides the inner list.
            if (appointmentResponse.data == null || appointmentResponse.data!!.isEmpty()) {
                holder.llList.visibility = View.GONE
            } else {
                holder.llList.visibility = View.VISIBLE
                // Expanded mode makes the inner list lay out every appointment at full height
                // instead of scrolling inside the row.
                holder.listAppointment.isExpanded = true

                // The non-null assertion is safe because the branch above handles null. A new
                // inner adapter is built on every bind, so a recycled holder shows only the
                // current month's appointments.
                val adapter = DataListViewAdapter(appointmentResponse.data!!)
                holder.listAppointment.adapter = adapter

            }

            holder.itemView.setOnClickListener {

            }
        }

        /**
         * Looks up the three views once per inflated row, so binding only sets their values.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvMonth: TextView = itemView.findViewById(R.id.tvMonth)
            var listAppointment: ExpandableHeightListView = itemView.findViewById(R.id.listAppointment)
            var llList: LinearLayout = itemView.findViewById(R.id.llList)

        }
    }

    // Backs the inner list of one month. Row views are recycled through convertView.
    inner class DataListViewAdapter(private val arrayList: List<AppointmentData>) :
        BaseAdapter() {

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var rowView = convertView
            if (rowView == null) {
                // This resolves to the activity's context field, because DataListViewAdapter is an
                // inner class.
                val inflater =
                    context.let {
                        LayoutInflater.from(it)
                    }

                rowView = inflater.inflate(
                    R.layout.item_appointment_expand_list_cell,
                    parent,
                    false
                )
            }

            // rowView is non-null here because it is either the recycled convertView or the view
            // inflated above.
            val tvBranchName = rowView!!.tvBranchName
            val tvVehicle = rowView.tvVehicle
            val tvAppointmentDate = rowView.tvAppointmentDate
            val tvAppointmentNo = rowView.tvAppointmentNo
            val tvStatus = rowView.tvStatus
            val tvDay = rowView.tvDay
            val tvMonth = rowView.tvMonth
            val tvYear = rowView.tvYear


            val appointmentData = arrayList[position]
            tvBranchName.text = appointmentData.branch_name
            tvVehicle.text = appointmentData.vehicle_no
            tvAppointmentDate.text = appointmentData.app_datetime
            tvAppointmentNo.text = appointmentData.appointmentno
            // color_code must be a string that Color.parseColor accepts, such as "#RRGGBB". Any
            // other string makes the call throw.
            tvStatus.setTextColor(Color.parseColor(appointmentData.color_code))
            tvStatus.text = appointmentData.appointment_status

            // Only a non-empty result is written to the views. Index 0 goes to day, 1 to month and
            // 2 to year. A null entry leaves that view's current text unchanged.
            val ss = GetDayMonthYear(appointmentData.created_at)


            if(ss.isNotEmpty()){
                if(ss[0]!=null){
                    tvDay.text = ss[0]
                }
                if(ss[1]!=null){
                    tvMonth.text = ss[1]
                }
                if(ss[2]!=null){
                    tvYear.text = ss[2]
                }
            }


            // Returned so the ListView can pass it back later as convertView.
            return rowView
        }
    }
}
