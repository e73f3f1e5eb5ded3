/*
 * Handles a tap on a year row by storing that row's year value (not an id) in the activity's
 * yearId, then closing the dialog if it is showing.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View

internal class CarYearClickListener(
    private val adapter: SaleCarActivity2.CarYearListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.yearId = adapter.AdapterList[position].year

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
