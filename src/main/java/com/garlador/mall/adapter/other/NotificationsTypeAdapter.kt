/*
 * Lists notification topics in a RecyclerView, each with a switch showing whether it is on, and
 * reports switch changes to a registered listener. onBindViewHolder sets the title, detaches any
 * old switch listener, applies the stored status, and then attaches a fresh listener. The adapter
 * does not write the new state back into the item. The listener has to update status itself, or a
 * later rebind will show the old value again. Changes are forwarded only after registerInterface
 * has supplied a listener.
 */
package com.garlador.mall.adapter.other

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.model.other.NotificationsTypeList

class NotificationsTypeAdapter(private val context: Activity, list: ArrayList<NotificationsTypeList>) :
    RecyclerView.Adapter<NotificationsTypeAdapter.ViewHolder>() {

    private val AdapterList = list
    private var clickList: ClickListInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val convertView = inflater.inflate(R.layout.raw_setting_notifications_list, parent, false)
        return ViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val adapterData = AdapterList[position]

        holder.tvNotificationTitle.text = adapterData.topic
        // Detach the recycled row's listener so restoring the state does not report a change
        holder.switchButton.setOnCheckedChangeListener(null)
        // The switch shows the model's status, so a recycled row never keeps the previous item's
        // switch position.
        holder.switchButton.isChecked = adapterData.status
        // This runs only for changes made after binding. It logs the new state and passes the
        // item, its bound position and the new value to the listener.
        holder.switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.e("isChecked",isChecked.toString())
            if (clickList != null) {
                clickList!!.clickNotificationType(adapterData, position, isChecked)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llTypeNotifications = itemView.findViewById<LinearLayout>(R.id.llTypeNotifications)
        var tvNotificationTitle = itemView.findViewById<TextView>(R.id.tvNotificationTitle)
        var switchButton = itemView.findViewById<SwitchCompat>(R.id.switchButton)
    }

    interface ClickListInterface {
        fun clickNotificationType(offerList: NotificationsTypeList, position: Int, isChecked: Boolean)
    }

    /**
     * Passing null stops change reports, but the switches still toggle visually.
     */
    fun registerInterface(clickCategory: ClickListInterface?) {
        this.clickList = clickCategory
    }
}
