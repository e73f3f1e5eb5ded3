/*
 * Handles a tap on one row of the model list: it stores that row's id as the activity's modelId,
 * writes its model_name into the tvModel label, and closes the activity's dialog if it is open.
 */
package com.garlador.mall.activities

import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class CarModelClickListener(adapter: SaleCarActivity1.CarModelListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.CarModelListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        // The position is fixed when the listener is built, so that index must still be valid in
        // AdapterList when the tap arrives.
        adapter.activity.modelId = adapter.AdapterList.get(position).id

        val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvModel)
        tvTypeItem.text = adapter.AdapterList.get(position).model_name

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
