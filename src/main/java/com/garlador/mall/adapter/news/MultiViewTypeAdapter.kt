/*
 * Lays out blog entries in a RecyclerView with a row layout chosen by the type of each entry's
 * first image. getItemViewType returns that type, onCreateViewHolder maps it to an image, gif or
 * video layout, and onBindViewHolder reads the same type again to cast the holder and fill title,
 * date and media. Image rows load their picture at bind time, while video rows only attach a tap
 * handler that loads and starts the video. The list and context are public vars read on each call.
 */
package com.garlador.mall.adapter.news

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogImages
import com.garlador.mall.utils.LoadImage

class MultiViewTypeAdapter(var dataSet: ArrayList<BlogData>, var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The second parameter receives the view type from getItemViewType, not a position: 0 and 1
     * use the image layout, 2 the gif layout, and any other value the video layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return if (position == 0 || position == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_blog_type_image_view, parent, false)
            ImageViewTypeViewHolder(view)
        } else if (position == 2) {
            // gif layout is bound through the video holder
            val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_blog_type_gif_view, parent, false)
            VideoViewTypeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_blog_type_video_view, parent, false)
            VideoViewTypeViewHolder(view)
        }
    }

    /**
     * A null images list throws NullPointerException and an empty one throws
     * IndexOutOfBoundsException, so every entry needs at least one image.
     */
    override fun getItemViewType(position: Int): Int {
        return dataSet[position].images!![0].type

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, listPosition: Int) {
        val blogData = dataSet[listPosition]
        val type = dataSet[listPosition].images!![0].type

        // The casts hold because these branches match the mapping in onCreateViewHolder; type 3
        // reaches the video layout through its else branch.
        when (type) {
            0, 1 -> {
                val itemImages = holder as ImageViewTypeViewHolder
                setTitle(itemImages.tvImageTitle!!, blogData.title)
                setDate(itemImages.tvImageDateAndTime!!, blogData.created_at)
                setImage(itemImages.ivImageLogo!!, blogData.images!![0].image)
            }
            2, 3 -> {
                val videoView = holder as VideoViewTypeViewHolder
                setTitle(videoView.tvVideoTitle!!, blogData.title)
                setDate(videoView.tvVideoDateAndTime!!, blogData.created_at)
                // The video is loaded and started only on tap, so binding or scrolling never
                // starts playback. The gif layout has no play button.
                videoView.llPlayVideo?.setOnClickListener {
                    setVideo((holder as VideoViewTypeViewHolder).videoView!!, blogData.images!![0].image)
                }
            }
        }
    }


    private fun setTitle(tvs: TextView, title: String) {
        tvs.text = title
    }

    private fun setDate(tvs: TextView, date: String) {
        tvs.text = date
    }

    /**
     * Each call builds a new MediaController anchored to the view, so repeated taps replace the
     * previous controller; the path is passed to VideoView unchanged.
     */
    private fun setVideo(view: VideoView, videoPath: String) {
        view.setVideoPath(videoPath)
        val mediaController = MediaController(mContext)
        mediaController.setAnchorView(view)
        view.setMediaController(mediaController)
        view.start()
    }

    private fun setImage(view: SquareImageView, filePath: String) {
        try {
            // Anything LoadImage throws is logged under the tag ImageNotFound instead of failing
            // the bind.
            LoadImage(mContext, filePath, view)
        } catch (e: Exception) {
            Log.d("ImageNotFound", e.toString())
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }


    class ImageViewTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvImageDateAndTime: TextView? = null
        var tvImageTitle: TextView? = null
        var ivImageLogo: SquareImageView? = null

        init {
            this.tvImageDateAndTime = itemView.findViewById<TextView>(R.id.tvImageDateAndTime)
            this.tvImageTitle = itemView.findViewById<TextView>(R.id.tvImageTitle)
            this.ivImageLogo = itemView.findViewById<SquareImageView>(R.id.ivImageLogo)
        }
    }

    class GifViewTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Used for both gif and video rows; the fields are nullable, so a layout lacking one of these
     * IDs still builds the holder, and bind code tolerates a missing llPlayVideo while asserting
     * the others with !!.
     */
    class VideoViewTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvVideoTitle: TextView? = null
        var tvVideoDateAndTime: TextView? = null
        var videoView: VideoView? = null
        var llPlayVideo: LinearLayout? = null

        init {
            this.tvVideoTitle = itemView.findViewById<TextView>(R.id.tvVideoTitle)
            this.tvVideoDateAndTime = itemView.findViewById<TextView>(R.id.tvVideoDateAndTime)
            this.videoView = itemView.findViewById<VideoView>(R.id.videoView)
            this.llPlayVideo = itemView.findViewById<LinearLayout>(R.id.llPlayVideo)

        }
    }
}
