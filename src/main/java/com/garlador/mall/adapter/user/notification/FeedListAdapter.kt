/*
 * Shows notification feed entries in a RecyclerView, one row per entry with its title and
 * description. onCreateViewHolder inflates the row, ViewHolder caches its views once, and
 * onBindViewHolder fills them and wires a tap on the row container. A tap goes to whichever
 * ClickListInterface was last given to registerInterface, which is read only when the tap happens,
 * so it can be set before or after binding. The adapter keeps the caller's list, so the caller
 * must notify it after changing that list.
 */
package com.garlador.mall.adapter.user.notification

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlador.mall.R
import com.garlador.mall.model.user.notificatio.NotificationFeedList

import java.util.ArrayList

class FeedListAdapter  constructor(private val context: Activity, private val AdapterList: ArrayList<NotificationFeedList>) : RecyclerView.Adapter<FeedListAdapter.ViewHolder>() {

    /**
     * While this is null, taps on rows do nothing.
     */
    private var clickList: ClickListInterface? = null
    fun registerInterface(clickCategory: ClickListInterface){
        clickList = clickCategory
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_feed_notification_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val adapterData = AdapterList.get(position)
        holder.tvTitle.text = adapterData.title
        holder.tvDescription.text = adapterData.description
        // The listener receives the item and position captured at this bind.
        holder.llFeed.setOnClickListener {
            if (clickList != null) {
                clickList!!.clickFeedDetails(adapterData, position)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView
        var tvDescription: TextView
        var llFeed: LinearLayout

        /**
         * Each inflated row looks up its views once, so later binds reuse these references.
         */
        init {
            tvTitle = view.findViewById(R.id.tvTitle)
            tvDescription = view.findViewById(R.id.tvDescription)
            llFeed = view.findViewById(R.id.llFeed)
        }
    }


    interface ClickListInterface {
        fun clickFeedDetails(offerList: NotificationFeedList, position: Int)
    }
}
