/*
 * Handles a tap on a brand row. It stores that row's brand_id in the activity's brandId and shows
 * its brand_name in tvBrand. It then closes the activity's dialog.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

internal class CarBrandClickListener(
    private val adapter: SaleCarActivity2.CarBrandListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.brandId = adapter.AdapterList[position].brand_id

        val tvBrand = adapter.activity.findViewById<TextView>(R.id.tvBrand)

        tvBrand.text =
            adapter.AdapterList[position].brand_name

        // The dialog is dismissed only when it exists and is still showing.
        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
