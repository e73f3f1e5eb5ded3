// Stand-in for FancyShowCaseView's listener: called with the custom view once it is inflated.
package me.toptas.fancyshowcase.listener

import android.view.View

interface OnViewInflateListener {
    fun onViewInflated(view: View)
}
