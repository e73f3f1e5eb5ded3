/*
 * Starts the description's slide-in once run; AnimatedContentRunnable posts it 80 ms after the
 * title animation.
 */
package com.garlador.mall.fragments

import android.view.animation.Animation
import android.widget.TextView

class SubAnimationRunnable(private val tvDescription :TextView,private val subAnimation : Animation) : Runnable {

    override fun run() {
        tvDescription.startAnimation(subAnimation)
    }
}
