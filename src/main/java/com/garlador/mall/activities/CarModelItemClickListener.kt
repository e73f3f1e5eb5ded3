/*
 * Handles a tap on one row of the model picker: it stores the row's id as modelId, shows
 * model_name in tvModel, then closes the activity's picker dialog.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

class CarModelItemClickListener(private val adapter: SaleCarActivity.CarModelListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getActivity().modelId = adapter.AdapterList.get(position).id
        adapter.getActivity().findViewById<TextView>(R.id.tvModel).setText(adapter.AdapterList.get(position).model_name)
        // The dialog is skipped if it is null or already closed, so a tap is harmless either way.
        if (adapter.getActivity().dialog != null) {
            if (adapter.getActivity().dialog!!.isShowing()) {
                adapter.getActivity().dialog!!.dismiss()
            }
        }
    }
}
