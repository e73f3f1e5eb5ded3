/*
 * getDrawable must return a drawable at once, so it hands back an empty placeholder and lets Glide
 * load the bitmap. When the bitmap arrives, the placeholder gets it as its inner drawable with
 * bounds scaled to the TextView's width, and the text is set again so the TextView lays out with
 * the new size.
 */
package com.garlador.mall.controller.html_with_image

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Html.ImageGetter that loads each <img> of the HTML with Glide and redraws the TextView when the
 * image arrives.
 */
class URLImageParser(private val textView: TextView, private val context: Context) : Html.ImageGetter {

    private class URLDrawable : BitmapDrawable() {
        /**
         * Null until the load finishes, so the placeholder draws nothing until then.
         */
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }

    override fun getDrawable(source: String): Drawable {
        val urlDrawable = URLDrawable()
        Glide.with(context).asBitmap().load(source).into(object : CustomTarget<android.graphics.Bitmap>() {
            override fun onResourceReady(resource: android.graphics.Bitmap, transition: Transition<in android.graphics.Bitmap>?) {
                val image = BitmapDrawable(context.resources, resource)
                // Only shrinks to fit. A 1200×800 image in a 600 px TextView becomes 600×400; a
                // TextView not yet measured (width 0) keeps the natural size.
                val width = minOf(resource.width, textView.width.takeIf { it > 0 } ?: resource.width)
                val height = resource.height * width / resource.width
                image.setBounds(0, 0, width, height)
                urlDrawable.setBounds(0, 0, width, height)
                urlDrawable.drawable = image
                // Setting the same text again forces a new layout, so the image span is measured
                // with the updated bounds.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return urlDrawable
    }
}
