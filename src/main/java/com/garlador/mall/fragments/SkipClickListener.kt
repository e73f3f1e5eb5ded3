/*
 * Handles the showcase skip tap by setting the fragment's clickFinalSkip flag and cancelling its
 * queue.
 */
package com.garlador.mall.fragments

import android.view.View

class SkipClickListener(private val runnable: AnimatedContentRunnable) : View.OnClickListener {

    override fun onClick(view: View?) {
        runnable.fragment!!.clickFinalSkip = true
        // stop the pending showcase steps
        runnable.fragment!!.queue.cancel(true)
    }
}
