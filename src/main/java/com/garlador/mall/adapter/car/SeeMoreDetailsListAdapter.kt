/*
 * Supplies one inflated raw_see_more_details row per string in the given list. Binding leaves each
 * row exactly as inflated, so only the list's size affects what is shown.
 */
package com.garlador.mall.adapter.car

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R

class SeeMoreDetailsListAdapter(private val context: Activity, private val AdapterList: ArrayList<String>) :
    RecyclerView.Adapter<SeeMoreDetailsListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_see_more_details, parent, false)
        return ViewHolder(view)
    }

    /**
     * The size is read on each call, so changes to the list show only after the adapter is
     * notified.
     */
    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
