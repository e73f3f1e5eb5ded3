/*
 * Shows one blog post: it reads a blog id from the launch intent, asks the presenter for the post,
 * and on success fills in the text, author and markdown body plus a paged, auto-scrolling banner
 * of images, gifs and videos. The inner pager adapter builds one page per media entry, and for a
 * video page it wires a play button that stores the playing VideoView and its MediaController in
 * the activity's fields. callHideShowBottomDotPager uses those fields: when a video ends or the
 * pager scrolls, it stops playback and rebuilds the adapter so every page returns to its initial
 * look, then shows the dot indicator again. A scroll listener on the outer scroll view attaches
 * the controller only while the view sits at the top, and the content stays hidden until
 * successBlog runs.
 */
package com.garlador.mall.activities.news

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.activities.WebViewActivity
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogImages
import com.garlador.mall.presenter.BlogDetailsPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.LoadImageNoPlaceHolder
import com.garlador.mall.utils.LoadImageNoPlaceHolderGif
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.views.BlogDetailsView
import kotlinx.android.synthetic.main.activity_blog_details.*

class BlogDetailsActivity : AppCompatActivity(), View.OnClickListener, BlogDetailsView {

    // region Global Variable
    private var context: Context? = null
    // Created in FirstLoad with this activity as both context and view, so its results come back
    // through showProgress, hideProgress, successBlog and error.
    private var presenter: BlogDetailsPresenter? = null
    // Blog id taken from the intent map and passed to the presenter as is; if the intent has no
    // map it keeps its initial value.
    private var id_2 = ""
    // The VideoView whose play button was last tapped; callHideShowBottomDotPager uses it together
    // with mediaController to decide whether to reset the pager, and then sets it back to null.
    private var videoViewMain: VideoView? = null
    private var mediaController: MediaController? = null
    // Set true on a play tap, but callHideShowBottomDotPager(true) in the same tap clears it
    // again, so a later page scroll normally passes false and triggers the reset.
    var isClickVideo = false
    // Overwritten by every instantiateItem call, so it holds the video frame of the page built
    // most recently, not necessarily the visible one.
    private var flVideoView: FrameLayout? = null
    // Kept so callHideShowBottomDotPager can detach and reattach the same adapter.
    private var bannerViewPager: BannerBlogView? = null
    private var blogImages: ArrayList<BlogImages>? = null
    // endregion

    // region Custom Method


    fun getMediaController_2(): MediaController? {
        return mediaController
    }

    // These setters are called from the adapter's play handler, so the activity-level scroll and
    // reset code can reach the player of whichever page is playing.
    fun setMediaController(mediaController: MediaController?) {
        this.mediaController = mediaController
    }

    fun getVideoViewMain(): VideoView? {
        return videoViewMain
    }

    fun setVideoViewMain(videoViewMain: VideoView?) {
        this.videoViewMain = videoViewMain
    }

    fun getFlVideoView(): FrameLayout? {
        return flVideoView
    }

    fun setFlVideoView(flVideoView: FrameLayout?) {
        this.flVideoView = flVideoView
    }

    fun getBannerViewPager(): BannerBlogView? {
        return bannerViewPager
    }

    fun setBannerViewPager(bannerViewPager: BannerBlogView?) {
        this.bannerViewPager = bannerViewPager
    }

    fun getBlogImages(): ArrayList<BlogImages>? {
        return blogImages
    }

    fun setBlogImages(blogImages: ArrayList<BlogImages>?) {
        this.blogImages = blogImages
    }



    // endregion

    // region Default Method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_blog_details)
        context = this@BlogDetailsActivity

        // Content stays hidden until successBlog calls callShowView(true), so the empty layout is
        // not shown while the request runs.
        callShowView(false)

        //Set First Load All the data
        FirstLoad()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Going through onBackPressed makes toolbar navigation play the same exit animation as the
        // back key.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
    // endregion

