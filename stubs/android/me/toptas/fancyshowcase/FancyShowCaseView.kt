// Stand-in for FancyShowCaseView: a dimmed overlay over the activity with a hole around the focused view and a custom content view.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class FancyShowCaseView private constructor(private val activity: Activity, private val b: Builder) : FrameLayout(activity) {
    /**
     * This is fixed at CIRCLE, and the Builder cannot change it, so dispatchDraw always cuts a
     * circular hole. The library's builder can also choose a rounded rectangle.
     */
    val focusShape = FocusShape.CIRCLE
    private var onDismiss: (() -> Unit)? = null
    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = b.borderColor; strokeWidth = b.borderSize.toFloat() }

    init {
        setWillNotDraw(false)
        setOnClickListener { hide() }
    }

    internal fun show(dismissed: () -> Unit) {
        onDismiss = dismissed
        (activity.window.decorView as ViewGroup).addView(this, ViewGroup.LayoutParams(-1, -1))
        if (b.layout != 0) {
            val v = LayoutInflater.from(activity).inflate(b.layout, this, false)
            addView(v)
            b.inflateListener?.onViewInflated(v)
        }
    }

    fun hide() {
        if (parent == null) return
        cancel()
        onDismiss?.invoke()
    }

    fun cancel() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawColor(b.bgColor)
        b.focus?.let {
            val at = IntArray(2).also { a -> it.getLocationInWindow(a) }
            val me = IntArray(2).also { a -> getLocationInWindow(a) }
            val cx = at[0] - me[0] + it.width / 2f
            val cy = at[1] - me[1] + it.height / 2f
            val r = maxOf(it.width, it.height) * 0.6f
            canvas.drawCircle(cx, cy, r, clear)
            if (b.borderSize > 0) canvas.drawCircle(cx, cy, r, border)
        }
        canvas.restoreToCount(save)
        super.dispatchDraw(canvas)
    }

    class Builder(private val activity: Activity) {
        internal var focus: View? = null
        internal var bgColor = Color.argb(200, 0, 0, 0)
        internal var layout = 0
        internal var inflateListener: OnViewInflateListener? = null
        internal var borderColor = Color.WHITE
        internal var borderSize = 0

        fun focusOn(view: View) = apply { focus = view }
        fun backgroundColor(color: Int) = apply { bgColor = color }
        fun customView(@LayoutRes layoutRes: Int, listener: OnViewInflateListener?) = apply { layout = layoutRes; inflateListener = listener }
        fun focusBorderColor(color: Int) = apply { borderColor = color }
        fun focusBorderSize(size: Int) = apply { borderSize = size }
        fun build() = FancyShowCaseView(activity, this)
    }
}
