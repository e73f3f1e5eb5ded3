package com.garlador.mall.controller

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * NestedScrollView under the name the article screen uses; the screen watches its scroll itself.
 */
class SmartNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs)