    // region Private Method
    private fun FirstLoad() {

        //Set Action bar
        setSupportActionBar(centerTitleToolbar)
        supportActionBar?.setTitle(R.string.details)

        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE

        //Get id from intent
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            // The extra is cast to a HashMap; if the map has no "BLOG_ID" key, Kotlin's toString
            // on null gives the text "null" as the id.
            val map = intent.getSerializableExtra(INTENT_DATA) as HashMap<*, *>
            id_2 = map["BLOG_ID"].toString()

        }

        //Set Presenter
        presenter = BlogDetailsPresenter(this, this)
        // Starts the request; nothing below waits for it, since the result arrives later in
        // successBlog or error.
        presenter?.getBlogDetails(id_2)

        //Set onClickLister
        imgBack.setOnClickListener(this)

        // Fires on every scroll of the outer view: at scrollY 0 the stored controller is attached
        // to the playing video, and at any other position it is detached.
        nsvBlog.getViewTreeObserver().addOnScrollChangedListener {
            val view: View = nsvBlog.getChildAt(nsvBlog.getChildCount() - 1)
            val diff: Int = (view.getBottom() - (nsvBlog.getHeight() + nsvBlog.getScrollY()))
            if (nsvBlog.getScrollY() == 0) {
                if (videoViewMain != null && mediaController != null) {
                    videoViewMain?.setMediaController(mediaController)
                }
            } else {
                if (videoViewMain != null) {
                    videoViewMain?.setMediaController(null)
                }
            }

        }
    }
    // endregion

    // region Override Listener
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }
    // endregion

    // region Override Method
    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }
    // endregion

    // region Override getBlogDetailsView
    override fun successBlog(data: BlogData) {
        markdownView.setMarkDownText(data.description)
        tvAuthorName.text = data.author_name
        val imageUrl = data.author_avtar
        LoadImage(this, imageUrl, imgAuthor)
        tvTitle.text = data.title
        tvSubTitle.text = data.subtitle

        blogImages = ArrayList()
        // Only a non-empty image list shows the banner; otherwise its container is hidden.
        if (data.images.isNotEmpty() && data.images != null) {
            rlBlogImage.visibility = View.VISIBLE
            blogImages?.addAll(data.images)
            bannerViewPager =
                BannerBlogView(context!!, blogImages as MutableList<BlogImages>)
            // The limit equals the page count, so every page stays attached instead of being
            // destroyed and rebuilt while paging; with 4 images the limit is 4.
            blogDetailsViewPager.offscreenPageLimit = blogImages!!.size
            blogDetailsViewPager.adapter = bannerViewPager
            // onPageScrollStateChanged fires on each state change (dragging, settling, idle), so
            // any swipe detaches the controller and, with isClickVideo false, stops the video and
            // resets the pager.
            blogDetailsViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    Log.e("PageScroll", "Yes")
                    if (videoViewMain != null) {
                        videoViewMain?.setMediaController(null)
                    }
                    callHideShowBottomDotPager(isClickVideo)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {}
            })
        } else {
            rlBlogImage.visibility = View.GONE
        }

        // Start scrolling
        blogDetailsViewPager.setScrollFactor(8)
        // Auto-scroll starts even when the image list is empty; setCallStopScroll halts it once a
        // video starts.
        blogDetailsViewPager.startAutoScroll(5000)

        // Dots only make sense with two or more pages; with one image the indicator is hidden.
        if (data.images.size > 1) {
            dicBlog.visibility = View.VISIBLE
            dicBlog.setViewPager(blogDetailsViewPager)
        } else {
            dicBlog.visibility = View.GONE
        }
        // Opens the post's article_url in WebViewActivity.
        imgLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                NewIntentWithData(
                    context as Activity,
                    WebViewActivity::class.java,
                    data.article_url,
                    false
                )
            }
        })
        callShowView(true)
    }

    // Toggles the whole details container; used to hide it before loading and show it after a
    // successful load.
    private fun callShowView(check: Boolean) {
        if (check) {
            llDetailsBlog.visibility = View.VISIBLE
        } else {
            llDetailsBlog.visibility = View.GONE
        }
    }

    override fun error(e: Throwable) {
        // The throwable is cast to ANError before onError handles it.
        onError(this, e as ANError)
    }
    // endregion

    // region on Back Pressed

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition animation runs after super.onBackPressed has started finishing the
        // activity.
        NextPreviousAnimation(this, false, true)
    }
    // endregion

    private fun getScale(): Int {
        val display = (getSystemService(WINDOW_SERVICE) as WindowManager).getDefaultDisplay()
        val width = display.getWidth()
        val scale: Double = (width.div(width) * 1.3) * 100
        return (scale.toInt())
    }

    // Inner class so its pages can write the activity's video fields and call its pager helpers.
    inner class BannerBlogView(val context: Context, list: List<BlogImages>) :
        PagerAdapter() {

        /**
         * Assigned once in init; getCount and instantiateItem read it with !!, relying on the
         * constructor list.
         */
        private var AdapterList: List<BlogImages>? = null

        init {
            this.AdapterList = list
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Works because instantiateItem returns the page view itself, which isViewFromObject
            // then compares by equality.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return AdapterList!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {

            val inflater = LayoutInflater.from(context)
            val layoutContainerHome = inflater.inflate(
                R.layout.layout_sliding_news_layout,
                view, false
            )
            val imgPager = layoutContainerHome.findViewById<ImageView>(R.id.imgPager)
            val flImageView = layoutContainerHome.findViewById<FrameLayout>(R.id.flImageView)
            // Writes the activity field rather than a local, see flVideoView.
            flVideoView = layoutContainerHome.findViewById(R.id.flVideoView)
            val ivVideoThumb = layoutContainerHome.findViewById<ImageView>(R.id.ivVideoThumb)
            val videoView = layoutContainerHome.findViewById<VideoView>(R.id.video_view)
            val ivPlayVideo = layoutContainerHome.findViewById<ImageView>(R.id.ivPlayVideo)
            val rlDisplayVideoView =
                layoutContainerHome.findViewById<RelativeLayout>(R.id.rlDisplayVideoView)
            val rlDisplayVideoViewMain =
                layoutContainerHome.findViewById<RelativeLayout>(R.id.rlDisplayVideoViewMain)
            val lottiAnimationVideo =
                layoutContainerHome.findViewById<LottieAnimationView>(R.id.lottiAnimationVideo)
            val flGifView = layoutContainerHome.findViewById<FrameLayout>(R.id.flGifView)
            val ivGif = layoutContainerHome.findViewById<ImageView>(R.id.ivGif)
            val blogImage = AdapterList!!.get(position)
            // Each page build clears the play flag, including the rebuild done by
            // callHideShowBottomDotPager.
            isClickVideo = false


            // 0 and 1 show an image, 2 a gif, 3 a video
            when (blogImage.type) {
                0 -> {
                    flImageView.visibility = View.VISIBLE
                    flVideoView?.visibility = View.GONE
                    flGifView.visibility = View.GONE
                    LoadImageNoPlaceHolder(context, blogImage.image, imgPager)
                    callHideShowBottomDotPager(false)
                }
                1 -> {
                    flImageView.visibility = View.VISIBLE
                    flVideoView?.visibility = View.GONE
                    flGifView.visibility = View.GONE
                    LoadImageNoPlaceHolder(context, blogImage.image, imgPager)
                    callHideShowBottomDotPager(false)
                }
                2 -> {
                    flGifView.visibility = View.VISIBLE
                    flVideoView?.visibility = View.GONE
                    flImageView.visibility = View.GONE
                    LoadImageNoPlaceHolderGif(context, blogImage.image, ivGif)
                    callHideShowBottomDotPager(false)
                }
                // A video page first shows a thumbnail loaded from the same URL field and a play
                // button; playback only starts on a tap.
                3 -> {

                    callHideShowBottomDotPager(false)
                    LoadImageNoPlaceHolder(context, blogImage.image, ivVideoThumb)
                    flImageView.visibility = View.GONE
                    flGifView.visibility = View.GONE
                    flVideoView?.visibility = View.VISIBLE
                    ivPlayVideo.visibility = View.VISIBLE
                    ivPlayVideo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The tap hides the dots (which clears isClickVideo again), shows the
                            // loading overlay and animation, and stops auto-scroll so the pager
                            // does not move away from the video.
                            isClickVideo = true
                            callHideShowBottomDotPager(true)
                            rlDisplayVideoView.visibility = View.VISIBLE
                            lottiAnimationVideo.visibility = View.VISIBLE
                            setCallStopScroll()
                            ivPlayVideo.visibility = View.GONE

                            videoView.setVideoPath(blogImage.image)
                            // A new MediaController is made on every tap and stored with the view,
                            // replacing the previous pair.
                            setVideoViewMain(videoView)
                            setMediaController(MediaController(context))
                            mediaController?.setAnchorView(videoView)
                            videoView.setMediaController(mediaController)

                            videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                                override fun onPrepared(mp: MediaPlayer?) {
                                    Log.e("IsLoading", "Yes")
                                    // Once the player is prepared, the loading overlay is hidden
                                    // and the video becomes visible.
                                    rlDisplayVideoViewMain.visibility = View.GONE
                                }
                            })
                            videoView.setOnCompletionListener(object :
                                MediaPlayer.OnCompletionListener {
                                override fun onCompletion(mp: MediaPlayer?) {
                                    // When playback ends, passing false stops it, rebuilds the
                                    // pages and brings the dots back.
                                    callHideShowBottomDotPager(false)
                                }
                            })
                            videoView.start()
                        }
                    })
                }
                else -> {

                }

            }
            // Index 0 places the page first among the container's children; position in the pager
            // comes from the adapter, not from child order.
            view.addView(layoutContainerHome, 0)
            return layoutContainerHome
        }

        /**
         * No pager state is saved, so restoreState below has nothing to read.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        }

        private fun setVideo(videoView: VideoView, videoPath: String) {
            videoView.setVideoPath(videoPath)
            setVideoViewMain(videoView)
            setMediaController(MediaController(context))
            mediaController?.setAnchorView(videoView)
            videoView.setMediaController(mediaController)
            videoView.start()

        }
    }

    // With true, it only hides the dots. With false, it resets only if a video was started: it
    // stops playback, rebuilds all pages so the video page shows its thumbnail again, and shows
    // the dots.
    fun callHideShowBottomDotPager(check: Boolean) {
        if (check) {
            isClickVideo = false
            dicBlog?.visibility = View.GONE
        } else {
            if (mediaController != null && videoViewMain != null) {
                videoViewMain?.stopPlayback()
                // The current index is read before the adapter is detached; e.g. a video ending on
                // page 2 of 3 rebuilds every page and then returns the pager to page 2.
                val index: Int = blogDetailsViewPager.currentItem
                bannerViewPager?.notifyDataSetChanged()
                // Setting the adapter to null and back makes ViewPager drop and re-instantiate
                // every page.
                blogDetailsViewPager.setAdapter(null)
                blogDetailsViewPager.setAdapter(bannerViewPager)
                blogDetailsViewPager.setCurrentItem(index)
                // Clearing it makes later calls with false skip the rebuild until another video is
                // started.
                videoViewMain = null
            }
            dicBlog?.visibility = View.VISIBLE
        }
    }

    fun setCallStopScroll() {
        blogDetailsViewPager.stopAutoScroll()
    }

    override fun onDestroy() {
        // Playback is stopped before the activity is torn down.
        videoViewMain?.stopPlayback()
        super.onDestroy()
    }
}
