/*
 * Clips the image to a circle centred in the view, with a radius of half the shorter side. The
 * path is rebuilt on every draw so it follows size changes, and save/restore keeps the clip from
 * affecting later drawing.
 */
package com.garlador.mall.controller

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that draws its image clipped to a circle.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        circle.reset()
        // A 200×100 view gives a circle of radius 50 centred at (100, 50).
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(circle)
        super.onDraw(canvas)
        canvas.restore()
    }
}
