/*
 * Toggles a fuel, body or transmission entry on tap, reporting it with a filter type derived from
 * the adapter's info value.
 */
package com.garlador.mall.activities.car

import android.view.View
import com.garlador.mall.model.car_sale.CarTypeData

internal class TypeClickListener(
    private val adapter: FilterActivity.TypeListAdapter,
    private val data: CarTypeData,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Maps the adapter's info to a filter type; for example, INFO_TYPE_BODY gives 8, and an
        // unmatched info falls back to 0.
        val type = when{
            adapter.info == adapter.activity.INFO_TYPE_FUEL ->  7
            adapter.info == adapter.activity.INFO_TYPE_BODY ->  8
            adapter.info == adapter.activity.INFO_TYPE_TRANS -> 9
            else -> 0
        }
        if(data.isFilter){
            adapter.activity.setUserFilterData(type,data.id , data.name, position,0,0,false)
            data.isFilter = false
        }else{
            adapter.activity.setUserFilterData(type,data.id , data.name, position,0,0,true)
            data.isFilter = true
        }
        adapter.notifyDataSetChanged()
    }
}
