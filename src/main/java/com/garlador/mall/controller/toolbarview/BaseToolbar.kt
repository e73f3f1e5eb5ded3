/*
 * Passes navigation-button clicks to the listener with the clicked view's id set to R.id.back, so
 * the listener can tell back apart by id. setBackVisible hides the icon while remembering it, so
 * it can be restored later.
 */
package com.garlador.mall.controller.toolbarview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.garlador.mall.R

/**
 * Toolbar that reports its back (navigation) button to an OnOptionItemClickListener as a view
 * with the id R.id.back.
 */
open class BaseToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs) {

    interface OnOptionItemClickListener {
        fun onOptionItemClick(view: View?)
    }

    private var backIcon: android.graphics.drawable.Drawable? = null

    fun setOnOptionItemClickListener(listener: OnOptionItemClickListener) {
        // Changes the id of the navigation button itself.
        setNavigationOnClickListener { listener.onOptionItemClick(it.apply { id = R.id.back }) }
    }

    fun setBackVisible(visible: Boolean) {
        // Hiding stores the current icon before clearing it; showing again restores the stored one
        // if no icon is set.
        if (!visible) backIcon = navigationIcon ?: backIcon
        navigationIcon = if (visible) navigationIcon ?: backIcon else null
    }
}
