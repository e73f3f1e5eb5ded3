/*
 * Opens the gallery picker only when the tapped slot's entry has an empty string form; taps on any
 * other slot do nothing.
 */
package com.garlador.mall.activities.user.carpos.sale

import android.text.TextUtils
import android.view.View

internal class ImageSelectClickListener(
    private val adapter: SaleCarActivity2.ImageListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The isEmpty check runs first, so with an empty imageArray the get(position) call is
        // never reached.
        if (!adapter.activity.imageArray!!.isEmpty() && TextUtils.isEmpty(
                adapter.activity.imageArray!!.get(position).toString()
            )
        ) {
            adapter.activity.selectPhotosFromGallery()
        }
    }
}
