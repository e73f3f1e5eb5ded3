/*
 * Toggles a car brand's selection on tap: the activity records it as filter type 2 with the new
 * state, the brand's isFilter flag flips, and the list rebinds.
 */
package com.garlador.mall.activities.car

import android.view.View
import com.garlador.mall.model.car_sale.CarBrandData

internal class CarBrandClickListener(
    private val adapter: FilterActivity.CarBrandListAdapter,
    private val data: CarBrandData,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // An already selected brand is sent with false, the state it switches to.
        if(data.isFilter){
            adapter.activity.setUserFilterData(2,data.brand_id , data.brand_name, position,0,0,false)
            data.isFilter = false
        }else{
            adapter.activity.setUserFilterData(2,data.brand_id , data.brand_name, position,0,0,true)
            data.isFilter = true
        }
        adapter.notifyDataSetChanged()
    }
}
