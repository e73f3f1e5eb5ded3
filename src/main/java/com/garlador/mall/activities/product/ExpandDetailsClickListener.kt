/*
 * On each click, shows or hides a details section and turns the arrow to match its state.
 */
package com.garlador.mall.activities.product

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

internal class ExpandDetailsClickListener(
    private val llDetails: LinearLayout,
    private val ivExpand: ImageView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Any state other than VISIBLE, GONE or INVISIBLE, counts as hidden, so the click shows
        // the section.
        if (llDetails.visibility == View.VISIBLE) {
            llDetails.visibility = View.GONE
            ivExpand.rotation = 90f
        } else {
            llDetails.visibility = View.VISIBLE
            ivExpand.rotation = -90f
        }
    }


}
