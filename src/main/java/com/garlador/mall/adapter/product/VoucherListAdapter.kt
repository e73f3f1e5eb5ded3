/*
 * Shows one raw_produce_voucher row per string in the list and reports taps to a registered
 * ClickVoucherList. The strings themselves are never bound to a row; only the list size matters,
 * through getItemCount.
 */
package com.garlador.mall.adapter.product

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.garlador.mall.R

import java.util.ArrayList

/**
 * <p>Voucher List Adapter </p>.
 */
class VoucherListAdapter(private val context: Activity,private val AdapterList: ArrayList<String>) :
        RecyclerView.Adapter<VoucherListAdapter.ViewHolder>() {
    /**
     * Null until registerInterface is called, and it can be cleared again by passing null.
     */
    private var clickVoucherList: ClickVoucherList? = null

    //Registers the listener notified when a voucher is clicked
    fun registerInterface(clickVoucherLisT: ClickVoucherList?) {
        clickVoucherList = clickVoucherLisT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.raw_produce_voucher, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The callback carries no position or string, so every row reports the same event. The
        // listener is read at tap time, and taps before registerInterface are dropped.
        holder.llVoucher.setOnClickListener {
            if (clickVoucherList != null) {
                clickVoucherList!!.clickVoucherListData()
            }
        }
    }

    override fun getItemCount(): Int {
       return AdapterList.size
    }

    //Callback for clicks on a voucher
    interface ClickVoucherList {
        fun clickVoucherListData()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llVoucher = view.findViewById<LinearLayout>(R.id.llVoucher)
    }
}
