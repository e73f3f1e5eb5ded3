/*
 * Handles a tap on a district row. It stores the row's id in districtId and shows its area_name in
 * tvDistrict. It then closes the dialog if it is showing.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

internal class DistrictClickListener(
    private val adapter: SaleCarActivity2.DistrictListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.districtId = adapter.AdapterList[position].id

        val tvDistrict = adapter.activity.findViewById<TextView>(R.id.tvDistrict)

        tvDistrict.text =
            adapter.AdapterList[position].area_name

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
