/*
 * Attaches a listener to an activity's shared-element enter transition and reports whether such a
 * transition was present.
 */
package com.garlador.mall.common.animation

import android.app.Activity
import android.transition.Transition
import android.view.Window

class AnimationTransition {
    companion object {
        @JvmStatic
        fun addTransitionListener(activity: Activity): Boolean {
            val window: Window = activity.getWindow()

            // This is null when the window has no shared-element enter transition set, which leads
            // to the false return.
            val transition: Transition? = window.getSharedElementEnterTransition()

            if (transition != null) {
                transition.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {
                    }
                    override fun onTransitionEnd(transition: Transition) {
                    }
                    override fun onTransitionCancel(transition: Transition) {
                    }
                    override fun onTransitionPause(transition: Transition) {
                    }
                    override fun onTransitionResume(transition: Transition) {
                    }
                })
                // True tells the caller the listener is now attached, and its start, end, cancel,
                // pause and resume callbacks have empty bodies.
                return true
            }
            return false
        }
    }
}
