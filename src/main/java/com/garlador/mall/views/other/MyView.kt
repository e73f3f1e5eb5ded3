/*
 * Custom view that draws the left half of a centered circle's outline, with a radius of one
 * quarter of its shorter side.
 */
package com.garlador.mall.views.other

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

class MyView(context: Context) : View(context) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()

        // For a 400x200 view the radius is 200 / 4 = 50, so the circle's diameter is half the
        // shorter side.
        val radius = if (width > height) height / 4 else width / 4

        val path = Path()

        path.addCircle(
            width / 2,
            height / 2,
            radius,
            Path.Direction.CW
        )

        val circle = Paint()
        circle.setColor(Color.BLACK)
        circle.setStrokeWidth(5f)
        circle.setStyle(Paint.Style.FILL)

        val oval = RectF()
        circle.setStyle(Paint.Style.STROKE)

        // The circle's square bounding box; for 400x200 it runs from (150,50) to (250,150).
        oval.set(
            width / 2 - radius,

            height / 2 - radius,

            width / 2 + radius,

            height / 2 + radius
        )
        // Angles run clockwise from 3 o'clock, so a 180 sweep from 90 traces the left half; false
        // draws no lines to the center.
        canvas.drawArc(
            oval,
            90f,
            180f,
            false,
            circle
        )

    }
}
