/*
 * Row tap handler for the trim picker that copies the chosen row into the activity and then closes
 * the dialog the list sits in, so one tap both picks and closes.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

/**
 * Sets trimId from the item at position and shows car_trim in tvTrim.
 */
class CarTrimItemClickListener(private val adapter: SaleCarActivity.CarTrimListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().trimId = adapter.AdapterList.get(position).id
        adapter.getActivity().findViewById<TextView>(R.id.tvTrim).setText(adapter.AdapterList.get(position).car_trim)
        // If the dialog does not exist or is already hidden, dismissal is skipped with no error.
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
