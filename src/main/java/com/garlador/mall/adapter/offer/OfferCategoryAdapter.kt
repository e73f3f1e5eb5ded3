/*
 * Binds a list of offer categories into a RecyclerView as text chips and reports chip taps to one
 * registered listener. onCreateViewHolder inflates each row, and onBindViewHolder styles the chip
 * from the item's isSelected flag and wires its tap. The adapter never changes isSelected itself,
 * so the caller has to update the items and notify the adapter for the highlight to move. Taps are
 * forwarded only after registerInterface has supplied a listener.
 */
package com.garlador.mall.adapter.offer

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.model.offer.OfferCategoryList

class OfferCategoryAdapter(private val context: Activity, list: ArrayList<OfferCategoryList>) : RecyclerView.Adapter<OfferCategoryAdapter.ViewHolder>() {

    /**
     * This is the caller's own list object, not a copy, so the item count and bound rows follow
     * whatever the caller puts in it once the adapter is notified.
     */
    private val AdapterList = list
    /**
     * Stays null until registerInterface is called, and taps made before then are dropped.
     */
    private var clickCategory: ClickCategory? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val convertView = inflater.inflate(R.layout.raw_menu_offer_category, parent, false)
        return ViewHolder(convertView)
    }


    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val articleCategory = AdapterList[position]

        /* Category Name */
        holder.tvCategoryName.text = articleCategory.name
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // previous item's highlight.
        if (articleCategory.isSelected) {
            holder.tvCategoryName.setBackgroundResource(R.drawable.shape_offer_selected)
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        } else {
            holder.tvCategoryName.setBackgroundResource(R.drawable.shape_offer_un_selected)
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.social_connect_clr))
        }

        /* Category click */
        holder.tvCategoryName.setOnClickListener {
            if (clickCategory != null) {
                clickCategory!!.clickCategory(articleCategory, position)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName = itemView.findViewById<TextView>(R.id.tvCategoryName)
    }

    interface ClickCategory {
        fun clickCategory(articleCategory: OfferCategoryList, position: Int)
    }

    /**
     * Passing null detaches the listener, and later taps are ignored.
     */
    fun registerInterface(clickCategory: ClickCategory?) {
        this.clickCategory = clickCategory
    }
}
