/*
 * Opens BlogDetailsActivity for the blog row tapped in FragmentHome's blog list.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.view.View
import com.garlador.mall.activities.news.BlogDetailsActivity
import com.garlador.mall.fragments.FragmentHome.BlogAdapter
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.utils.NewIntentWithData

class BlogClickListener(private val adapter: BlogAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        val data = HashMap<String,Any>()
        // The row at position must be a BlogData, and adapter.context must be an Activity; the
        // blog's id is passed under the BLOG_ID key.
        data.put("BLOG_ID",(adapter.AdapterList[position] as BlogData).id)
        NewIntentWithData((adapter.context as Activity), BlogDetailsActivity::class.java,
                data, false, false)
    }
}
