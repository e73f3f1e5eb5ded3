/*
 * One listener serves several picker lists. The activity's current infoType decides which field
 * receives the tapped row's id. The dialog closes in every case, even when no field is written.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.text.TextUtils
import android.view.View

internal class CarTypeClickListener(
    private val adapter: SaleCarActivity2.CarTypeListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {

        // Only body and fuel selections store an id; transmission stores nothing
        when {
            // TextUtils.isEmpty is true for null as well as empty text, so a missing infoType
            // stops here before any equals call.
            TextUtils.isEmpty(adapter.activity.infoType) -> {

            }

            adapter.activity.infoType.equals(adapter.activity.INFO_TYPE_BODY) -> {
                adapter.activity.bodyId = adapter.AdapterList.get(position).id
            }

            adapter.activity.infoType.equals(adapter.activity.INFO_TYPE_TRANS) -> {
            }

            adapter.activity.infoType.equals(adapter.activity.INFO_TYPE_FUEL) -> {
                adapter.activity.fuelId = adapter.AdapterList.get(position).id
            }
        }

        if (adapter.activity.dialog != null) {
            if (adapter.activity.dialog!!.isShowing) {
                adapter.activity.dialog!!.dismiss()
            }
        }
    }
}
