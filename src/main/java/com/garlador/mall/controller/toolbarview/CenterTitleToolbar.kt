package com.garlador.mall.controller.toolbarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * BaseToolbar that shows its title centred instead of beside the navigation button.
 */
class CenterTitleToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseToolbar(context, attrs) {

    // Nullable: Toolbar's constructor may set a title before this field is made.
    private val titleView: TextView? = TextView(context).apply {
        textSize = 18f
        setTextColor(0xFF212121.toInt())
        addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    init {
        // Move a title set during the base constructor into the centred view.
        if (super.getTitle() != null) {
            titleView?.text = super.getTitle()
            super.setTitle(null)
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (titleView == null) super.setTitle(title) else titleView.text = title
    }

    override fun getTitle(): CharSequence? = titleView?.text
}
