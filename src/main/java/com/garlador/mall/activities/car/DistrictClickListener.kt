/*
 * Toggles a district's selection on tap: the activity gets its id and area name under filter type
 * 1, the same type cities use, with the new state.
 */
package com.garlador.mall.activities.car

import android.view.View
import com.garlador.mall.model.car_sale.DistrictData

internal class DistrictClickListener(
    private val adapter: FilterActivity.DistrictListAdapter,
    private val district: DistrictData,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The boolean sent always equals the flag's value after this branch.
        if(district.isFilter){
            adapter.activity.setUserFilterData(1,district.id , district.area_name, position,0,0,false)
            district.isFilter = false
        }else{
            adapter.activity.setUserFilterData(1,district.id , district.area_name, position,0,0,true)
            district.isFilter = true
        }
        adapter.notifyDataSetChanged()
    }
}
