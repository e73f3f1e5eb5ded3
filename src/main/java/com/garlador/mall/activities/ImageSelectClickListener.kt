/*
 * Opens the gallery picker when the tapped image slot holds no content.
 */
package com.garlador.mall.activities

import android.text.TextUtils
import android.view.View

class ImageSelectClickListener(adapter: SaleCarActivity1.ImageListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.ImageListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {
        // The gallery opens only when the entry at this position turns into empty text. A tap on a
        // filled entry does nothing.
        if (TextUtils.isEmpty(adapter.activity.imageArray!!.get(position).toString())) {
            adapter.activity.selectPhotosFromGallery()
        }
    }
}
