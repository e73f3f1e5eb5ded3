/*
 * Toggles a city's selection on tap, sending its id and name to the activity as filter type 1 with
 * the new state, then flipping isFilter and rebinding the list.
 */
package com.garlador.mall.activities.car

import android.view.View
import com.garlador.mall.model.car_sale.CityData

internal class CityClickListener(
    private val adapter: FilterActivity.CityListAdapter,
    private val city: CityData,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if(city.isFilter){
            adapter.activity.setUserFilterData(1,city.id , city.city_name, position,0,0,false)
            city.isFilter = false
        }else{
            adapter.activity.setUserFilterData(1,city.id , city.city_name, position,0,0,true)
            city.isFilter = true
        }
        // Rebinds every row, not just this position.
        adapter.notifyDataSetChanged()
    }
}
