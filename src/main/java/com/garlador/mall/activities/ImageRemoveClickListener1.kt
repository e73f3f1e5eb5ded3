/*
 * Removes the image entry at the tapped position from the activity's imageArray and refreshes the
 * image list.
 */
package com.garlador.mall.activities

import android.view.View

class ImageRemoveClickListener1(adapter: SaleCarActivity1.ImageListAdapter, position: Int) : View.OnClickListener {
    private var adapter: SaleCarActivity1.ImageListAdapter
    private var position: Int

    init {
        this.adapter = adapter
        this.position = position
    }

    override fun onClick(v: View?) {
        // The element is looked up at the position, then removed by value.
        adapter.activity.imageArray!!.remove(adapter.activity.imageArray!!.get(position))
        // Without this notify, the list would keep showing the removed image.
        adapter.notifyDataSetChanged()
    }
}
