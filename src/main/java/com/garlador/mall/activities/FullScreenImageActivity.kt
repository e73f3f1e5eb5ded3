/*
 * Shows a car's images full screen in a swipeable pager that opens at a chosen image, with an
 * "n/total" counter and a close button. onCreate calls FirstLoad, which reads a HashMap extra
 * holding a position and a JSON string, parses the JSON into CarDetailsResponse and passes its
 * image list to loadImage. loadImage attaches the inner ImageViewPager adapter, moves to the
 * starting page and updates the counter on each page change.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.auto_scroll_view_pager.AutoScrollViewPager
import com.garlador.mall.model.car_sale.CarDetailsImageData
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation

class FullScreenImageActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var context: Context

    lateinit var carDetailsResponse: CarDetailsResponse
    /**
     * Zero-based index of the first image shown. FirstLoad sets it from "POSITION" before
     * loadImage reads it.
     */
    var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)
        context = this
        FirstLoad()
    }

    fun FirstLoad() {
        findViewById<ImageView>(R.id.imgClose).setOnClickListener(this)
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val data: HashMap<String, Any> =
                intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>

            // A missing or non-Int "POSITION" value makes this cast throw.
            position = data["POSITION"] as Int
            carDetailsResponse =
                Gson().fromJson(data["JSON"].toString(), CarDetailsResponse::class.java)

            loadImage(carDetailsResponse.images)


        }

    }

    fun loadImage(data: List<CarDetailsImageData>) {


        val adapter = ImageViewPager(context, data)

        val carImagesViewPager: AutoScrollViewPager = findViewById(R.id.carImagesViewPager)

        // A limit equal to the image count keeps every created page alive. With 8 images, all 8
        // views stay attached while swiping.
        carImagesViewPager.offscreenPageLimit = data.size
        carImagesViewPager.adapter = adapter
        // Set after the adapter so the pager has pages to move to.
        carImagesViewPager.currentItem = position


        val tvCount: TextView = findViewById(R.id.tvCount)
        // The counter is one-based. For example, position 2 of 5 images shows "3/5".
        tvCount.text = "" + (position + 1) + "/" + data.size



        carImagesViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // This parameter shadows the activity's position field, which is never updated here.
            override fun onPageSelected(position: Int) {

                findViewById<TextView>(R.id.tvCount).text = "" + (position + 1) + "/" + data.size
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, for both the back key and the close button.
        NextPreviousAnimation(this, false, true)

    }

    override fun onClick(view: View?) {
        // The !! throws if onClick is ever called with a null view.
        when (view!!.id) {
            R.id.imgClose -> onBackPressed()
        }
    }

    inner class ImageViewPager(
        private val context: Context,
        private val adapterList: List<CarDetailsImageData>
    ) : PagerAdapter() {

        override fun getCount(): Int = adapterList.size

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the inflated view itself as the page key, so a page matches
            // only its own view.
            return view == obj
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {

            val mInflater: LayoutInflater = LayoutInflater.from(context)
            val itemView =
                mInflater.inflate(R.layout.zoom_images_layout, view, false)!!

            val imgPager = itemView.findViewById<View>(R.id.imgPager) as ImageView

            LoadImage(context,
                adapterList[position].imagename, imgPager, false)

            view.addView(itemView, 0)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Returning null saves no adapter state, and restoreState ignores any it is given.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}


    }


}
