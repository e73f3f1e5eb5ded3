/*
 * Handles a tap on one row of the brand picker: it stores the row's brand_id in the activity,
 * shows its brand_name in tvBrand, then closes the activity's picker dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class CarBrandItemClickListener(private val adapter: SaleCarActivity.CarBrandListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().brandId = adapter.AdapterList.get(position).brand_id
        adapter.getActivity().findViewById<TextView>(R.id.tvBrand).setText(adapter.AdapterList.get(position).brand_name)
        // The dialog is skipped if it is null or already closed, so a tap is harmless either way.
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
