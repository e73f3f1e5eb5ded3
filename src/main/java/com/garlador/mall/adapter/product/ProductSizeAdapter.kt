/*
 * RecyclerView adapter that shows product variants as tappable chips. Each chip shows the
 * variant's attribute values joined by " | ", and its style follows the variant's is_selected
 * flag. A caller registers a ClickProductSize listener through registerInterface, and a tap passes
 * the row position back to it. The adapter never changes is_selected itself, so any selection
 * change must be made by the caller in the list and followed by a notify call.
 */
package com.garlador.mall.adapter.product

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.model.products.Attribute
import com.garlador.mall.model.products.Variant

class ProductSizeAdapter(private val context: Activity, private val AdapterList: ArrayList<Variant>) :
    RecyclerView.Adapter<ProductSizeAdapter.ViewHolder>() {
        /**
         * Null until registerInterface is called; taps before then are ignored.
         */
        private var clickProductSize: ClickProductSize? = null
    fun registerInterface(clickVoucherLisT: ClickProductSize) {
        this.clickProductSize = clickVoucherLisT
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvProductSizeAndColor = view.findViewById<TextView>(R.id.tvProductSizeAndColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.raw_product_size, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modelData: Variant = AdapterList[position]
        // Both branches set the background and the text colour, so a recycled chip never keeps the
        // style of the variant it showed before.
        if (modelData.is_selected) {
            holder.tvProductSizeAndColor.setBackgroundResource(R.drawable.shape_product_size_select)
            holder.tvProductSizeAndColor.setTextColor(
                ContextCompat.getColor(context, R.color.add_to_cart_selected_size)
            )
        } else {
            holder.tvProductSizeAndColor.setBackgroundResource(R.drawable.shape_product_size_de_select)
            holder.tvProductSizeAndColor.setTextColor(
                ContextCompat.getColor(context, R.color.add_to_cart_de_selected_size)
            )
        }
        val attribute: List<Attribute> = modelData.attribute
        if (attribute.isNotEmpty()) {
            val sb = StringBuilder()
            for (i in attribute.indices) {
                sb.append(attribute[i].attribute_value).append(" | ")
            }
            // Dropping the last two characters removes the trailing "| ", and trim removes the
            // space left before it. For example, values M and Red build "M | Red | " (10 chars),
            // substring(0, 8) gives "M | Red ", and trim yields "M | Red".
            val text = sb.substring(0, sb.length - 2)
            holder.tvProductSizeAndColor.text = text.trim()
        } else {
            holder.tvProductSizeAndColor.text = ""
        }
        // The listener reports the position captured when this row was bound, not the holder's
        // current adapter position.
        holder.tvProductSizeAndColor.setOnClickListener {
            if (clickProductSize != null) {
                clickProductSize!!.clickProductSize(position)
            }
        }
    }

    interface ClickProductSize {
        fun clickProductSize(position: Int)
    }
}
