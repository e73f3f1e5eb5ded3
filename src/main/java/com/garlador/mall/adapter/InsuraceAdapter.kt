/*
 * Fills a RecyclerView with one item_road_side_ass row per Insurance entry, each row holding only
 * an image taken from the entry's url. Beyond the list it was given, the adapter keeps no click
 * handling or other state.
 */
package com.garlador.mall.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.utils.LoadImage
import unnamed.Insurance

class InsuraceAdapter(private val context: Activity, private val AdapterList: ArrayList<Insurance>) : RecyclerView.Adapter<InsuraceAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_road_side_ass, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // LoadImage gets the row's url, its ivMain view, and the blank and ic_no_category
        // drawables.
        LoadImage(context, AdapterList[position].url, holder.ivMain, R.drawable.blank, R.mipmap.ic_no_category)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivMain = view.findViewById<ImageView>(R.id.ivMain)
    }

}
