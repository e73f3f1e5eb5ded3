// Stand-in for EmptyStateRecyclerView: a RecyclerView that draws the display set for its current state (0 loading, 1 empty, 2 error, 3 ok).
package com.tylersuehr.esr

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView

class EmptyStateRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val displays = SparseArray<StateDisplay>()
    private var state = 3

    fun invokeState(state: Int) {
        this.state = state
        invalidate()
    }

    fun setStateDisplay(state: Int, display: StateDisplay) {
        displays.put(state, display)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        displays[state]?.onDrawState(this, canvas)
        super.dispatchDraw(canvas)
    }
}

interface StateDisplay {
    fun onDrawState(rv: EmptyStateRecyclerView, canvas: Canvas)
}

class TextStateDisplay(context: Context, private val title: String, private val subtitle: String) : StateDisplay {
    private val sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, context.resources.displayMetrics)
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 20 * sp; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; typeface = Typeface.DEFAULT_BOLD }
    private val subtitlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 15 * sp; color = Color.GRAY; textAlign = Paint.Align.CENTER }

    override fun onDrawState(rv: EmptyStateRecyclerView, canvas: Canvas) {
        val x = rv.width / 2f
        val y = rv.height / 2f
        canvas.drawText(title, x, y, titlePaint)
        canvas.drawText(subtitle, x, y + 28 * sp, subtitlePaint)
    }
}

object ContentItemLoadingStateFactory {
    fun newListLoadingState(context: Context): StateDisplay = object : StateDisplay {
        private val dp = context.resources.displayMetrics.density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(224, 224, 224) }

        override fun onDrawState(rv: EmptyStateRecyclerView, canvas: Canvas) {
            var top = 16 * dp
            while (top + 56 * dp < rv.height) {
                canvas.drawCircle(40 * dp, top + 24 * dp, 24 * dp, paint)
                canvas.drawRoundRect(80 * dp, top + 8 * dp, rv.width - 16 * dp, top + 20 * dp, 4 * dp, 4 * dp, paint)
                canvas.drawRoundRect(80 * dp, top + 28 * dp, rv.width * 0.6f, top + 40 * dp, 4 * dp, 4 * dp, paint)
                top += 72 * dp
            }
        }
    }
}
