/*
 * Deletes the tapped image from the activity's imageArray and redraws the image list.
 */
package com.garlador.mall.activities

import android.view.View

class ImageRemoveClickListener(private val adapter: SaleCarActivity.ImageListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Removal is by value, so the first equal element goes, which is not the tapped one if an
        // earlier duplicate exists.
        adapter.getActivity().imageArray!!.remove(adapter.getActivity().imageArray!!.get(position))
        adapter.notifyDataSetChanged()
    }
}
