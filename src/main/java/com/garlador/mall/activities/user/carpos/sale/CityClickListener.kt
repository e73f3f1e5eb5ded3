/*
 * Handles a tap on a city row. It stores the row's id in cityId and shows its city_name in tvCity.
 * It then closes the dialog.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.view.View
import android.widget.TextView
import com.garlador.mall.R

internal class CityClickListener(
    private val adapter: SaleCarActivity2.CityListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.activity.cityId = adapter.AdapterList[position].id

        val tvCity = adapter.activity.findViewById<TextView>(R.id.tvCity)

        tvCity.text =
            adapter.AdapterList[position].city_name

        // Dismissing only when the dialog exists and is showing means a late tap after it closed
        // changes nothing else.
        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
