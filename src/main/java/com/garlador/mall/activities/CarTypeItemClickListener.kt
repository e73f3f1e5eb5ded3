/*
 * Handles a tap in the one list shared by body, transmission and fuel choices, using the
 * activity's infoType to pick which id field and label receive the row, then closes the picker
 * dialog.
 */
package com.garlador.mall.activities

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class CarTypeItemClickListener(private val adapter: SaleCarActivity.CarTypeListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When infoType is empty or matches none of the three constants, no field changes, but the
        // dialog below is still closed.
        if (!TextUtils.isEmpty(adapter.getActivity().infoType)) {
            if (adapter.getActivity().infoType.equals(adapter.getActivity().INFO_TYPE_BODY)) {
                adapter.getActivity().bodyId = adapter.AdapterList.get(position).id
                adapter.getActivity().findViewById<TextView>(R.id.tvBody).setText(adapter.AdapterList.get(position).name)
            } else if (adapter.getActivity().infoType.equals(adapter.getActivity().INFO_TYPE_TRANS)) {
                // Nothing is stored for the transmission type
            } else if (adapter.getActivity().infoType.equals(adapter.getActivity().INFO_TYPE_FUEL)) {
                // Fuel reuses the same row fields as body: id goes to fuelId and name to tvFuel.
                adapter.getActivity().fuelId = adapter.AdapterList.get(position).id
                adapter.getActivity().findViewById<TextView>(R.id.tvFuel).setText(adapter.AdapterList.get(position).name)
            }
        }
        // Reached for every type, including transmission, so the dialog closes even when nothing
        // was stored.
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
