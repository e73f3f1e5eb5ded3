/*
 * setUpAlphabet makes one TextView per item in list order, so child i stands for alphabet[i],
 * which paint relies on. A tap makes only that item active, repaints, then scrolls the list given
 * to setRecyclerView. Nothing scrolls unless that list uses a LinearLayoutManager.
 */
package com.garlador.mall.controller.fast_scroller_alphabet

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A column of letters beside a RecyclerView; tapping a letter marks it active and scrolls the list
 * to the first row whose bubble text (BubbleTextGetter adapter) is that letter, else to its position.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface BubbleTextGetter {
        fun getTextToShowInBubble(pos: Int): String
    }

    private var recyclerView: RecyclerView? = null
    private var alphabet: List<AlphabetItem> = emptyList()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun setUpAlphabet(alphabetItems: List<AlphabetItem>) {
        alphabet = alphabetItems
        removeAllViews()
        alphabetItems.forEach { item ->
            addView(TextView(context).apply {
                text = item.word
                // Padding is in pixels.
                setPadding(8, 4, 8, 4)
                setOnClickListener { select(item) }
            })
        }
        paint()
    }

    private fun select(item: AlphabetItem) {
        // === compares identity, since AlphabetItem is a data class and == would also match an
        // equal copy.
        alphabet.forEach { it.isActive = it === item }
        paint()
        val adapter = recyclerView?.adapter
        // Searches adapter rows for the first bubble text equal to the letter. Rows "A", "A", "C"
        // give 2 for "C". With no match, or an adapter that is not a BubbleTextGetter,
        // item.position is used.
        val target = (adapter as? BubbleTextGetter)?.let { getter ->
            (0 until adapter.itemCount).firstOrNull { getter.getTextToShowInBubble(it) == item.word }
        } ?: item.position
        (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(target, 0)
    }

    private fun paint() {
        alphabet.forEachIndexed { i, item ->
            (getChildAt(i) as TextView).setTextColor(if (item.isActive) Color.parseColor("#E65100") else Color.parseColor("#424242"))
        }
    }
}
