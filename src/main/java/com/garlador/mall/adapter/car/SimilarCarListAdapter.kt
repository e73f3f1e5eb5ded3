/*
 * Supplies one inflated raw_similar_car_list row per string in the given list. Binding leaves each
 * row as inflated, so the list's contents never reach the screen and only its size matters.
 */
package com.garlador.mall.adapter.car

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R

class SimilarCarListAdapter(private val context: Activity, private val AdapterList: ArrayList<String>) :
    RecyclerView.Adapter<SimilarCarListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_similar_car_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * The size is read on every call, so the list's changes appear only after the adapter is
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
