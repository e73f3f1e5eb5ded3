// Stand-in for UniversalMediaController: a bar with play/pause and fullscreen buttons for a UniversalVideoView.
package com.universalvideoview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * The library's controller also has a seek bar, playback times and a title, while this one has
 * just two buttons.
 */
class UniversalMediaController(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val play = ImageButton(context)
    private val scale = ImageButton(context)

    init {
        gravity = Gravity.BOTTOM
        play.setImageResource(android.R.drawable.ic_media_play)
        scale.setImageResource(android.R.drawable.ic_menu_zoom)
        addView(play)
        addView(scale)
    }

    internal fun attach(video: UniversalVideoView) {
        play.setOnClickListener { if (video.isPlaying) video.pause() else video.start() }
        scale.setOnClickListener { video.setFullscreen(!video.fullscreen) }
    }

    internal fun showPlaying(playing: Boolean) {
        play.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }
}
