// Stand-in for FancyShowCaseQueue: shows its FancyShowCaseViews one after another, each when the last is hidden.
package me.toptas.fancyshowcase

import me.toptas.fancyshowcase.listener.OnCompleteListener
import java.util.LinkedList

class FancyShowCaseQueue {
    private val queue = LinkedList<FancyShowCaseView>()
    private var current: FancyShowCaseView? = null
    private var completeListener: OnCompleteListener? = null

    fun add(view: FancyShowCaseView): FancyShowCaseQueue = apply { queue.add(view) }

    fun show() {
        current = queue.poll()
        current?.show { show() } ?: completeListener?.onComplete()
    }

    fun cancel(hideCurrent: Boolean = false) {
        queue.clear()
        if (hideCurrent) current?.hide()
    }

    fun setCompleteListener(listener: OnCompleteListener) {
        completeListener = listener
    }
}
