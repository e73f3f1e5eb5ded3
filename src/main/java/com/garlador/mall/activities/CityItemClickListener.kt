/*
 * Handles a tap on one row of the city picker: it stores the row's id as cityId, shows city_name
 * in tvCity, then closes the activity's picker dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class CityItemClickListener(private val adapter: SaleCarActivity.CityListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().cityId = adapter.AdapterList.get(position).id
        adapter.getActivity().findViewById<TextView>(R.id.tvCity).setText(adapter.AdapterList.get(position).city_name)
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
