/*
 * RecyclerView adapter that inflates one raw_highlight_product row per string in the given list.
 * getItemCount returns that list's size, so the list only decides how many rows appear. Binding
 * writes nothing into a row, so each one shows the layout as inflated.
 */
package com.garlador.mall.adapter.product

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R

class HighlightAdapter(private val context: Activity,private val AdapterList:ArrayList<String>):
    RecyclerView.Adapter<HighlightAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.raw_highlight_product, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}
