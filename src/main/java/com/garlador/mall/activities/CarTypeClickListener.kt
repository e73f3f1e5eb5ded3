/*
 * Handles a tap on a row of a list whose meaning depends on the activity's infoType. For the body
 * type it fills bodyId and the tvBody label. For fuel it fills fuelId and the tvFuel label. In
 * every case it then closes the open dialog.
 */
package com.garlador.mall.activities

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.garlador.mall.R

class CarTypeClickListener(adapter: SaleCarActivity1.CarTypeListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.CarTypeListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {

        // When infoType is empty, every branch is skipped and nothing is stored, but the dialog
        // below still closes.
        if (!TextUtils.isEmpty(adapter.activity.infoType)) {
            // Each comparison is against a constant on the activity. A value that matches none of
            // the three constants also stores nothing.
            if (adapter.activity.infoType.equals(adapter.activity.INFO_TYPE_BODY)) {

                adapter.activity.bodyId = adapter.AdapterList.get(position).id

                val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvBody)
                tvTypeItem.text = adapter.AdapterList.get(position).name

            } else if (adapter.activity.infoType.equals(adapter.activity.INFO_TYPE_TRANS)) {
                // a transmission selection sets nothing here
            } else if (adapter.activity.infoType.equals(adapter.activity.INFO_TYPE_FUEL)) {

                // For example, when infoType equals INFO_TYPE_FUEL, the first two tests fail and
                // this row's id and name go to the fuel field and label.
                adapter.activity.fuelId = adapter.AdapterList.get(position).id

                val tvTypeItem = adapter.activity.findViewById<TextView>(R.id.tvFuel)
                tvTypeItem.text = adapter.AdapterList.get(position).name
            }
        }

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
