/*
 * Deletes the tapped image from the activity's imageArray, logs how many remain and redraws the
 * list from the shortened array.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.util.Log
import android.view.View

internal class ImageDeleteClickListener(
    private val adapter: SaleCarActivity2.ImageListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {

        // remove is given the element, not the index, so the first entry equal to the one at
        // position is the one removed.
        adapter.activity.imageArray!!.remove(adapter.activity.imageArray!![position])
        Log.e("TotalPhoto", adapter.activity.imageArray!!.size.toString())
        adapter.notifyDataSetChanged()
    }
}
