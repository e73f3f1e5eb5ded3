// Stand-in for MarqueeView: a one-line TextView whose text scrolls sideways once start() is called.
package com.xzl.marquee.library

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

class MarqueeView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun start() {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }
}
