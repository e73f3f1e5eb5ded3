/*
 * Splits each swipe between the two touch hooks. Interception records the finger and the front's
 * translation on down and claims the gesture once horizontal movement passes 16 dp; onTouchEvent
 * then moves the front and snaps it open or shut on release. With fewer than two children there is
 * no front and nothing moves.
 */
package com.garlador.mall.controller

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Row whose front (last) child slides left under a horizontal swipe to reveal the actions of the
 * child behind it; close() slides it back.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var downX = 0f
    private var dragging = false
    private var downTranslation = 0f
    private val front: View? get() = if (childCount > 1) getChildAt(childCount - 1) else null
    /**
     * The first child's width is how far the front can slide.
     */
    private val revealWidth: Float get() = if (childCount > 1) getChildAt(0).width.toFloat() else 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; dragging = false; downTranslation = front?.translationX ?: 0f }
            // At density 2 the threshold is 32 px; vertical movement alone never claims the
            // gesture.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > 16 * resources.displayMetrics.density) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val view = front ?: return false
        when (ev.actionMasked) {
            // Movement is added to the translation recorded at down and clamped. With revealWidth
            // 200, a 300 px drag left from 0 stops at -200.
            MotionEvent.ACTION_MOVE -> view.translationX = (downTranslation + ev.x - downX).coerceIn(-revealWidth, 0f)
            // Released past halfway (below -100 for width 200) it opens; otherwise it closes.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (view.translationX < -revealWidth / 2) open(true) else close(true)
        }
        return true
    }

    fun open(animation: Boolean) = slide(-revealWidth, animation)

    fun close(animation: Boolean) = slide(0f, animation)

    private fun slide(to: Float, animation: Boolean) {
        val view = front ?: return
        if (animation) view.animate().translationX(to).start() else view.translationX = to
    }
}
