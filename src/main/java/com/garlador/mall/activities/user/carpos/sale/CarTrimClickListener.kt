/*
 * Handles a tap on a trim row by recording that row's id as the activity's trimId and closing the
 * dialog; no on-screen text is changed.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View

internal class CarTrimClickListener(
    private val adapter: SaleCarActivity2.CarTrimListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.trimId = adapter.AdapterList[position].id

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
