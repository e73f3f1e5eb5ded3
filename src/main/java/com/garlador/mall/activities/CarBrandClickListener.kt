/*
 * Handles a tap on one row of the brand list: it stores that row's brand_id in the activity's
 * brandId, shows its brand_name in the tvBrand label, then closes the activity's dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class CarBrandClickListener(adapter: SaleCarActivity1.CarBrandListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.CarBrandListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        adapter.activity.brandId = adapter.AdapterList.get(position).brand_id

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvBrand)
        tvTypeItem.text = adapter.AdapterList.get(position).brand_name

        // The dialog is dismissed only when it exists and is showing; otherwise the new choice is
        // still kept.
        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
