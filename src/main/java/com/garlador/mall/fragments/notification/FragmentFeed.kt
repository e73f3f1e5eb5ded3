/*
 * Lists notification feed entries read from the local database through DBHelper, in the reverse of
 * the order DBHelper returns them, and opens a detail screen when one is tapped. onViewCreated
 * stores the host activity and calls initComponent, which creates the DBHelper before anything
 * reads from it, registers a broadcast receiver and loads the list. The list reloads from the
 * database on a swipe refresh and whenever a "ToActivity" broadcast arrives, and each reload
 * builds a new list and adapter. The receiver stays registered until onDestroy.
 */
package com.garlador.mall.fragments.notification

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.news.ArticleDetailsActivity
import com.garlador.mall.activities.offer.OfferDetailsActivity
import com.garlador.mall.adapter.user.notification.FeedListAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.user.notificatio.NotificationFeedList
import com.garlador.mall.utils.NewIntentWithAnimationClearTop
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NewIntentWithDataModel

class FragmentFeed : Fragment(), FeedListAdapter.ClickListInterface {
    /**
     * Host activity, set in onViewCreated; clickFeedDetails casts it to launch screens, so it must
     * be set before any tap.
     */
    var context: Activity? = null
    var feedListAdapter: FeedListAdapter? = null
    lateinit var dbHelper: DBHelper
    lateinit var notificationFeedList: ArrayList<NotificationFeedList>

    companion object {
        @JvmStatic
        fun newInstance(): FragmentFeed = FragmentFeed()
            .apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = this@FragmentFeed.activity
        initComponent()

    }

    private fun initComponent() {
        // Must stay before callApiNotificationList, which reads through dbHelper; the lateinit
        // property would throw if the order were swapped.
        dbHelper = DBHelper(context = requireContext())
        registerReceiver()

        Constant.recyclerViewVerticalLayoutLayoutReverseLayout(
            requireActivity(),
            requireView().findViewById<RecyclerView>(
                R.id.rcFeedList
            )
        )
        callApiNotificationList()

        requireView()
            .findViewById<SwipeRefreshLayout>(R.id.srlFeedList).setOnRefreshListener {
                callApiNotificationList()
            }
    }

    /**
     * Rebuilds the feed from the database rather than a network call. It replaces
     * notificationFeedList, reverses the rows, and swaps in a fresh adapter wired back to this
     * fragment for taps. It then toggles the empty-state view.
     */
    private fun callApiNotificationList() {

        notificationFeedList = arrayListOf()

        notificationFeedList.addAll(dbHelper.readAllNotificationFeed())
        notificationFeedList.reverse()
        Log.e("AllFeed", notificationFeedList.toString())

        feedListAdapter = FeedListAdapter(requireActivity(), notificationFeedList)
        feedListAdapter!!.registerInterface(this@FragmentFeed)
        requireView().findViewById<RecyclerView>(R.id.rcFeedList).adapter = feedListAdapter
        // An empty result shows divNoData and hides the list; one or more rows do the opposite.
        if (notificationFeedList.size > 0) {
            isDataFound(true)
        } else {
            isDataFound(false)
        }
        // Clears the refresh spinner 2000 ms later, however long the reload took. The view null
        // check covers the view being destroyed in the meantime, where requireView would throw.
        Handler(Looper.getMainLooper()).postDelayed({
            if (
                (view?.findViewById<SwipeRefreshLayout>(
                    R.id.srlFeedList
                ) != null)
            ) {

                requireView().findViewById<SwipeRefreshLayout>(
                    R.id.srlFeedList
                ).isRefreshing = false
            }
        }, 2000)

    }


    private fun isDataFound(data: Boolean) {
        if (data) {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcFeedList).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcFeedList).visibility = View.GONE

        }
    }

    /**
     * Routes by notificationType using TextUtils.equals, which accepts null. "3" opens
     * OfferDetailsActivity with detailId, and "4" opens ArticleDetailsActivity with detailId under
     * BLOG_ID. Any other value, null included, goes to MainActivity.
     */
    override fun clickFeedDetails(notificationFeedList: NotificationFeedList, position: Int) {
        val notificationType = notificationFeedList!!.notificationType
        val detailId = notificationFeedList.detailId
        when {
            TextUtils.equals(notificationType, "3") -> {
                (context as Activity).NewIntentWithDataModel(
                    OfferDetailsActivity::class.java,
                    detailId,
                    true
                )
            }
            TextUtils.equals(notificationType, "4") -> {
                val data: HashMap<String, String?> = HashMap()
                data["BLOG_ID"] = detailId
                (context as Activity).NewIntentWithData(
                    ArticleDetailsActivity::class.java,
                    data,
                    false,
                    false
                )
            }
            else -> {
                (context as Activity).NewIntentWithAnimationClearTop(MainActivity::class.java, true)
            }
        }
    }


    /**
     * Shows the refresh spinner before reloading, so the delayed reset in callApiNotificationList
     * hides it again about two seconds later.
     */
    private val activityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlFeedList).isRefreshing = true
            callApiNotificationList()
        }
    }

    // register receiver method
    private fun registerReceiver() {
        // Only broadcasts whose action is exactly "ToActivity" trigger a reload.
        val intentFilter = IntentFilter("ToActivity")
        requireContext().registerReceiver(activityReceiver, intentFilter)
    }

    //////////////////////DESTROY BROD CAST RECEIVER CALL////////////////////////////////////////
    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered, for example when the view
        // was never created. The catch keeps that from crashing teardown.
        try {
            requireContext().unregisterReceiver(activityReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
