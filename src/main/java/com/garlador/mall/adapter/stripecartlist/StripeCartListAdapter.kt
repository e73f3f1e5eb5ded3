/*
 * Lists saved payment cards, one row per DataCartList entry, and reports taps back to the caller.
 * Each row shows a brand logo and a title built from the card brand and last four digits. A caller
 * registers a ClickCartList through registerInterface. Taps made before registration are ignored,
 * and a later registration replaces the earlier listener.
 */
package com.garlador.mall.adapter.stripecartlist

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.common.Constant
import unnamed.DataCartList
import java.util.Locale

class StripeCartListAdapter(private val context: Activity, private val AdapterList: ArrayList<DataCartList>) : RecyclerView.Adapter<StripeCartListAdapter.ViewHolder>() {

    /**
     * Stays null until registerInterface is called; onBindViewHolder checks it on every tap.
     */
    private var clickCartList: ClickCartList? = null

    fun registerInterface(clickCountryCode: ClickCartList) {
        clickCartList = clickCountryCode
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.raw_cart_save_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val allData = AdapterList[position]

        // The brand string is run through Constant.strignToFirstLetterCapitalCart before it is
        // used for the title and the logo choice.
        val brand = Constant.strignToFirstLetterCapitalCart(allData.card.brand)

        // For brand "Visa" and last4 "4242", the title reads "Visa Ending in 4242".
        val titleStr = brand + " Ending in " + allData.card.last4


        // Brands are lowercased before comparing, so "VISA" and "Visa" both pick the Visa logo.
        // Any brand other than visa, amex or mastercard falls through to the generic card logo.
        if (TextUtils.equals(brand!!.lowercase(Locale.getDefault()), "visa")) {
            holder.ivCartLogo.setImageResource(R.mipmap.ic_cart_visa)
        } else if (TextUtils.equals(brand.lowercase(Locale.getDefault()), "amex")) {
            holder.ivCartLogo.setImageResource(R.mipmap.ic_cart_amex)
        } else if (TextUtils.equals(brand.lowercase(Locale.getDefault()), "mastercard")) {
            holder.ivCartLogo.setImageResource(R.mipmap.ic_cart_mastercard)
        } else {
            holder.ivCartLogo.setImageResource(R.mipmap.ic_cart_other_cart)
        }

        holder.tvTitle.text = titleStr

        // The whole row is clickable, and the full DataCartList item is handed to the listener,
        // not just the card fields.
        holder.llMain.setOnClickListener {
            if (clickCartList != null) {
                clickCartList!!.clickValue(allData)
            }
        }
    }

    /**
     * The parameter name mentions a country code, but it always receives the tapped card item.
     */
    interface ClickCartList {
        fun clickValue(countryCodeModel: DataCartList)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var llMain = view.findViewById<LinearLayout>(R.id.llMain)
        var tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        var ivCartLogo = view.findViewById<ImageView>(R.id.ivCartLogo)
    }

}
