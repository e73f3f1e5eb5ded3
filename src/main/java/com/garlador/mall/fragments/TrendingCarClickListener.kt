/*
 * Opens CarDetailsActivity for a trending car, passing its ad id under PREVIEW_ID and IS_PREVIEW
 * set to false.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.view.View
import com.garlador.mall.activities.car.CarDetailsActivity
import com.garlador.mall.fragments.FragmentHome.TrendingCarAdapter
import com.garlador.mall.model.car_sale.CarListData
import com.garlador.mall.utils.NewIntentWithData

/**
 * The CarListData is captured when the listener is created rather than looked up by position on
 * tap.
 */
class TrendingCarClickListener(private val adapter: TrendingCarAdapter, private val data: CarListData) : View.OnClickListener {

    override fun onClick(view: View?) {

        val inData = HashMap<String,Any>()
        inData.put("PREVIEW_ID",data.ad_id)
        inData.put("IS_PREVIEW",false)
        NewIntentWithData((adapter.context as Activity), CarDetailsActivity::class.java,
                inData, false, false)
    }
}
