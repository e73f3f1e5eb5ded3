// Stand-in for UniversalVideoView: a VideoView driven by a UniversalMediaController that reports playback and fullscreen to a VideoViewCallback.
package com.universalvideoview

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

class UniversalVideoView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {
    private var controller: UniversalMediaController? = null
    private var callback: VideoViewCallback? = null
    private var player: MediaPlayer? = null
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    internal var fullscreen = false
        private set

    init {
        super.setOnPreparedListener { mp ->
            player = mp
            preparedListener?.onPrepared(mp)
            if (isPlaying) callback?.onStart(mp)
        }
        setOnInfoListener { mp, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> callback?.onBufferingStart(mp)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> callback?.onBufferingEnd(mp)
            }
            false
        }
    }

    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        preparedListener = l
    }

    fun setMediaController(controller: UniversalMediaController?) {
        this.controller = controller
        controller?.attach(this)
    }

    fun setVideoViewCallback(callback: VideoViewCallback?) {
        this.callback = callback
    }

    /**
     * This only flips the flag and tells the callback. The library's setFullscreen also switches
     * the activity's orientation, so here any rotating or resizing must be done in onScaleChange.
     */
    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        callback?.onScaleChange(fullscreen)
    }

    override fun start() {
        super.start()
        controller?.showPlaying(true)
        player?.let { callback?.onStart(it) }
    }

    override fun pause() {
        super.pause()
        controller?.showPlaying(false)
        player?.let { callback?.onPause(it) }
    }

    interface VideoViewCallback {
        fun onScaleChange(isFullscreen: Boolean)
        fun onPause(mediaPlayer: MediaPlayer)
        fun onStart(mediaPlayer: MediaPlayer)
        fun onBufferingStart(mediaPlayer: MediaPlayer)
        fun onBufferingEnd(mediaPlayer: MediaPlayer)
    }
}
