/*
 * A TextView that can shrink its compound drawables to a maximum width and height given in XML,
 * and can load its typeface from a font file in the app's assets. Every constructor runs init
 * first. init reads the size attributes from the TextViewDrawableSize styleable and, when a limit
 * is set, resizes the drawables that the superclass constructor already applied from XML. The
 * constructors that receive attributes then read a font name from the CustomTextView styleable and
 * pass it to the public setCustomFont.
 */
package com.garlador.mall.controller

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import com.garlador.mall.R

class TextViewDrawableSize : TextView {

    /**
     * Maximum drawable width and height in pixels. init stores -1 when the attribute is absent,
     * and every check uses > 0, so -1 or 0 means no limit on that side.
     */
    private var mDrawableWidth: Int = 0
    private var mDrawableHeight: Int = 0
    /**
     * Padding dimensions read from XML, each defaulting to -1 when not set.
     */
    private var mDrawablePaddingLeft: Int = 0
    private var mDrawablePaddingTop: Int = 0
    private var mDrawablePaddingRight: Int = 0
    private var mDrawablePaddingBottom: Int = 0

    /**
     * This path passes no attribute set, and no custom font is loaded.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0, 0)
        setCustomFont(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
        setCustomFont(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
        setCustomFont(context,attrs)
    }
    /**
     * Reads the font file name from the CustomTextView font attribute. The TypedArray is recycled
     * only after setCustomFont returns.
     */
    private fun setCustomFont(ctx: Context, attrs: AttributeSet) {
        val ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
        val customFont = ta.getString(R.styleable.CustomTextView_font)
        setCustomFont(ctx, customFont)
        ta.recycle()
    }

    /**
     * Loads "fonts/<asset>" from the app's assets, applies it and returns true. A null asset
     * throws at the !! inside the try, so it takes the same path as a missing file: the error is
     * logged, false is returned and the current typeface stays.
     */
    fun setCustomFont(ctx: Context, asset: String?): Boolean {
        var tf: Typeface ?  = null
        try {
            tf = Typeface.createFromAsset(ctx.assets, "fonts/${asset!!}")
        } catch (e: Exception) {
            Log.e("TAG", "Could not get typeface: " + e.message)
            return false
        }
        setTypeface(tf)
        return true
    }
    /**
     * Reads all six dimensions and recycles the TypedArray in finally, even if a read throws.
     * Sizing runs only here, so drawables set after construction keep their size unless
     * initCompoundDrawableSize is called again.
     */
    @SuppressLint("ResourceType")
    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val a: TypedArray = context.obtainStyledAttributes(attrs,
            R.styleable.TextViewDrawableSize, defStyleAttr, defStyleRes)
        try {
            mDrawableWidth = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_drawableSize2Width, -1)
            mDrawableHeight = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_drawableSize2Height, -1)
            mDrawablePaddingLeft = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_drawablePadding2Left, -1)
            mDrawablePaddingTop = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_drawablePadding2Top, -1)
            mDrawablePaddingRight = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_drawablePadding2Right, -1)
            mDrawablePaddingBottom = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_drawablePadding2Bottom, -1)

        } finally {
            a.recycle()
        }

        // A limit of 0 or -1 on both sides skips resizing entirely.
        if (mDrawableWidth > 0 || mDrawableHeight > 0) {
            initCompoundDrawableSize()
        }
    }

    /**
     * Applies the same aspect-preserving shrink as initCompoundDrawableSize to each non-null
     * compound drawable, then reapplies all four to the view.
     */
    fun initCompoundDrawablePadding() {
        val compoundDrawables: Array<Drawable?> = compoundDrawables
        val len: Int = compoundDrawables.size
        for (i in 0 until len) {
            val drawable: Drawable? = compoundDrawables[i]
            if (drawable != null) {
                val bounds: Rect = drawable.getBounds()
                val ratio = bounds.height().toFloat() / bounds.width().toFloat()
                var newWidth = bounds.width().toFloat()
                var newHeight = bounds.height().toFloat()
                if (mDrawableWidth > 0 && newWidth > mDrawableWidth) {
                    newWidth = mDrawableWidth.toFloat()
                    newHeight = newWidth * ratio
                }
                if (mDrawableHeight > 0 && newHeight > mDrawableHeight) {
                    newHeight = mDrawableHeight.toFloat()
                    newWidth = newHeight / ratio
                }
                bounds.right = bounds.left + Math.round(newWidth)
                bounds.bottom = bounds.top + Math.round(newHeight)
                drawable.bounds = bounds
            }
        }
        if (mDrawablePaddingLeft > 0) {
            val drawable:Drawable? = compoundDrawables[0]
        }
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
            compoundDrawables[2], compoundDrawables[3])
    }

    /**
     * Called from init when at least one limit is positive. It shrinks each non-null compound
     * drawable to fit the limits while keeping its height-to-width ratio.
     */
    fun initCompoundDrawableSize() {
        val compoundDrawables: Array<Drawable?> = compoundDrawables
        val len: Int = compoundDrawables.size
        for (i in 0 until len) {
            val drawable: Drawable? = compoundDrawables[i]
            if (drawable != null) {
                val bounds: Rect = drawable.getBounds()
                // The height/width ratio is used to recompute the other side whenever one side is
                // clamped.
                val ratio = bounds.height().toFloat() / bounds.width().toFloat()
                var newWidth = bounds.width().toFloat()
                var newHeight = bounds.height().toFloat()
                // Width is clamped first, then height, so both limits hold at the end. Example:
                // bounds of 200x100 (ratio 0.5) with a width limit of 50 and a height limit of 20
                // become 50x25, then 40x20. Drawables already within both limits keep their size,
                // and nothing is enlarged.
                if (mDrawableWidth > 0 && newWidth > mDrawableWidth) {
                    newWidth = mDrawableWidth.toFloat()
                    newHeight = newWidth * ratio
                }
                if (mDrawableHeight > 0 && newHeight > mDrawableHeight) {
                    newHeight = mDrawableHeight.toFloat()
                    newWidth = newHeight / ratio
                }
                // Keeps the left/top corner and rounds the float sizes to whole pixels.
                bounds.right = bounds.left + Math.round(newWidth)
                bounds.bottom = bounds.top + Math.round(newHeight)
                drawable.bounds = bounds
            }
        }
        // setCompoundDrawables uses each drawable's current bounds rather than its intrinsic size,
        // so the new bounds take effect. The array order is left, top, right, bottom.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
            compoundDrawables[2], compoundDrawables[3])
    }
}
