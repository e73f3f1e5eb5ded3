/*
 * Opens StoreActivity with no extras on any category tap; the tapped view is ignored, so every
 * category row leads to the same screen.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.view.View
import com.garlador.mall.activities.StoreActivity
import com.garlador.mall.fragments.FragmentHome.CategoryListAdapter
import com.garlador.mall.utils.NewIntentWithData

class CategoryClickListener(private val adapter: CategoryListAdapter) : View.OnClickListener {

    override fun onClick(view: View?) {
        NewIntentWithData((adapter.context as Activity), StoreActivity::class.java,false, false)
    }
}
