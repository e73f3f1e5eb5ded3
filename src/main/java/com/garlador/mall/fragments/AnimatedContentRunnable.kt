/*
 * Fills the showcase title and description from a ShowCaseDataMain and slides both in from the
 * left, then hands the description's slide to SubAnimationRunnable after 80 ms. It also hooks the
 * skip text to SkipClickListener, which reaches the fragment through this runnable.
 */
package com.garlador.mall.fragments

import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.garlador.mall.R
import com.garlador.mall.model.home.showcase.ShowCaseDataMain

class AnimatedContentRunnable(val fragment: FragmentHome?, private val view: View, private val showCaseDataMain: ShowCaseDataMain?) : Runnable {

    override fun run() {
        val tvSkip = view.findViewById<TextView>(R.id.tvSkip)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
        // The listener is given this runnable so that it can reach fragment when tapped.
        tvSkip.setOnClickListener(SkipClickListener(this))
        tvTitle.text = showCaseDataMain!!.title
        tvDescription.text = showCaseDataMain.description
        val animation = AnimationUtils.loadAnimation(fragment!!.activity, R.anim.slide_in_left)
        // fillAfter keeps each view at the animation's end position rather than snapping back once
        // it finishes.
        animation.fillAfter = true
        val subAnimation = AnimationUtils.loadAnimation(fragment.activity, R.anim.slide_in_left)
        subAnimation.fillAfter = true
        tvTitle.startAnimation(animation)
        // the description slides in shortly after the title
        Handler().postDelayed(SubAnimationRunnable(tvDescription, subAnimation), 80)
    }
}
