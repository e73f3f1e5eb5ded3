/*
 * Shows each Tags entry as a raw_product_service row with the tag name and an icon loaded from its
 * main_url. There is no click handling and no state beyond the list passed in, and the row count
 * follows that list's size.
 */
package com.garlador.mall.adapter.product

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlador.mall.R
import com.garlador.mall.model.products.Tags
import com.garlador.mall.utils.LoadImage

import java.util.ArrayList

/**
 * <p>Adapter showing product service tags with their icons</p>.
 */
class ServiceAdapter(private val context: Activity, private val AdapterList: ArrayList<Tags>) :
        RecyclerView.Adapter<ServiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.raw_product_service, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tags: Tags = AdapterList[position]
        holder.tvServiceAuthentic.text = tags.name
        // The url comes from the same list entry as tags. The two drawable resources are passed to
        // LoadImage along with it, and their use is up to LoadImage.
        LoadImage(context, AdapterList.get(position).main_url, holder.ivServiceAuthentic,
                R.drawable.blank, R.mipmap.ic_no_category)

    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivServiceAuthentic = view.findViewById<ImageView>(R.id.ivServiceAuthentic)
        var tvServiceAuthentic = view.findViewById<TextView>(R.id.tvServiceAuthentic)

    }
}
