/*
 * Opens the gallery picker only when the tapped image slot's toString() has length zero; taps on
 * filled slots do nothing.
 */
package com.garlador.mall.activities

import android.text.TextUtils
import android.view.View

class ImagePickClickListener(private val adapter: SaleCarActivity.ImageListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (TextUtils.isEmpty(adapter.getActivity().imageArray!!.get(position).toString())) {
            adapter.getActivity().selectPhotosFromGallery()
        }
    }
}
