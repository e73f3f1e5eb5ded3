/*
 * A text view that loads its typeface from a font file in the app assets, named by a
 * CustomTextView styleable attribute in XML or set later from code.
 */
package com.garlador.mall.controller

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import com.garlador.mall.R

class CustomFontTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setCustomFont(context, attrs)
    }

    private fun setCustomFont(ctx: Context, attrs: AttributeSet) {
        val arr = ctx.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
        // First attribute of CustomTextView: font file name under assets/fonts
        val customFont = arr.getString(0)
        setCustomFont(ctx, customFont)
        // The array is recycled only after the font name has been read, since a typed array must
        // not be used once it is returned.
        arr.recycle()
    }

    fun setCustomFont(ctx: Context, asset: String?): Boolean {
        var tf: Typeface? = null
        try {
            // For example, Bold.ttf loads fonts/Bold.ttf. A null or missing name throws inside the
            // try, is logged and returns false, leaving the typeface unchanged.
            tf = Typeface.createFromAsset(ctx.assets, "fonts/${asset!!}")
        } catch (e: Exception) {
            Log.e(TAG, "Could not get typeface: " + e.message)
            return false
        }
        setTypeface(tf)
        return true
    }

    companion object {
        private const val TAG = "CustomTextView"
    }
}
