/*
 * Handles a tap on one row of the year picker: it stores the row's year as yearId, shows it in
 * tvYear, then closes the activity's picker dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class CarYearItemClickListener(private val adapter: SaleCarActivity.CarYearListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().yearId = adapter.AdapterList.get(position).year
        // The label is filled from yearId as just assigned, not from a separate name field.
        adapter.getActivity().findViewById<TextView>(R.id.tvYear).setText(adapter.getActivity().yearId)
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
