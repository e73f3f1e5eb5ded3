/*
 * Shows a pull-to-refresh list of notification groups, one row per group, with its unread count
 * and latest message. After the view is created, the fragment builds a NotificationPresenter and
 * asks it for the list, and the presenter answers through successNotification or error. A
 * non-empty result installs a new NotificationAdapter on the RecyclerView, while an empty list or
 * an error shows the no-data panel instead. Both paths end in isDataFound, which also stops the
 * refresh spinner. Tapping a row opens the details screen with that group's data.
 */
package com.garlador.mall.fragments.notification

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.user.notification.NotificationDetailsActivity
import com.garlador.mall.model.notification.NotificationMainData
import com.garlador.mall.model.notification.NotificationResponse
import com.garlador.mall.presenter.user.notification.NotificationPresenter
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.notification.NotificationView

class FragmentNotification : Fragment(), NotificationView {
    // Host activity; the getter is renamed so it does not clash with Fragment.getContext()
    @get:JvmName("getContext_2")
    var context: Activity? = null
    var presenter: NotificationPresenter? = null
    var notificationAdapter: NotificationAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(): FragmentNotification {
            val fragment = FragmentNotification()
            val args = Bundle()
            // The Bundle is empty, and onCreate reads nothing from it.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be set before any row is tapped, because the adapter's click handler casts it
        // to Activity.
        context = activity
        initComponent()
    }

    private fun initComponent() {
        callApiNotificationList()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotificationList)
            .setOnRefreshListener {
                callApiNotificationList()
            }
    }

    private fun callApiNotificationList() {
        // A new presenter is built on every call, including each swipe refresh, and the field
        // keeps only the latest one.
        presenter = NotificationPresenter(requireContext(), this)
        presenter!!.getNotificationList()
    }


    override fun successNotification(data: List<NotificationResponse>) {
        if (data.isNotEmpty()) {
            // Each successful load replaces the whole adapter rather than updating the existing
            // one's list.
            notificationAdapter = NotificationAdapter(data)
            requireContext().setLinearLayoutManager(requireView().findViewById(R.id.rcNotificationList), 0)
            requireView().findViewById<RecyclerView>(R.id.rcNotificationList)
                .setAdapter(notificationAdapter)
            isDataFound(true)
        } else {
            isDataFound(false)
        }
    }

    override fun error(e: Throwable) {
        // The cast is unchecked, so the presenter has to pass an ANError here.
        requireContext().onError(e as ANError)
        isDataFound(false)
    }

    inner class NotificationAdapter(private val AdapterList: List<NotificationResponse>) :
        RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notification_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]
            holder.tvTitle.text = data.type
            // A count of zero or less hides the badge. The else branch matters because a recycled
            // holder would otherwise keep the previous row's badge.
            if (data.count > 0) {
                holder.tvNotificationCount.text = data.count.toString()
                holder.tvNotificationCount.visibility = View.VISIBLE
            }else{
                holder.tvNotificationCount.visibility = View.GONE
            }

            // The description comes from the last message of the last main_data entry. For
            // example, with three entries it uses entry 2 and the final item of that entry's data.
            if (data.main_data.isNotEmpty()) {
                val lastItem =
                    (data.main_data[data.main_data.size - 1] as NotificationMainData).data
                if (lastItem.isNotEmpty()) {
                    val notification_msg = lastItem.last().notification_msg
                    holder.tvDescription.text = notification_msg
                }
            }

            // TITLE holds the type encoded by Gson, so it includes surrounding quotes, while TYPE
            // holds the raw string. JSON carries the whole main_data list to the details screen.
            holder.itemView.setOnClickListener {
                val map = HashMap<String, String>()
                map["TITLE"] = Gson().toJson(AdapterList[position].type).toString()
                map["JSON"] = Gson().toJson(AdapterList[position].main_data).toString()
                map["TYPE"] = AdapterList[position].type
                NewIntentWithData(
                    context as Activity,
                    NotificationDetailsActivity::class.java,
                    map,
                    false,
                    false
                )
                // Only the view is hidden here; data.count is unchanged, so rebinding this row
                // shows the badge again.
                holder.tvNotificationCount.visibility = View.GONE
            }
        }


        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvTitle: TextView = view.findViewById(R.id.tvTitle)
            var tvDescription: TextView = view.findViewById(R.id.tvDescription)
            var tvNotificationCount: TextView = view.findViewById(R.id.tvNotificationCount)
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * When true, the list is shown and the no-data panel hidden; when false, the reverse.
     */
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcNotificationList).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcNotificationList).visibility = View.GONE
        }
        // The spinner is cleared on success, on an empty result and on error alike, so a
        // pull-to-refresh always finishes.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotificationList)
            .isRefreshing = false
    }
}
