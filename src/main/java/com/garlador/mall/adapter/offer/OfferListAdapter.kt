/*
 * Shows offers in a RecyclerView, one row per offer with an update line, the title and a logo
 * image, and reports row taps to a registered listener. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder fills the views from the item at the given position and attaches
 * the click handler. The item list is the caller's own reference, so the caller must notify the
 * adapter after changing it. Clicks reach nobody until registerInterface has been called.
 */
package com.garlador.mall.adapter.offer

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.offer.OfferList
import com.garlador.mall.utils.LoadImage

class OfferListAdapter(private val context: Activity, list: ArrayList<OfferList>) : RecyclerView.Adapter<OfferListAdapter.ViewHolder>() {

    private val AdapterList = list
    private var clickList: ClickListInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val convertView = inflater.inflate(R.layout.raw_menu_offer_list, parent, false)
        return ViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val adapterData = AdapterList[position]

        // UpdateOn Date
        holder.tvUpdateDate.text = context.getString(R.string.update_on) + " " + adapterData.created_at
        holder.tvDesc.text = adapterData.offer_title

        //Logo Image
        try {
            LoadImage(context, adapterData.image, holder.sivListLogo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //Offer_Details click
        holder.llOfferList.setOnClickListener {
            if (clickList != null) {
                // The position is the one captured when this row was bound.
                clickList!!.clickOfferDetails(adapterData, position)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sivListLogo = itemView.findViewById<SquareImageView>(R.id.sivListLogo)
        var llOfferList = itemView.findViewById<LinearLayout>(R.id.llOfferList)
        var tvUpdateDate = itemView.findViewById<TextView>(R.id.tvUpdateDate)
        var tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)
    }

    interface ClickListInterface {
        fun clickOfferDetails(offerList: OfferList, position: Int)
    }

    /**
     * A null argument clears the listener, and row taps are then ignored.
     */
    fun registerInterface(clickCategory: ClickListInterface?) {
        this.clickList = clickCategory
    }
}
