/*
 * Handles a tap on one row of the district picker: it stores the row's id as districtId, shows
 * area_name in tvDistrict, then closes the activity's picker dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class DistrictItemClickListener(private val adapter: SaleCarActivity.DistrictListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().districtId = adapter.AdapterList.get(position).id
        adapter.getActivity().findViewById<TextView>(R.id.tvDistrict).setText(adapter.AdapterList.get(position).area_name)
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
