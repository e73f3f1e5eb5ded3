/*
 * Handles a tap on one row of the city list: it stores that row's id as the activity's cityId,
 * writes its city_name into tvCity, and closes the activity's dialog when it is showing.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class CityClickListener(adapter: SaleCarActivity1.CityListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.CityListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        adapter.activity.cityId = adapter.AdapterList.get(position).id

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvCity)
        tvTypeItem.text = adapter.AdapterList.get(position).city_name

        // A null or hidden dialog is simply left alone.
        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
