/*
 * Shows a list of description images, one row each, with a divider under every row except the
 * last. onCreateViewHolder inflates the row layout, and onBindViewHolder loads the item's image
 * through LoadImageProDetails and sets the divider's visibility. The list comes in through the
 * constructor and is only read, never changed.
 */
package com.garlador.mall.adapter.servicedetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.model.services.Desc_images
import com.garlador.mall.utils.LoadImageProDetails

class DescImagesAdapter(private var context: Context, private val AdapterList: List<Desc_images>) : RecyclerView.Adapter<DescImagesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_desc_images_cell, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = AdapterList[position]


        // The image URL and target view are passed straight through; the trailing false is
        // forwarded unchanged to LoadImageProDetails.
        LoadImageProDetails(
            context,
            data.image,
            holder.imgDesc,
            false
        )

        // With three items, only position 2 hides the line. The VISIBLE branch is needed because a
        // recycled holder that last showed the final row would otherwise keep its line hidden.
        if (position == itemCount - 1) {
            holder.line.visibility = View.GONE
        } else {
            holder.line.visibility = View.VISIBLE
        }

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgDesc = view.findViewById<ImageView>(R.id.imgDesc)
        var line = view.findViewById<View>(R.id.line)
    }

}
