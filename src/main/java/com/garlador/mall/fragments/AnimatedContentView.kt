/*
 * Building through GeneralBuilder runs show at once, placing a vertical title-and-description
 * block in the root, which must be a ViewGroup. Its top margin comes from the alignment and the
 * anchor's position at that moment, so root and anchor should already be laid out. The block stays
 * invisible until the delay passes, then fades in if an enter animation is set. A skip view, found
 * by id or created, hides the block and tells the listener.
 */
package com.garlador.mall.fragments

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import me.toptas.fancyshowcase.FocusShape

/**
 * Where the block goes: below the anchor, at half the parent's height, or above the anchor.
 */
enum class Alignment { TOP_CENTER, CENTER, BOTTOM_CENTER }

/**
 * Only RIGHT aligns the text to the end; AUTO and LEFT both align to the start.
 */
enum class TextDirection { AUTO, LEFT, RIGHT }

/**
 * Corner of the parent where a newly created skip view is placed.
 */
enum class Skip { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

/**
 * Fades from transparent to opaque over the given milliseconds.
 */
fun fadeAnimation(duration: Int): Animation = AlphaAnimation(0f, 1f).apply { this.duration = duration.toLong() }

/**
 * The home tour's text block: a title and a description laid over a showcase step's view, above
 * or below its anchor, with a skip view that reports to its listener.
 */
class AnimatedContentView private constructor(private val builder: ContentBuilder) {

    interface SkipListener {
        fun onClick(builder: ContentBuilder?)
    }

    /**
     * Plain holder of the settings that show reads.
     */
    open class ContentBuilder(val root: View) {
        var anchor: View? = null
        var focusShape: FocusShape? = null
        var title = ""
        var description = ""
        var titleStyle = 0
        var descriptionStyle = 0
        var align = Alignment.BOTTOM_CENTER
        var direction = TextDirection.AUTO
        var focusAlign = Alignment.CENTER
        var marginTop = 0
        var marginSide = 0
        var skipId = View.NO_ID
        var skipText = ""
        var skipListener: SkipListener? = null
        var skip = Skip.TOP_RIGHT
        var skipMargin = 0
        var skipStyle = 0
        var delay = 0L
        var enter: Animation? = null
        var exit: Animation? = null
    }

    class GeneralBuilder(root: View) : ContentBuilder(root) {
        fun anchorView(view: View?) = apply { anchor = view }
        fun focusShape(shape: FocusShape?) = apply { focusShape = shape }
        fun title(text: String?) = apply { title = text ?: "" }
        fun description(text: String?) = apply { description = text ?: "" }
        fun titleStyle(style: Int, gravity: Int) = apply { titleStyle = style }
        fun descriptionStyle(style: Int, gravity: Int) = apply { descriptionStyle = style }
        fun align(alignment: Alignment, textDirection: TextDirection) = apply { align = alignment; direction = textDirection }
        fun focusBlockAlignment(alignment: Alignment) = apply { focusAlign = alignment }
        fun contentMargin(top: Int, side: Int) = apply { marginTop = top; marginSide = side }
        /**
         * A view with this id already in the root is reused as the skip view; otherwise one is
         * made with this text.
         */
        fun onSkipView(id: Int, text: String, listener: SkipListener) = apply { skipId = id; skipText = text; skipListener = listener }
        fun skipPosition(position: Skip, margin: Int) = apply { skip = position; skipMargin = margin }
        fun skipStyle(style: Int) = apply { skipStyle = style }
        /**
         * Milliseconds before the block becomes visible.
         */
        fun visibilityDelay(millis: Int) = apply { delay = millis.toLong() }
        fun enterAnimation(animation: Animation) = apply { enter = animation }
        fun exitAnimation(animation: Animation) = apply { exit = animation }
        fun build() = AnimatedContentView(this)
    }

    init {
        show()
    }

    private fun show() {
        // A root that is not a ViewGroup shows nothing.
        val parent = builder.root as? ViewGroup ?: return
        val block = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = if (builder.direction == TextDirection.RIGHT) Gravity.END else Gravity.START
            addView(text(builder.title, builder.titleStyle))
            addView(text(builder.description, builder.descriptionStyle))
            visibility = View.INVISIBLE
        }
        // Bottom edge of the anchor in its parent's coordinates; 0 with no anchor.
        val anchorBottom = builder.anchor?.let { it.top + it.height } ?: 0
        // BOTTOM_CENTER with the anchor at top 100, height 50 and marginTop 20 gives 170. CENTER
        // puts the block's top edge, not its middle, at half the parent's height.
        val top = when (builder.align) {
            Alignment.BOTTOM_CENTER -> anchorBottom + builder.marginTop
            Alignment.CENTER -> parent.height / 2
            Alignment.TOP_CENTER -> {
                // The block is measured at its final width so its height is known before placing
                // it above the anchor.
                block.measure(
                    View.MeasureSpec.makeMeasureSpec(maxOf(0, parent.width - 2 * builder.marginSide), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // With the anchor top at 400, marginTop 20 and block height 120, this gives 260;
                // the value is held at 0 so the block never starts above the parent.
                maxOf(0, (builder.anchor?.top ?: 0) - builder.marginTop - block.measuredHeight)
            }
        }
        parent.addView(block, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(builder.marginSide, top, builder.marginSide, 0)
        })
        // findViewById returns null for NO_ID, so without a skip id a new view is made each time.
        // An empty skipText shows "Skip".
        val skipView = parent.findViewById<View>(builder.skipId) ?: text(builder.skipText.ifEmpty { "Skip" }, builder.skipStyle).also {
            // Giving the new view the id lets a later step with the same id find and reuse it.
            it.id = builder.skipId
            // TOP_RIGHT gives TOP | END, and BOTTOM_LEFT gives BOTTOM | START.
            val vertical = if (builder.skip == Skip.TOP_LEFT || builder.skip == Skip.TOP_RIGHT) Gravity.TOP else Gravity.BOTTOM
            val horizontal = if (builder.skip == Skip.TOP_LEFT || builder.skip == Skip.BOTTOM_LEFT) Gravity.START else Gravity.END
            parent.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, vertical or horizontal).apply {
                setMargins(builder.skipMargin, builder.skipMargin, builder.skipMargin, builder.skipMargin)
            })
        }
        // Setting the listener replaces any earlier one, so a reused skip view acts on the latest
        // block.
        skipView.setOnClickListener {
            builder.exit?.let { block.startAnimation(it) }
            block.visibility = View.GONE
            // The listener receives this step's builder.
            builder.skipListener?.onClick(builder)
        }
        // Even a delay of 0 posts, so the block appears on a later pass of the main loop.
        block.postDelayed({
            block.visibility = View.VISIBLE
            builder.enter?.let { block.startAnimation(it) }
        }, builder.delay)
    }

    /**
     * Style 0 keeps the default text appearance.
     */
    private fun text(value: String, style: Int) = TextView(builder.root.context).apply {
        text = value
        if (style != 0) TextViewCompat.setTextAppearance(this, style)
    }
}
