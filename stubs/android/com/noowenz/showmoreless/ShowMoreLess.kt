// Stand-in for ShowMoreLess: cuts a TextView's text to a number of lines or characters and toggles it with a show more / show less label.
package com.noowenz.showmoreless

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class ShowMoreLess private constructor(private val b: Builder) {
    private var listener: OnShowMoreLessClickedListener? = null

    fun addShowMoreLess(textView: TextView, text: CharSequence, isContentExpanded: Boolean) {
        if (b.animate) (textView.parent as? ViewGroup)?.layoutTransition = LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = text
        textView.post {
            val end = if (b.lengthType == TYPE_LINE) {
                if (textView.lineCount <= b.length) return@post
                (textView.layout.getLineEnd(b.length - 1) - b.moreLabel.length - 4).coerceAtLeast(0)
            } else {
                if (text.length <= b.length) return@post
                b.length
            }
            show(textView, text, end, isContentExpanded)
        }
    }

    private fun show(tv: TextView, text: CharSequence, end: Int, expanded: Boolean) {
        val label = if (expanded) b.lessLabel else b.moreLabel
        val s = SpannableStringBuilder(if (expanded) text else text.subSequence(0, end)).append(if (expanded) " " else "... ").append(label)
        val toggle = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (expanded) listener?.onShowLessClicked() else listener?.onShowMoreClicked()
                show(tv, text, end, !expanded)
            }

            override fun updateDrawState(ds: TextPaint) {}
        }
        s.setSpan(toggle, if (if (expanded) b.clickInExpand else b.clickInCollapse) 0 else s.length - label.length, s.length, 0)
        s.setSpan(ForegroundColorSpan(if (expanded) b.lessColor else b.moreColor), s.length - label.length, s.length, 0)
        tv.text = s
    }

    fun setListener(listener: OnShowMoreLessClickedListener) {
        this.listener = listener
    }

    interface OnShowMoreLessClickedListener {
        fun onShowMoreClicked()
        fun onShowLessClicked()
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        internal var length = 3
        internal var lengthType = TYPE_LINE
        internal var moreLabel = "show more"
        internal var lessLabel = "show less"
        internal var moreColor = Color.BLUE
        internal var lessColor = Color.BLUE
        internal var animate = false
        internal var clickInExpand = false
        internal var clickInCollapse = false

        fun textLengthAndLengthType(length: Int, textLengthType: Int) = apply { this.length = length; lengthType = textLengthType }
        fun showMoreLabel(label: String) = apply { moreLabel = label }
        fun showLessLabel(label: String) = apply { lessLabel = label }
        fun showMoreLabelColor(color: Int) = apply { moreColor = color }
        fun showLessLabelColor(color: Int) = apply { lessColor = color }
        fun expandAnimation(expandAnimation: Boolean) = apply { animate = expandAnimation }
        fun textClickable(textClickableInExpand: Boolean, textClickableInCollapse: Boolean) = apply { clickInExpand = textClickableInExpand; clickInCollapse = textClickableInCollapse }
        fun build() = ShowMoreLess(this)
    }

    private companion object {
        const val TYPE_LINE = 1
    }
}
