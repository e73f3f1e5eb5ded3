/*
 * Handles a tap on a model row by recording that row's id as the activity's modelId and closing
 * the dialog; no on-screen text is changed.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View

internal class CarModelClickListener(
    private val adapter: SaleCarActivity2.CarModelListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.modelId = adapter.AdapterList[position].id

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
