/*
 * Toggles a car model's selection on tap, reporting its id and model name to the activity as
 * filter type 3 with the new state, then flipping isFilter and rebinding.
 */
package com.garlador.mall.activities.car

import android.view.View
import com.garlador.mall.model.car_sale.CarModelData

internal class ModelClickListener(
    private val adapter: FilterActivity.ModelListAdapter,
    private val model: CarModelData,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if(model.isFilter){
            adapter.activity.setUserFilterData(3,model.id , model.model_name, position,0,0,false)
            model.isFilter = false
        }else{
            adapter.activity.setUserFilterData(3,model.id , model.model_name, position,0,0,true)
            model.isFilter = true
        }
        adapter.notifyDataSetChanged()
    }
}
