/*
 * Handles a tap on one row of the state picker: it stores the row's id as stateId, shows
 * province_name in tvState, then closes the activity's picker dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class StateItemClickListener(private val adapter: SaleCarActivity.StateListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().stateId = adapter.AdapterList.get(position).id
        adapter.getActivity().findViewById<TextView>(R.id.tvState).setText(adapter.AdapterList.get(position).province_name)
        // The dialog is skipped if it is null or already closed, so a tap is harmless either way.
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
