/*
 * Handles a tap on one row of the year list: it copies the row's year into the activity's yearId,
 * shows it in tvYear, and closes the activity's dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class CarYearClickListener(adapter: SaleCarActivity1.CarYearListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.CarYearListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        adapter.activity.yearId = adapter.AdapterList.get(position).year

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvYear)
        // The label is set from yearId itself rather than from a separate display field, so the
        // text and the stored value are the same.
        tvTypeItem.text = adapter.activity.yearId

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
