/*
 * Handles a tap on one row of the state list: it stores that row's id as the activity's stateId,
 * shows its province_name in tvState, and closes the activity's dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class StateClickListener(adapter: SaleCarActivity1.StateListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.StateListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        adapter.activity.stateId = adapter.AdapterList.get(position).id

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvState)
        tvTypeItem.text = adapter.AdapterList.get(position).province_name

        // The dialog is dismissed only when it exists and is showing, so a tap with no open dialog
        // still records the state.
        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
