package com.garlador.mall.controller.auto_scroll_view_pager

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that turns to the next page (back to the first after the last) every interval, with
 * its page change slowed down by a scroll factor.
 */
class AutoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var interval = 0L
    private var scrollFactor = 1
    private val next = Runnable {
        val count = adapter?.count ?: 0
        if (count > 1) currentItem = (currentItem + 1) % count
        schedule()
    }

    init {
        // ViewPager keeps its Scroller in a private field: a slower one stretches each page turn.
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        field.set(this, object : Scroller(context, DecelerateInterpolator()) {
            override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) =
                super.startScroll(startX, startY, dx, dy, duration * scrollFactor)
        })
    }

    fun setScrollFactor(factor: Int) {
        scrollFactor = factor
    }

    fun startAutoScroll(delayMillis: Int) {
        interval = delayMillis.toLong()
        schedule()
    }

    fun stopAutoScroll() {
        interval = 0
        removeCallbacks(next)
    }

    private fun schedule() {
        removeCallbacks(next)
        if (interval > 0) postDelayed(next, interval)
    }
}
