/*
 * Opens ProductDetailsNewActivity for a tapped trending product, with IsPackage set to false.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.garlador.mall.activities.product.ProductDetailsNewActivity
import com.garlador.mall.fragments.FragmentHome.TrendingProductsAdapter
import com.garlador.mall.utils.NewIntentWithData

class TrendingProductClickListener(private val adapter: TrendingProductsAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        val data = HashMap<String,Any>()
        data["IsPackage"] = false
        // Gson turns the whole product into a JSON string, so it travels as one extra; AdapterList
        // must be non-null and hold an item at position.
        data["Product"] = Gson().toJson(adapter.AdapterList!![position]).toString()
        NewIntentWithData((adapter.context as Activity), ProductDetailsNewActivity::class.java,
                data, false, false)
    }
}
