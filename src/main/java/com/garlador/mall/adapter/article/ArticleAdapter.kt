/*
 * Binds BlogData entries to item_article_cell_home rows, where each row holds two layouts and the
 * entry's is_feature_blog flag decides which one is shown. Both branches fill a title, a relative
 * age, a first image and a video marker. A shared tail then sets the bottom divider and the row
 * click. Taps go to a clickArticle listener set through registerInterface, which receives the
 * BlogData and its position.
 */
package com.garlador.mall.adapter.article

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.utils.LoadImage
import java.text.SimpleDateFormat
import java.util.Date

class ArticleAdapter(private val context: Activity, private val AdapterList: ArrayList<BlogData>) : RecyclerView.Adapter<ArticleAdapter.ViewHolder>() {
    /**
     * Null until registerInterface is called; taps before that are ignored.
     */
    private var onClickArticle: clickArticle? = null

    fun registerInterface(onClickArticleCell: clickArticle?) {
        onClickArticle = onClickArticleCell
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_article_cell_home, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val blog = AdapterList[position]

        // A featured entry shows llMain, hides llFeature and fills the views without the Feature
        // prefix. Any other entry fills the Feature views instead, and those have no subtitle.
        if (blog.is_feature_blog) {
            holder.llMain.visibility = View.VISIBLE
            holder.llFeature.visibility = View.GONE
            if (!TextUtils.isEmpty(blog.created_time)) {
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm")
                val date = sdf.parse(blog.created_time)
                val toDate = Date()
                val timeBetween = toDate.time - date.time
                //divide by 1000 to get difference in seconds
                var diffInMinute = timeBetween / 1000
                diffInMinute /= 60
                val diffInHours = diffInMinute / 60
                val s: String
                // The age is shown in whole hours once at least 60 minutes have passed, otherwise
                // in minutes. For example, 5,400,000 ms elapsed gives 5400 s, then 90 min and 1
                // hour, so the text is 1 followed by the hour_ago string, while 1,800,000 ms gives
                // 0 hours and shows 30 minutes.
                if (diffInHours > 0) {
                    s = diffInHours.toString() + " " + context.getString(R.string.hour_ago)
                } else {
                    s = diffInMinute.toString() + " " + context.getString(R.string.minutes_ago)
                }

                holder.tvDateAndTime.text = s

            } else {
                // With no created_time, the raw created_at string is shown as it is.
                holder.tvDateAndTime.text = blog.created_at
            }

            // If images is empty, indexing 0 throws. The catch logs it and clears the image
            // view, so no image is shown.
            try {
                LoadImage(context, blog.images[0].image, holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }

            holder.lblTitle.text = blog.title
            holder.tvSubTitle.text = blog.subtitle
            // The marker is hidden first because a recycled holder may still show it from an
            // earlier entry. It becomes visible only if some image has type 3, and the loop stops
            // at the first such image.
            holder.imgVideo.visibility = View.GONE

            val images = blog.images
            if (images.isNotEmpty()) {

                for (i in 0 until images.size) {
                    if (images[i].type == 3) {
                        holder.imgVideo.visibility = View.VISIBLE
                        break
                    }
                }
            }
        } else {
            holder.llMain.visibility = View.GONE
            holder.llFeature.visibility = View.VISIBLE
            // Same age computation as the featured branch, written to the Feature date view.
            if (!TextUtils.isEmpty(blog.created_time)) {
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm")
                val date = sdf.parse(blog.created_time)
                val toDate = Date()
                val timeBetween = toDate.time - date.time
                //divide by 1000 to get difference in seconds
                var diffInMinute = timeBetween / 1000
                diffInMinute /= 60
                val diffInHours = diffInMinute / 60
                val s: String
                if (diffInHours > 0) {
                    s = diffInHours.toString() + " " + context.getString(R.string.hour_ago)
                } else {
                    s = diffInMinute.toString() + " " + context.getString(R.string.minutes_ago)
                }

                holder.tvFeatureDateAndTime.text = s
            } else {
                holder.tvFeatureDateAndTime.text = blog.created_at
            }
            // As above, an empty images list lands in the catch and leaves the Feature image
            // cleared.
            try {
                LoadImage(context, blog.images[0].image, holder.imgFeatureProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgFeatureProductImage.setImageDrawable(null)
            }
            holder.lblFeatureTitle.text = blog.title
            // Reset before the scan, for the same recycling reason as imgVideo.
            holder.imgFeatureVideo.visibility = View.GONE

            val images = blog.images
            if (images.isNotEmpty()) {
                for (i in 0 until images.size) {
                    if (images[i].type == 3) {
                        holder.imgFeatureVideo.visibility = View.VISIBLE
                        break
                    }
                }
            }
        }
        // Only the last position hides the divider. INVISIBLE keeps the divider's space in the
        // layout, unlike GONE, and the else branch restores it on recycled holders.
        if (AdapterList.size - 1 == position) {
            holder.viewBottom.visibility = View.INVISIBLE
        } else {
            holder.viewBottom.visibility = View.VISIBLE
        }

        // The click passes the blog and the position captured at bind time, and reads the listener
        // field only when tapped.
        holder.itemView.setOnClickListener {
            if (onClickArticle != null) {
                onClickArticle!!.onClickArticleCell(blog, position)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var lblTitle = view.findViewById<TextView>(R.id.lblTitle)
        var tvSubTitle = view.findViewById<TextView>(R.id.tvSubTitle)
        var tvDateAndTime = view.findViewById<TextView>(R.id.tvDateAndTime)
        var imgProductImage = view.findViewById<ImageView>(R.id.imgProduct)
        var imgVideo = view.findViewById<ImageView>(R.id.imgVideo)
        var llMain = view.findViewById<LinearLayout>(R.id.llMain)


        var lblFeatureTitle = view.findViewById<TextView>(R.id.lblFeatureTitle)
        var tvFeatureDateAndTime = view.findViewById<TextView>(R.id.tvFeatureDateAndTime)
        var imgFeatureProductImage = view.findViewById<SquareImageView>(R.id.imgFeatureProduct)
        var imgFeatureVideo = view.findViewById<ImageView>(R.id.imgFeatureVideo)
        var llFeature = view.findViewById<LinearLayout>(R.id.llFeature)
        var llFeatureVideoType = view.findViewById<LinearLayout>(R.id.llFeatureVideoType)


        var viewBottom = view.findViewById<View>(R.id.viewBottom)

    }

    /**
     * Implemented by the host to receive taps on a row.
     */
    interface clickArticle {
        fun onClickArticleCell(articleCategory: BlogData, position: Int)
    }
}
