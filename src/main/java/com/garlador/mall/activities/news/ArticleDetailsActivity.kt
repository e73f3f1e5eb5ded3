/*
 * Shows one blog article. onCreate hides the details block, reads BLOG_ID from the serialized
 * HashMap extra, asks BlogDetailsPresenter for that article and then binds the video views. The
 * presenter answers through the BlogDetailsView callbacks: showProgress and hideProgress, error,
 * or successBlog. successBlog fills the title, author, markdown body and link, plays the first
 * type-3 image entry as video, and then reveals the block. The UniversalVideoView is sized to a
 * 16:9 box after layout and can switch to fullscreen; while it is fullscreen, the back key leaves
 * fullscreen instead of closing the screen.
 */
package com.garlador.mall.activities.news

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.error.ANError
import com.mukesh.MarkdownView
import com.garlador.mall.R
import com.garlador.mall.activities.WebViewActivity
import com.garlador.mall.controller.SmartNestedScrollView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogImages
import com.garlador.mall.presenter.BlogDetailsPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.LoadImageNoPlaceHolder
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.views.BlogDetailsView
import com.universalvideoview.UniversalMediaController
import com.universalvideoview.UniversalVideoView

class ArticleDetailsActivity : AppCompatActivity(), View.OnClickListener,
    BlogDetailsView {

    ///// Markdown /////
    private var presenter: BlogDetailsPresenter? = null
    private var context: Context? = null
    /**
     * Blog id sent to the presenter. It stays empty when the extra is absent, and toString on a
     * missing map key yields the text "null".
     */
    private var id_2: String? = ""

    ///// Video View /////
    var mVideoLayout: View? = null
    var mVideoView: UniversalVideoView? = null
    var mMediaController: UniversalMediaController? = null
    /**
     * Mirrors the fullscreen state reported through onScaleChange; onBackPressed reads it to
     * choose between leaving fullscreen and closing.
     */
    var isFullscreen: Boolean = false
    /**
     * Height of the non-fullscreen video box, computed in setVideoAreaSize and restored when
     * fullscreen ends.
     */
    var cachedHeight: Int = 0

    ///// View Video /////
    var videoViewMain: VideoView? = null
    var mediaController: MediaController? = null
    private var isClickVideo: Boolean = false

    /**
     * The layout must be set before callShowView and FirstLoad look up views; the details block
     * stays hidden until successBlog reveals it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_details)

        /** Init All **/
        context = this@ArticleDetailsActivity

        /** Call Show Data **/
        callShowView(false)

        /** First Load **/
        FirstLoad()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // onBackPressed already handles both the fullscreen and the normal exit; the super result
        // is still returned to the framework.
        return super.onSupportNavigateUp()
    }

    // FIRST LOAD
    private fun FirstLoad() {

        // The extra is cast to HashMap, so any other Serializable type sent under INTENT_DATA
        // throws ClassCastException here.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val intent_data = intent.getSerializableExtra(INTENT_DATA) as HashMap<*, *>
            this.id_2 = intent_data["BLOG_ID"].toString()
        }
        /** Call Data api **/
        /** Presenter init **/
        presenter = BlogDetailsPresenter(this, this)
        // id_2 starts as an empty string and is only replaced with non-null text, so the request
        // is sent even without an extra.
        presenter!!.getBlogDetails(id_2!!)

        /** Listener init **/
        findViewById<ImageView>(R.id.imgClose).setOnClickListener(this)


        //////// Listen To Scroll (View) /////////
        val nsvBlog = findViewById<SmartNestedScrollView>(R.id.nsvBlog)
        // On every scroll change, the plain VideoView gets its media controller back only when the
        // scroll view is at the very top (scrollY 0) and loses it at any other offset. This has
        // effect only once videoViewMain and mediaController have been assigned in videoViewStart.
        nsvBlog.viewTreeObserver
            .addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    val view = nsvBlog.getChildAt(nsvBlog.childCount - 1) as View
                    val bottomDetector: Int = view.bottom - (nsvBlog.height + nsvBlog.scrollY)

                    if (nsvBlog.scrollY == 0) {
                        if (videoViewMain != null && mediaController != null) {
                            videoViewMain!!.let {
                                it.setMediaController(mediaController)
                            }
                        }
                    } else {
                        if (videoViewMain != null) {
                            videoViewMain!!.let {
                                it.setMediaController(null)
                            }
                        }
                    }
                }
            });

        /** Init All Component **/
        initComponant()
    }

    /**
     * Binds the UniversalVideoView and its controller. This must have run before successBlog,
     * because fullScreenVideoView and setVideoAreaSize dereference these fields with !!.
     */
    private fun initComponant() {
        mVideoLayout = findViewById<View>(R.id.video_layout) as FrameLayout
        mVideoView = findViewById<View>(R.id.mVideoView) as UniversalVideoView
        mMediaController = findViewById<View>(R.id.media_controller) as UniversalMediaController
        mVideoView!!.setMediaController(mMediaController)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgClose -> {
                onBackPressed()
            }
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successBlog(data: BlogData) {
        /** Messages Preview **/
        findViewById<MarkdownView>(R.id.markdownView).setMarkDownText(data.description)

        findViewById<TextView>(R.id.tvAuthorName).text = data.author_name
        findViewById<TextView>(R.id.tvFeatureDateAndTime).text = data.created_at

        val avtar = data.author_avtar

        LoadImage(this, avtar, findViewById<SquareImageView>(R.id.imgAuthor))

        findViewById<TextView>(R.id.tvTitle).text = data.title
        findViewById<TextView>(R.id.tvSubTitle).text = data.subtitle

        val imageList: List<BlogImages> = data.images
        // Only the first entry whose type is 3 is played; for types [1, 3, 3] the second entry
        // plays and the break skips the third.
        if (imageList.isNotEmpty()) {
            for (index in imageList.indices) {
                if (imageList.get(index).type == 3) {
                    // video
                    playVideo(imageList.get(index).image)
                    break
                }
            }
        }

        /** Action Click Event  ArticleUrl**/

        findViewById<ImageView>(R.id.imgLink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                NewIntentWithData(
                    context as Activity,
                    WebViewActivity::class.java,
                    data.article_url,
                    false
                )
            }
        })

        /** Call Show Data **/
        callShowView(true)
    }

    private fun playVideo(image: String) {
        fullScreenVideoView(image)
    }

    /**
     * Makes the top video frame visible, schedules the 16:9 sizing and path assignment, registers
     * the fullscreen callback, then calls start.
     */
    private fun fullScreenVideoView(videoPath: String) {
        findViewById<FrameLayout>(R.id.flVideoViewTop)!!.visibility = View.VISIBLE
        setVideoAreaSize(videoPath)
        mVideoView!!.setVideoViewCallback(object : UniversalVideoView.VideoViewCallback {
            override fun onScaleChange(isFullscreenCa: Boolean) {
                this@ArticleDetailsActivity.isFullscreen = isFullscreenCa
                // Fullscreen stretches the video frame to fill its parent in both directions;
                // leaving fullscreen restores full width and the cachedHeight computed in
                // setVideoAreaSize.
                if (this@ArticleDetailsActivity.isFullscreen) {
                    val layoutParams = findViewById<FrameLayout>(R.id.video_layout)!!.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<FrameLayout>(R.id.video_layout)!!.setLayoutParams(layoutParams)
                } else {
                    val layoutParams = findViewById<FrameLayout>(R.id.video_layout)!!.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = this@ArticleDetailsActivity.cachedHeight
                    findViewById<FrameLayout>(R.id.video_layout)!!.setLayoutParams(layoutParams)
                }
            }

            override fun onPause(mediaPlayer: MediaPlayer) { // Video pause
            }

            override fun onStart(mediaPlayer: MediaPlayer) { // Video start/resume to play
            }

            override fun onBufferingStart(mediaPlayer: MediaPlayer) {    // stream start loading
            }

            override fun onBufferingEnd(mediaPlayer: MediaPlayer) {   // stream end loading
            }

        })

        mVideoView!!.start()
    }

    /**
     * Plays the path in the plain VideoView with a standard MediaController anchored to it. It
     * stores both in fields so the scroll listener in FirstLoad can attach or detach the
     * controller, and it hides rlDisplayVideoViewMain once the player is prepared.
     */
    private fun videoViewStart(image: String) {
        LoadImageNoPlaceHolder(context!!, image, findViewById<ImageView>(R.id.ivVideoLogo))
        findViewById<FrameLayout>(R.id.flVideoViewTop)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivPlayVideo).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivPlayVideo).setOnClickListener {
        }

        isClickVideo = true
        findViewById<RelativeLayout>(R.id.rlDisplayVideoView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottiAnimationVideo).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivPlayVideo).visibility = View.GONE

        val videoView = findViewById<VideoView>(R.id.videoView)
        val contentVideoPath = image
        videoView.setVideoPath(contentVideoPath)
        videoViewMain = videoView
        mediaController = MediaController(context)

        mediaController!!.setAnchorView(videoView)

        videoView.setMediaController(mediaController)

        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(vp: MediaPlayer?) {
                Log.e("IsLoading", "Yes")
                findViewById<RelativeLayout>(R.id.rlDisplayVideoViewMain).visibility = View.GONE
            }
        })
        videoView.setOnCompletionListener {
        }
        videoView.start()
    }

    private fun callShowView(check: Boolean) {
        if (check) {
            findViewById<LinearLayout>(R.id.llDetailsBlog).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llDetailsBlog).visibility = View.GONE
        }
    }

    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    override fun onBackPressed() {
        // While fullscreen, back only asks the video view to leave fullscreen and the activity
        // stays open; otherwise the activity closes with the NextPreviousAnimation transition.
        if (isFullscreen) {
            if (mVideoView != null) {
                mVideoView!!.setFullscreen(false)
            }
        } else {
            super.onBackPressed()
            NextPreviousAnimation(this, false, true)
        }
    }


    private fun getScale(): Int {
        val display: Display = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay()
        val width: Int = display.getWidth()
        val scale = width / width
        var valupixel = scale * 1.3
        valupixel *= 100
        return valupixel.toInt()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    ///// Video View Setup /////
    private fun setVideoAreaSize(play_data_url: String) {
        // Posted so the body runs after layout, when mVideoLayout has a measured width; read
        // synchronously during onCreate, the width would still be 0.
        mVideoLayout!!.post(Runnable {
            val width: Int = mVideoLayout!!.getWidth()
            // Keeps a 720:405 (16:9) box; for example, a 1080 px wide layout gives 1080 * 405 /
            // 720 = 607.5, which is truncated to 607.
            cachedHeight = (width * 405f / 720f).toInt()
            val videoLayoutParams: ViewGroup.LayoutParams = mVideoLayout!!.getLayoutParams()
            videoLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            videoLayoutParams.height = cachedHeight
            mVideoLayout!!.setLayoutParams(videoLayoutParams)
            mVideoView!!.setVideoPath(play_data_url)///  path video play
            mVideoView!!.requestFocus()
        })
    }


}
