/*
 * Shows blog entries in a two-column grid, loaded through HomePresenter, with pull-to-refresh and
 * a back button. onCreate sets up the toolbar and calls FirstLoad, which wires the listeners,
 * attaches an empty adapter and starts a load through onRefresh. successBlog and hideProgress are
 * the HomeView callbacks that take the result: the first swaps in a new adapter over the response
 * data and the second stops the spinners. Tapping a cell opens BlogDetailsActivity with that
 * blog's id under the key "BLOG_ID".
 */
package com.garlador.mall.activities.news

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garlador.mall.R
import com.garlador.mall.controller.EmptyRecyclerView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogResponse
import com.garlador.mall.presenter.HomePresenter
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.views.HomeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class BlogActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, HomeView {

    lateinit var context: Context
    lateinit var blogList: ArrayList<BlogData>
    lateinit var blogListAdapter: BlogListAdapter
    lateinit var homePresenter: HomePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar?.setTitle(R.string.news)
        // This must be set before FirstLoad, because the presenter and the adapter are both built
        // from context.
        context = this
        findViewById<TextViewDrawableSize>(R.id.imgBack).setVisibility(View.VISIBLE)
        findViewById<TextViewDrawableSize>(R.id.imgMenu).setVisibility(View.GONE)
        FirstLoad()
    }

    fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        // SmartRefreshLayout's own pull-to-refresh is switched off, so the SwipeRefreshLayout
        // gesture is the only one that triggers onRefresh; over-scroll bounce stays on.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableOverScrollBounce(true)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorTitle)
        homePresenter = HomePresenter(context, this)
        // An empty adapter gives the grid an adapter before any data has arrived.
        blogListAdapter = BlogListAdapter(context, ArrayList())
        setGridLayoutManager(this, findViewById<EmptyRecyclerView>(R.id.listBlog), true, 2)
        findViewById<EmptyRecyclerView>(R.id.listBlog).setAdapter(blogListAdapter)
        // The spinner is shown by hand because onRefresh is called directly here, not by a swipe
        // gesture.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        onRefresh()
    }

    //Load Blog List
    override fun successBlog(data: BlogResponse) {
        // data.data must be an ArrayList at runtime, or this cast throws. A new adapter is built
        // rather than refilling the old one.
        blogList = data.data as ArrayList<BlogData>
        blogListAdapter = BlogListAdapter(context, blogList)
        findViewById<EmptyRecyclerView>(R.id.listBlog).setAdapter(blogListAdapter)
    }

    override fun onRefresh() {
        // The adapter holds its own list, so the rows already on screen stay until successBlog
        // replaces the adapter.
        blogList = ArrayList()
        homePresenter.getBlog()
    }

    override fun hideProgress() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // finishLoadmore runs only while a load-more is in progress.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh).isLoading()) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition animation is set after super, which has already begun finishing the
        // activity.
        NextPreviousAnimation(this, false, true)
    }

    inner class BlogListAdapter(var context: Context, val AdapterList: ArrayList<BlogData>) :
        RecyclerView.Adapter<BlogListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_blog_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val BlogItemDetail = AdapterList.get(position)
            // A blog with no images makes get(0) throw. The exception is logged and binding
            // carries on with the title and video row.
            try {
                LoadImage(
                    context, BlogItemDetail.images.get(0).image,
                    holder.imgProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", "" + e)
            }

            holder.lblTitle.setText(BlogItemDetail.title)

            // The type of the first image decides the video row: 0, 1 and 2 hide it and 3 shows
            // it. Any other value, or no image at all, leaves its visibility as it already was.
            when (BlogItemDetail.images.getOrNull(0)?.type) {
                0, 1 -> {
                    holder.llVideoTypeList.setVisibility(View.GONE)
                }
                2 -> {
                    holder.llVideoTypeList.setVisibility(View.GONE)
                }
                3 -> {
                    holder.llVideoTypeList.setVisibility(View.VISIBLE)
                }
            }

            // The click uses the position captured at bind time to look up the id passed as
            // "BLOG_ID".
            holder.itemView.setOnClickListener {
                var data = HashMap<String, Any>()
                data.put("BLOG_ID", AdapterList.get(position).id)
                NewIntentWithData(context as Activity, BlogDetailsActivity::class.java, data, false, false)
            }
            holder.itemView.setOnClickListener {
                var data = HashMap<String, Any>()
                data.put("BLOG_ID", AdapterList.get(position).id)
                NewIntentWithData(context as Activity, BlogDetailsActivity::class.java, data, false, false)
            }
        }

        /**
         * Appends only items not already in the list, as judged by equals, then redraws every row.
         * For example, [A, B] plus [B, C] gives [A, B, C].
         */
        fun AddAdapterList(addtoList: ArrayList<BlogData>) {
            for (item in addtoList)
                if (!AdapterList.contains(item))
                    AdapterList.add(item)
            notifyDataSetChanged()
        }

        /**
         * Looks up the cell's views once, when the holder is created, so binding does not search
         * the layout again.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblTitle = view.findViewById<TextView>(R.id.lblTitle)
            var llMain = view.findViewById<LinearLayout>(R.id.layoutMain)
            var imgProductImage = view.findViewById<SquareImageView>(R.id.imgProduct)
            var llVideoTypeList = view.findViewById<LinearLayout>(R.id.llVideoTypeList)
        }
    }

    /**
     * These HomeView callbacks are empty, so presenter errors show nothing to the user.
     */
    override fun showProgress() {
    }

    override fun error(e: Throwable) {
    }

    override fun errorBlog(e: Throwable) {
    }
}
