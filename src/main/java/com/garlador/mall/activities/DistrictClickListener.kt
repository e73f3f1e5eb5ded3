/*
 * Handles a tap on one row of the district list: it stores that row's id as the activity's
 * districtId, shows its area_name in tvDistrict, and closes the activity's dialog if it is open.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class DistrictClickListener(adapter: SaleCarActivity1.DistrictListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.DistrictListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        // The row is looked up by the position captured at construction, so it must still be in
        // range.
        adapter.activity.districtId = adapter.AdapterList.get(position).id

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvDistrict)
        tvTypeItem.text = adapter.AdapterList.get(position).area_name

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
