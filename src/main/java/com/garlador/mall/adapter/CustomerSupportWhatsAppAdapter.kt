/*
 * Shows a list of support phone number strings in a RecyclerView, one item_support_whatsapp row
 * each, and reports a tapped number to a listener. The host sets a ClickSupportNumber through
 * registerInterface, and each bound row's text view forwards its own string to it on click.
 */
package com.garlador.mall.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R

class CustomerSupportWhatsAppAdapter(private val context: Activity, private val AdapterList: ArrayList<String>) : RecyclerView.Adapter<CustomerSupportWhatsAppAdapter.ViewHolder>() {

    private var clickSupportNumber: ClickSupportNumber? = null

    fun registerInterface(clickSupportNumber: ClickSupportNumber?) {
        this.clickSupportNumber = clickSupportNumber
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_support_whatsapp, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.tvContactNo.text = AdapterList[position]

            // The listener field is read when the tap happens, not at bind time, so a listener
            // registered after rows were bound still gets taps; with none registered the tap does
            // nothing.
            holder.tvContactNo.setOnClickListener {
                if (clickSupportNumber != null)
                    clickSupportNumber!!.clickSupportNumberPass(AdapterList[position])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvContactNo: TextView = view.findViewById<TextView>(R.id.tvContactNo)!!
    }

    interface ClickSupportNumber {
        fun clickSupportNumberPass(number: String)
    }

}
