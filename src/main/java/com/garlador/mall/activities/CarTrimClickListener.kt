/*
 * Handles a tap on one row of the trim list: it saves that row's id as the activity's trimId,
 * shows the row's car_trim text in tvTrim, and closes the activity's dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class CarTrimClickListener(adapter: SaleCarActivity1.CarTrimListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.CarTrimListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        // The stored value comes from the id field, while the label text comes from car_trim.
        adapter.activity.trimId = adapter.AdapterList.get(position).id

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvTrim)
        tvTypeItem.text = adapter.AdapterList.get(position).car_trim

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
