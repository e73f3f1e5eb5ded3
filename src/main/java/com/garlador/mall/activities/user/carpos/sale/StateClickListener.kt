/*
 * Handles a tap on a state row. It stores the row's id in stateId and shows its province_name in
 * tvState. It then closes the dialog if it is present and showing.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

internal class StateClickListener(
    private val adapter: SaleCarActivity2.StateListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.stateId = adapter.AdapterList[position].id

        val tvState = adapter.activity.findViewById<TextView>(R.id.tvState)

        tvState.text =
            adapter.AdapterList[position].province_name

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
