/*
 * Drives the mall home screen through a chain of presenter calls, where each success or error
 * callback starts the next request. firstLoad fetches the showcase data and then the announcement.
 * Banners, the menu row and blogs are requested after that, and the menu result leads to trending
 * products, then trending cars, then recent history and the guided showcase tour. The fragment
 * also keeps the cart and support-chat badges current and switches the category grid between
 * packages, services and products. It opens support chat through Freshchat. Inner adapters render
 * each list and read the fragment's state, such as selectedCategory, through their outer instance.
 */
package com.garlador.mall.fragments

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter

import com.androidnetworking.error.ANError
import com.facebook.FacebookSdk
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.Categories
import com.garlador.mall.activities.ChatActivity
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.PackageDetails
import com.garlador.mall.activities.ServicesActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.mall.NtiMallActivity
import com.garlador.mall.activities.news.BlogActivity
import com.garlador.mall.activities.news.BlogDetailsActivity
import com.garlador.mall.activities.product.ProductDetailsNewActivity
import com.garlador.mall.activities.product.ProductsActivity
import com.garlador.mall.activities.user.notification.NotificationActivity
import com.garlador.mall.adapter.product.RecentSearchAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.auto_scroll_view_pager.AutoScrollViewPager
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.banner.BannerData
import com.garlador.mall.model.car_sale.CarListData
import com.garlador.mall.model.car_sale.UsedCarResponse
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.home.AnnouncementResponse
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogResponse
import com.garlador.mall.model.home.MenuData
import com.garlador.mall.model.home.showcase.See_more_item
import com.garlador.mall.model.home.showcase.ShowCaseDataMain
import com.garlador.mall.model.home.showcase.Title_bar_item
import com.garlador.mall.model.home.showcase.Top_menu_item
import com.garlador.mall.model.home.showcase.showCaseDetails
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.products.RecommendedProducts
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.model.support.TopicListResponse
import com.garlador.mall.presenter.BannerPresenter
import com.garlador.mall.presenter.CarListPresenter
import com.garlador.mall.presenter.CategoryPresenter
import com.garlador.mall.presenter.HomePresenter
import com.garlador.mall.presenter.SupportPresenterChat
import com.garlador.mall.presenter.TrendingPresenter
import com.garlador.mall.presenter.main.AnnouncementPresenter
import com.garlador.mall.presenter.main.ShowCaseViewPresenter
import com.garlador.mall.utils.*
import com.garlador.mall.views.CarListView
import com.garlador.mall.views.CategoryView
import com.garlador.mall.views.HomeView
import com.garlador.mall.views.MallBannerView
import com.garlador.mall.views.TrendingView
import com.garlador.mall.views.main.AnnouncementView
import com.garlador.mall.views.main.ShowCaseView
import com.garlador.mall.views.support.SupportChatView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.xzl.marquee.library.MarqueeView

import kotlin.jvm.JvmStatic

import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.OnCompleteListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

/**
 * The fragment implements every presenter's view interface, so all network results come back into
 * the callbacks below. The Runnable side is the offline polling loop in run(), and
 * OnLoadmoreListener pages the recent-products list.
 */
class FragmentHome : Fragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, Runnable, MallBannerView, CategoryView, TrendingView,
    CarListView, HomeView, ShowCaseView, AnnouncementView, SupportChatView,
    RecentSearchAdapter.ClickRecentProduct, OnLoadmoreListener {
    lateinit var bannerPresenter: BannerPresenter
    lateinit var categoryPresenter: CategoryPresenter
    lateinit var trendingPresenter: TrendingPresenter
    lateinit var carTrendingPresenter: CarListPresenter
    /**
     * successMenu replaces this list. The showcase tour matches its action values against tour
     * entries, and an empty list makes the tour go straight to the see-more steps.
     */
    lateinit var menuList: ArrayList<MenuData>
    lateinit var trendingCarList: List<CarListData>
    lateinit var trendingProductsList: List<ProductsResponse>
    lateinit var trendingCarAdapter: TrendingCarAdapter
    lateinit var trendingProductsAdapter: TrendingProductsAdapter
    lateinit var categoryListAdapter: CategoryListAdapter
    lateinit var homePresenter: HomePresenter
    /**
     * This main-looper handler reposts run() while the device is offline, and onDestroyView
     * removes those pending posts.
     */
    lateinit var handler: Handler
    /**
     * successBanner builds a new pager adapter each time banners arrive.
     */
    var bannerViewPager: BannerViewPager? = null
    /**
     * successMenu or errorMenu sets this manager, and both run before the trending-car callbacks.
     * callShowCaseViewDisplay relies on that order when it unwraps the manager with !!.
     */
    var layoutManager: LinearLayoutManager? = null
    lateinit var showCaseViewPresenter: ShowCaseViewPresenter
    /**
     * This records the active category tab: 0 for packages, 1 for services, 2 for products.
     * onClick sets it, and CategoryListAdapter reads it at tap time to choose which screen a cell
     * opens.
     */
    var selectedCategory = 0
    lateinit var announcementPresenter: AnnouncementPresenter
    /**
     * Holds every page of recent history loaded so far. Its size is sent as the offset for the
     * next page, and firstLoad resets it to empty.
     */
    lateinit var recentList: ArrayList<RecommendedProducts>
    /**
     * The success callbacks keep each category list at exactly eight entries, so the tab grid has
     * a fixed size. onClick swaps the grid between these lists.
     */
    lateinit var categoryPackagesList: List<CategoryResponse>
    lateinit var categoryProductList: List<CategoryResponse>
    lateinit var categoryServiceList: List<CategoryResponse>
    /**
     * Set when the user taps skip inside a showcase step. The queue's completion listener then
     * stores the skip flag instead of asking MainActivity for its next tour.
     */
    var clickFinalSkip = false
    private var supportPresenterchat: SupportPresenterChat? = null
    /**
     * successSupport rebuilds this list from the topic names it receives.
     */
    private var tagsList: java.util.ArrayList<String>? = null
    /**
     * Holds the steps of the current tour. callShowCaseViewMenuItem replaces it, the add helpers
     * append to it, and seeMoreData shows it.
     */
    lateinit var queue: FancyShowCaseQueue
    /**
     * Refers to the showcase step built most recently by either builder helper.
     */
    private lateinit var fancyView: FancyShowCaseView
    /**
     * setCartItemCount creates a new helper on every call.
     */
    lateinit var dbHelper: DBHelper
    /**
     * Receives the trending-car "view more" tap. It stays null until setOpenFragmentListener is
     * called, and while it is null that tap does nothing.
     */
    var listener: openFragmentListener? = null

    /**
     * Refreshes the support-chat badge whenever a ToActivityChat broadcast arrives.
     * registerReceiver adds it and onDestroy removes it.
     */
    private val activityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            setFreshChatUnreadCount()
        }
    }

    /**
     * Reads no argument keys; newInstance attaches an empty bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Order matters here. The presenters and empty lists must exist before firstLoad, because the
     * callbacks it sets off write into those lists and call the next presenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(R.string.nti_mall)
        // Each presenter gets this fragment as its view, so its results return through the
        // callback methods of this class.
        supportPresenterchat = SupportPresenterChat(requireActivity(), this)
        showCaseViewPresenter = ShowCaseViewPresenter(requireContext(), this)
        announcementPresenter = AnnouncementPresenter(requireContext(), this)
        bannerPresenter = BannerPresenter(requireContext(), this)
        categoryPresenter = CategoryPresenter(requireContext(), this)
        trendingPresenter = TrendingPresenter(requireContext(), this)
        carTrendingPresenter = CarListPresenter(requireContext(), this)
        homePresenter = HomePresenter(requireContext(), this)
        selectedCategory = 0
        handler = Handler(Looper.getMainLooper())
        categoryPackagesList = java.util.ArrayList()
        categoryServiceList = java.util.ArrayList()
        categoryProductList = java.util.ArrayList()
        menuList = java.util.ArrayList()
        recentList = java.util.ArrayList()
        trendingCarList = java.util.ArrayList()
        trendingProductsList = java.util.ArrayList()

        // setGridLayoutManager is called for four lists. listRecent alone is set up with true and
        // 2, while the trending-car, blog and trending-product lists share false and 1.
        setGridLayoutManager(
            requireActivity(),
            requireView().findViewById(R.id.listTradingCar),
            false,
            1
        )
        setGridLayoutManager(requireActivity(), requireView().findViewById(R.id.listBlog), false, 1)
        setGridLayoutManager(
            requireActivity(),
            requireView().findViewById(R.id.listTradingProduct),
            false,
            1
        )
        setGridLayoutManager(requireActivity(), requireView().findViewById(R.id.listRecent), true, 2)
        // All of these taps go to onClick, which branches on the view id.
        requireView().findViewById<LinearLayout>(R.id.divServices).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divPackages).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divProducts).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCart).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivChatGeneralSupport).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divTradingCar).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divBlog).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divTradingProduct).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.divTradingCarViewMore).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgNotification).setOnClickListener(this)

        // Picks the chat icon matching the stored language: the cn image when the value equals
        // "cn", and the en image for any other value.
        if (TextUtils.equals(getLanguageType(requireActivity()), "cn")) {
            requireView().findViewById<ImageView>(R.id.ivChatGeneralSupport)
                .setImageResource(R.mipmap.ic_general_chat_cn)
        } else {
            requireView().findViewById<ImageView>(R.id.ivChatGeneralSupport)
                .setImageResource(R.mipmap.ic_general_chat_en)
        }

        // SmartRefreshLayout is used only for loading more, with its own pull-to-refresh switched
        // off, and its load-more calls onLoadmore. Pull-to-refresh is handled by the
        // SwipeRefreshLayout set up below, which calls onRefresh.
        RefreshLayoutHelper.initToLoadMoreStyle(
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh),
            this
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableRefresh(false)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeResources(R.color.colorTabSelected)

        // Starts the request chain and also sets both badges.
        firstLoad()

        fabAnimation()
        // Starts listening for chat broadcasts so the support badge updates while this screen is
        // open.
        registerReceiver()
    }

    /**
     * Branches on the tapped view's id. Each of the three category tabs highlights itself, clears
     * the other two backgrounds, and puts a new CategoryListAdapter over the stored list for that
     * tab.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ivCart -> {
                NewIntentWithAnimation(requireActivity(), NtiMallActivity::class.java, true, false)
            }
            R.id.imgNotification -> {
                NewIntentWithAnimation(
                    requireActivity(),
                    NotificationActivity::class.java,
                    false,
                    false
                )
            }

            // Services tab. Setting selectedCategory to 1 makes ordinary cells open
            // ServicesActivity and cell 7 open Categories on tab 1.
            R.id.divServices -> {
                requireView().findViewById<LinearLayout>(R.id.divPackages)
                    .setBackgroundResource(0)
                requireView().findViewById<LinearLayout>(R.id.divServices)
                    .setBackgroundResource(R.drawable.tab_selected_white)
                requireView().findViewById<LinearLayout>(R.id.divProducts)
                    .setBackgroundResource(0)
                categoryListAdapter =
                    CategoryListAdapter(requireContext(), categoryServiceList)
                requireView().findViewById<RecyclerView>(R.id.listCategory)
                    .setAdapter(categoryListAdapter)
                selectedCategory = 1
            }
            // Packages tab, which is also the default. Setting selectedCategory to 0 makes
            // ordinary cells open PackageDetails.
            R.id.divPackages -> {
                requireView().findViewById<LinearLayout>(R.id.divPackages)
                    .setBackgroundResource(R.drawable.tab_selected_white)
                requireView().findViewById<LinearLayout>(R.id.divServices)
                    .setBackgroundResource(0)
                requireView().findViewById<LinearLayout>(R.id.divProducts)
                    .setBackgroundResource(0)
                categoryListAdapter =
                    CategoryListAdapter(requireContext(), categoryPackagesList)
                requireView().findViewById<RecyclerView>(R.id.listCategory)
                    .setAdapter(categoryListAdapter)
                selectedCategory = 0
            }
            // Products tab. Setting selectedCategory to 2 makes ordinary cells open the product
            // list for the tapped category.
            R.id.divProducts -> {
                requireView().findViewById<LinearLayout>(R.id.divPackages)
                    .setBackgroundResource(0)
                requireView().findViewById<LinearLayout>(R.id.divServices)
                    .setBackgroundResource(0)
                requireView().findViewById<LinearLayout>(R.id.divProducts)
                    .setBackgroundResource(R.drawable.tab_selected_white)
                categoryListAdapter =
                    CategoryListAdapter(requireContext(), categoryProductList)
                requireView().findViewById<RecyclerView>(R.id.listCategory)
                    .setAdapter(categoryListAdapter)
                selectedCategory = 2
            }
            // Hands the tap to the registered listener. The safe call means nothing happens when
            // no listener was set.
            R.id.divTradingCarViewMore -> {
                listener?.openCar()
            }
            R.id.divTradingProduct -> {
                // FLAG true is the only extra sent here. The menu and category routes instead send
                // FLAG false together with a category id and name.
                val bundle = HashMap<String, Any>()
                bundle["FLAG"] = true
                NewIntentWithData(
                    requireActivity(),
                    ProductsActivity::class.java,
                    bundle,
                    false,
                    false
                )
            }
            R.id.ivChatGeneralSupport -> {
                // Freshchat opens only for a logged-in user. Otherwise the sign-in screen opens
                // and no chat is started.
                if (getIsLoginSuccess(requireActivity())) {
                    setFreshChat()
                } else {
                    NewIntentWithAnimation(requireActivity(), SignNewActivity::class.java, true, false)
                }
            }
            R.id.divBlog -> {
                NewIntentWithAnimation(requireActivity(), BlogActivity::class.java, false, false)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FragmentHome {
            // Builds the fragment with an empty argument bundle.
            return FragmentHome().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    /**
     * Clearing recentList makes the next recent-history request start at offset 0, so a refresh
     * reloads that list from the top. When online, the progress dialog stays up until successBlog,
     * errorBlog, successCarListResponse or errorTrendingCar hides it. Showcase data is fetched
     * only while no skip flag is stored; otherwise the chain goes straight to the announcement.
     */
    private fun firstLoad() {
        recentList = java.util.ArrayList()
        if (isNetworkConnectionAvailable(requireContext())) {
            requireContext().ShowProgressDialog()
            if (TextUtils.isEmpty(getShowCaseViewSkip(requireContext())))
                showCaseViewPresenter.showCaseView()
            else
                callNext()
        } else {
            // When offline, run() is posted after 10 ms and keeps polling until a connection
            // appears.
            handler.postDelayed(this, 10)
        }
        // Both badges are updated on every call, whether online or not.
        setFreshChatUnreadCount()
        setCartItemCount()
    }

    /**
     * Recounts the cart each time the fragment resumes, so items added on other screens appear on
     * return.
     */
    override fun onResume() {
        super.onResume()
        setCartItemCount()
    }

    /**
     * Adds the sizes of the two cart reads, one made with true and one with false. For example, 2
     * and 3 make the badge read "5", and a total of 0 hides the badge.
     */
    private fun setCartItemCount() {
        var count = 0
        dbHelper = DBHelper(requireContext())
        count += dbHelper.readAllPackageServiceCart(true).size
        count += dbHelper.readAllPackageServiceCart(false).size
        if (count > 0) {
            requireView().findViewById<TextView>(R.id.tvCartCount).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCartCount).text = count.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tvCartCount).visibility = View.GONE
        }
    }

    /**
     * Polling loop for an offline start. It checks the connection every 10 ms and hands over to
     * firstLoad once one is found. firstLoad checks again with isNetworkConnectionAvailable and
     * reposts this if that check still fails.
     */
    override fun run() {
        if (requireContext().CheckInternetConnection()) {
            firstLoad()
        } else {
            handler.postDelayed(this, 10)
        }
    }

    /**
     * The button starts hidden. Scrolling up (scrollY falling) hides it and scrolling down shows
     * it. Tapping it animates the scroll view's scrollY property back to 0 over 500 ms.
     */
    private  fun fabAnimation(){
        //set FAB
        requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                ObjectAnimator.ofInt(requireView().findViewById<NestedScrollView>(R.id.nsvMain), "scrollY", 0).setDuration(500).start()

            }
        })
        requireView().findViewById<NestedScrollView>(R.id.nsvMain).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if(scrollY < oldScrollY) {
                requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.fab).show()
            }
        })
    }

    /**
     * Pull-to-refresh reruns the whole chain from the showcase step onward.
     */
    override fun onRefresh() {
        firstLoad()
    }

    /**
     * The number of recent items already loaded is the offset. With 20 shown, the request asks
     * from 20, and successRecentProduct appends the returned page.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        trendingPresenter.getRecentHistory(recentList.size.toString())
    }

    /**
     * Stops the swipe spinner and, if one is running, the load-more footer. Every recent-history
     * result calls this, whether it succeeded or failed.
     */
    private fun hideSwipeRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).isLoading)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore()
    }

    /**
     * Opens product details with the tapped item serialized to JSON by Gson, its product_id, and
     * IsPackage set to false.
     */
    override fun clickRecentProductListData(dataModel: RecommendedProducts) {
        val bundle = HashMap<String, Any>()
        bundle["IsPackage"] = false
        bundle["Product"] = Gson().toJson(dataModel).toString()
        bundle["ProductID"] = dataModel.product_id
        NewIntentWithData(
            requireActivity(),
            ProductDetailsNewActivity::class.java,
            bundle,
            false,
            false
        )
    }

    /**
     * The progress and showcase hooks are empty. firstLoad and the end-of-chain callbacks show and
     * hide the progress dialog directly.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showShowCase() {
    }

    override fun hideProgressShowCase() {
    }

    /**
     * Stores the tour texts in Constant, where callShowCaseViewMenuItem and seeMoreData later look
     * them up by key, then moves on to the announcement.
     */
    override fun successShowCase(data: showCaseDetails) {
        Constant.setAllShowCaseViewData(data)
        callNext()
    }

    /**
     * A failed showcase request still moves on to the announcement, so the rest of the home screen
     * loads.
     */
    override fun errorShowCase(e: Throwable) {
        callNext()
    }

    /**
     * Second step of the chain. It is reached from firstLoad when the tour was skipped, or from
     * either showcase callback.
     */
    private fun callNext() {
        announcementPresenter.getAnnouncementPresenter()
    }

    override fun showAnnouncement() {

    }

    override fun hideAnnouncement() {
    }

    /**
     * Shows the text strip only for non-empty content and starts the marquee; empty content hides
     * the strip. callSequinceHomeApi runs inside the same try, so an exception in any of these
     * view calls is printed and the banner, menu and blog requests are not sent.
     */
    override fun successAnnouncement(data: AnnouncementResponse) {
        try {
            requireView().findViewById<LinearLayout>(R.id.hsvText).visibility = View.VISIBLE
            if (!TextUtils.isEmpty(data.content)) {
                requireView().findViewById<MarqueeView>(R.id.marquee).setText(data.content)
                requireView().findViewById<MarqueeView>(R.id.marquee).start()
            } else {
                requireView().findViewById<LinearLayout>(R.id.hsvText).visibility = View.GONE
            }

            callSequinceHomeApi()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Issues the banner, menu and blog requests. Of their callbacks, only successMenu and
     * errorMenu continue the chain, on to trending products.
     */
    private fun callSequinceHomeApi() {
        bannerPresenter.getMallBanner()
        categoryPresenter.getMenuList()
        homePresenter.getBlog()
    }

    /**
     * Hides the announcement strip but still goes on to the banner, menu and blog requests.
     */
    override fun errorAnnouncement(e: Throwable) {
        requireView().findViewById<LinearLayout>(R.id.hsvText).visibility = View.GONE
        callSequinceHomeApi()
    }


    /**
     * The null checks skip either container if findViewById does not find it in this layout. Both
     * containers are made visible before the pager is set up.
     */
    override fun successBanner(data: List<BannerData>) {

        if (requireView().findViewById<LinearLayout>(R.id.divTopBanner) != null) {
            requireView().findViewById<LinearLayout>(R.id.divTopBanner).visibility = View.VISIBLE
        }
        if (requireView().findViewById<LinearLayout>(R.id.llBannerAndCat) != null) {
            requireView().findViewById<LinearLayout>(R.id.llBannerAndCat).visibility = View.VISIBLE
        }

        try {

            // The offscreen limit equals the banner count, so every page stays created. With 5
            // banners, the pager keeps all 5 in memory.
            bannerViewPager = BannerViewPager(requireContext(), data)
            requireView().findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager)
                .setOffscreenPageLimit(data.size)
            requireView().findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager)
                .setAdapter(bannerViewPager)
            requireView().findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager)
                .setScrollFactor(8)
            requireView().findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager)
                .startAutoScroll(5000)

            // Dots appear only for two or more banners. A single banner or an empty list hides
            // them.
            if (data.size > 1) {
                requireView().findViewById<DotsIndicator>(R.id.dots_indicator).visibility =
                    View.VISIBLE
                requireView().findViewById<DotsIndicator>(R.id.dots_indicator)
                    .setViewPager(requireView().findViewById<AutoScrollViewPager>(R.id.carDetailsViewPager))
            } else {
                requireView().findViewById<DotsIndicator>(R.id.dots_indicator).visibility =
                    View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after the try, so it ends the swipe and load-more indicators even when the pager
        // setup threw.
        requireContext().HideSwipeBottomLoading(
            requireView().findViewById(R.id.swipeRefreshLayout),
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
        )

    }

    /**
     * Hides the progress dialog first. The blog section is shown only when data.data is non-null;
     * otherwise it keeps its layout visibility.
     */
    override fun successBlog(data: BlogResponse) {
        requireContext().HideProgressDialog()
        if (data.data != null && requireView().findViewById<LinearLayout>(R.id.divBlog) != null) {
            requireView().findViewById<LinearLayout>(R.id.divBlog).visibility = View.VISIBLE
            val adapter = BlogAdapter(requireContext(), data.data as ArrayList<BlogData>)
            requireView().findViewById<RecyclerView>(R.id.listBlog).adapter = adapter
        }
    }

    /**
     * Installs the horizontal layout manager that callShowCaseViewMenuItem later uses to find
     * laid-out menu cells. It then fills listCategory with MenuListAdapter and requests trending
     * products with an empty first argument, 6 and 0.
     */
    override fun successMenu(data: List<MenuData>) {
        if (requireView().findViewById<LinearLayout>(R.id.divCategory) != null) {
            requireView().findViewById<LinearLayout>(R.id.divCategory).visibility = View.VISIBLE
        }
        menuList = data as ArrayList<MenuData>
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.listCategory).layoutManager = layoutManager
        val adapter = MenuListAdapter(requireContext(), menuList)
        requireView().findViewById<RecyclerView>(R.id.listCategory).adapter = adapter
        trendingPresenter.getProductTrendingList("", 6, 0)
    }

    /**
     * Still installs the layout manager, so callShowCaseViewDisplay can unwrap it later, and still
     * continues to trending products.
     */
    override fun errorMenu(e: Throwable) {
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.listCategory).layoutManager = layoutManager
        trendingPresenter.getProductTrendingList("", 6, 0)
    }

    // Pads the list to eight cells, or trims it to eight and turns the last one into "more"
    override fun successCategoryPackage(data: List<CategoryResponse>) {
        if (requireView().findViewById<LinearLayout>(R.id.divCategory) != null) {
            requireView().findViewById<LinearLayout>(R.id.divCategory).visibility = View.VISIBLE
        }
        categoryPackagesList = data
        // Worked example: 5 items make the loop run for i = 6..8 and add three blank entries, and
        // 0 items add eight. 12 items are cut to the first eight, and index 7 becomes the "more"
        // cell with isBoolean true, which CategoryListAdapter draws with the more icon. A list of
        // exactly eight is left as it is.
        if (data.size != 8) {
            if (categoryPackagesList.size < 8) {
                // The cast to ArrayList needs the incoming list to be a mutable ArrayList. The
                // blanks are added to data itself, because categoryPackagesList points to the same
                // object.
                for (i in categoryPackagesList.size + 1..8)
                    (categoryPackagesList as java.util.ArrayList<CategoryResponse>).add(
                        CategoryResponse(
                            "",
                            0,
                            "",
                            0
                        )
                    )
            } else {
                // subList returns a view backed by data, and index 7 is the same object as data's
                // eighth element, so the relabelling is visible through both lists.
                categoryPackagesList = categoryPackagesList.subList(0, 8)
                categoryPackagesList[7].name = getString(R.string.more)
                categoryPackagesList[7].id = 0
                categoryPackagesList[7].sortorder = 0
                categoryPackagesList[7].isBoolean = true
            }

        }
        // Packages is the default tab (selectedCategory 0), so this callback puts its adapter on
        // screen right away.
        categoryListAdapter = CategoryListAdapter(requireContext(), categoryPackagesList)
        requireView().findViewById<RecyclerView>(R.id.listCategory).adapter = categoryListAdapter
    }

    /**
     * Applies the same eight-cell adjustment as for packages. This list is displayed only once the
     * services tab is tapped.
     */
    override fun successCategoryService(data: List<CategoryResponse>) {
        if (requireView().findViewById<LinearLayout>(R.id.divCategory) != null) {
            requireView().findViewById<LinearLayout>(R.id.divCategory).visibility = View.VISIBLE
        }
        categoryServiceList = data
        if (data.size != 8) {
            if (categoryServiceList.size < 8) {
                for (i in categoryServiceList.size + 1..8)
                    (categoryServiceList as java.util.ArrayList<CategoryResponse>).add(
                        CategoryResponse(
                            "",
                            0,
                            "",
                            0
                        )
                    )
            } else {
                categoryServiceList = categoryServiceList.subList(0, 8)
                categoryServiceList[7].name = getString(R.string.more)
                categoryServiceList[7].id = 0
                categoryServiceList[7].sortorder = 0
                categoryServiceList[7].isBoolean = true
            }
        }
    }

    /**
     * Applies the same eight-cell adjustment. This callback also ends the swipe and load-more
     * indicators.
     */
    override fun successCategoryProduct(data: List<CategoryResponse>) {
        if (requireView().findViewById<LinearLayout>(R.id.divCategory) != null) {
            requireView().findViewById<LinearLayout>(R.id.divCategory).visibility = View.VISIBLE
        }
        categoryProductList = data
        if (data.size != 8) {
            if (categoryProductList.size < 8) {
                for (i in categoryProductList.size + 1..8)
                    (categoryProductList as java.util.ArrayList<CategoryResponse>).add(
                        CategoryResponse(
                            "",
                            0,
                            "",
                            0
                        )
                    )
            } else {
                categoryProductList = categoryProductList.subList(0, 8)
                categoryProductList[7].name = getString(R.string.more)
                categoryProductList[7].id = 0
                categoryProductList[7].sortorder = 0
                categoryProductList[7].isBoolean = true
            }
        }

        requireContext().HideSwipeBottomLoading(
            requireView().findViewById(R.id.swipeRefreshLayout),
            requireView().findViewById(R.id.smartRefresh)
        )
    }

    /**
     * A non-empty page is appended, and a new adapter over the whole list replaces the old one. An
     * empty page hides the section only when nothing has been loaded yet, so earlier pages stay on
     * screen once the end of the list is reached.
     */
    override fun successRecentProduct(data: List<RecommendedProducts>) {
        if (data.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.divRecent).visibility = View.VISIBLE
            recentList.addAll(data)
            val adapter = RecentSearchAdapter(
                requireContext() as Activity,
                recentList
            )
            // Registers this fragment so taps on recent items reach clickRecentProductListData.
            adapter.registerInterface(this)
            requireView().findViewById<RecyclerView>(R.id.listRecent).adapter = adapter
        } else {
            if (recentList.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.divRecent).visibility = View.GONE
            }
        }
        hideSwipeRefreshLayout()
    }

    override fun errorRecentProduct(e: Throwable) {
        hideSwipeRefreshLayout()
    }

    /**
     * Calls onError only while the fragment is attached. The cast means the presenter must pass an
     * ANError, since any other Throwable throws ClassCastException here.
     */
    override fun error(e: Throwable) {
        if (context != null) {
            requireContext().onError(e as ANError)
        }
    }

    /**
     * Hides only the top banner; llBannerAndCat is still made visible. onError runs first, with
     * the same ANError cast as in error().
     */
    override fun errorBanner(e: Throwable) {
        requireView().findViewById<LinearLayout>(R.id.divTopBanner).visibility = View.GONE
        requireContext().onError(e as ANError)


        if (requireView().findViewById<LinearLayout>(R.id.llBannerAndCat) != null) {
            requireView().findViewById<LinearLayout>(R.id.llBannerAndCat).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the progress dialog so a failed blog request does not leave it on screen.
     */
    override fun errorBlog(e: Throwable) {
        requireContext().onError(e as ANError)
        requireContext().HideProgressDialog()
        getShowCaseViewSkip(requireContext())
    }

    /**
     * Appends eight blank entries to whatever the list holds and displays them, because packages
     * is the default tab. Starting from an empty list, this gives a grid of eight blank cells.
     */
    override fun errorCategoryPackage(e: Throwable) {
        for (i in 0..7)
            (categoryPackagesList as ArrayList<CategoryResponse>).add(CategoryResponse("", 0, "", 0))
        categoryListAdapter = CategoryListAdapter(requireContext(), categoryPackagesList)
        requireView().findViewById<RecyclerView>(R.id.listCategory).adapter = categoryListAdapter
    }

    /**
     * Appends eight blank entries that the services tab shows if it is tapped later.
     */
    override fun errorCategoryService(e: Throwable) {
        for (i in 0..7)
            (categoryServiceList as ArrayList<CategoryResponse>).add(CategoryResponse("", 0, "", 0))
    }

    override fun errorCategoryProduct(e: Throwable) {
        for (i in 0..7)
            (categoryProductList as ArrayList<CategoryResponse>).add(CategoryResponse("", 0, "", 0))
    }

    override fun errorTrendingPackage(e: Throwable) {
        requireContext().onError(e as ANError)
    }

    /**
     * Trending package and service results are not used on this screen.
     */
    override fun successTrendingPackage(data: List<PackagesResponse>) {
    }

    override fun successTrendingService(data: List<ServicesResponse>) {
    }

    override fun errorTrendingService(e: Throwable) {
        requireContext().onError(e as ANError)
    }

    /**
     * A failed product request still moves on to trending cars, so the tour and recent history are
     * reached either way.
     */
    override fun errorTrendingProduct(e: Throwable) {
        requireContext().onError(e as ANError)
        carTrendingPresenter.getCarTrendingList()
    }

    /**
     * Shows the section, fills it and then requests trending cars. seeMoreData later checks this
     * section's visibility before adding its see-more step.
     */
    override fun successTrendingProduct(data: List<ProductsResponse>) {
        requireView().findViewById<LinearLayout>(R.id.divTradingProduct).visibility = View.VISIBLE
        trendingProductsList = data
        trendingProductsAdapter =
            TrendingProductsAdapter(requireContext(), trendingProductsList)
        requireView().findViewById<RecyclerView>(R.id.listTradingProduct).adapter =
            trendingProductsAdapter
        carTrendingPresenter.getCarTrendingList()
    }

    /**
     * Ends the chain like successCarListResponse but without a car list. It hides the dialog, runs
     * the tour and the redirect, and requests the first recent-history page at once, where the
     * success path waits 200 ms.
     */
    override fun errorTrendingCar(e: Throwable) {
        requireContext().onError(e as ANError)
        requireContext().HideProgressDialog()
        callShowCaseViewDisplay()
        trendingPresenter.getRecentHistory(recentList.size.toString())
    }

    /**
     * The tour is built only while no skip flag is stored. The cast assumes the host is
     * MainActivity, and the notification redirect runs whether or not the tour was built.
     */
    private fun callShowCaseViewDisplay() {
        if (TextUtils.isEmpty(getShowCaseViewSkip(requireContext())))
            callShowCaseViewMenuItem(layoutManager!!)
        (activity as MainActivity).callNotificationClickToRedirect()

    }

    /**
     * Hides the progress dialog. The car section appears only when response.data is non-null.
     */
    override fun successCarListResponse(response: UsedCarResponse) {
        requireContext().HideProgressDialog()
        if (response.data != null) {
            requireView().findViewById<LinearLayout>(R.id.divTradingCar).visibility = View.VISIBLE
            trendingCarList = response.data!!
            trendingCarAdapter =
                TrendingCarAdapter(requireContext(), trendingCarList)
            requireView().findViewById<RecyclerView>(R.id.listTradingCar).adapter =
                trendingCarAdapter
        }
        callShowCaseViewDisplay()

        // Requests recent history 200 ms later on the main looper, after the tour setup above has
        // run. recentList.size is the offset.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            trendingPresenter.getRecentHistory(recentList.size.toString())
        }, 200)
    }

    /**
     * A view counts as visible when it is shown (it and every ancestor are visible and it is
     * attached) and its global visible rectangle overlaps the screen. On a 1080 x 1920 display, a
     * view whose rectangle starts at y = 2000 gives false.
     */
    fun isVisible(view: View?): Boolean {
        if (view == null) {
            return false
        }
        if (!view.isShown) {
            return false
        }
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return rect.intersect(
            Rect(
                0,
                0,
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
        )
    }

    fun setOpenFragmentListener(listener: openFragmentListener) {
        this.listener = listener
    }

    /**
     * Binds one trending car per cell, using the home card layout shared with products. The
     * discount, popular and banner parts of that layout are always hidden for cars.
     */
    inner class TrendingCarAdapter(
        var context: Context,
        adapterList: List<CarListData>
    ) : RecyclerView.Adapter<TrendingCarAdapter.ViewHolder>() {
        private val AdapterList: List<CarListData> = adapterList

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var lblServiceName: TextView = itemView.findViewById(R.id.lblServiceName)
            var lblServiceCode: TextView = itemView.findViewById(R.id.lblServiceCode)
            var lblServicePrice: TextView = itemView.findViewById(R.id.lblServicePrice)
            var imgProductImage: ImageView = itemView.findViewById(R.id.imgProductImage)
            var llMain: LinearLayout = itemView.findViewById(R.id.llMain)
            var tvDiscountPrice: TextView = itemView.findViewById(R.id.tvDiscountPrice)
            var llOff: LinearLayout = itemView.findViewById(R.id.llOff)
            var ivPopular: ImageView = itemView.findViewById(R.id.ivPopular)
            var ivRightBanner: ImageView = itemView.findViewById(R.id.ivRightBanner)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_package_service_product_car_home, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]
            try {
                // img[0] throws for a car with no images. The catch logs it and clears the image,
                // so a recycled cell does not keep another car's picture.
                LoadImage(context, data.img[0].imagename, holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList[position].ad_title
            // The price text is the currency symbol, a space, then sell_price formatted by
            // CurrencyFormat.
            holder.lblServicePrice.text = getCurrencySymbol(context) + " " + CurrencyFormat(
                data.sell_price
            )
            // The strike-through text and paint flag are set, but the view is hidden a line later.
            holder.tvDiscountPrice.text = "HK$ 0"
            holder.tvDiscountPrice.setPaintFlags(holder.tvDiscountPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            holder.tvDiscountPrice.visibility = View.GONE
            holder.llOff.visibility = View.GONE
            holder.ivPopular.visibility = View.GONE
            holder.ivRightBanner.visibility = View.GONE
            // The car opens on its own details screen.
            holder.itemView.setOnClickListener(TrendingCarClickListener(this, data))
        }
    }

    /**
     * The first menu cell opens the product list with FLAG false and that category's id and name.
     * Every other cell opens the product list with that item's id and name.
     */
    inner class MenuListAdapter(val context: Context, list: ArrayList<MenuData>) :
        RecyclerView.Adapter<MenuListAdapter.ViewHolder>() {
        val AdapterList: ArrayList<MenuData> = list
        val fragment get() = this@FragmentHome

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var lblCategoryName: TextView = itemView.findViewById(R.id.lblCategoryName)
            var imgCategory: SquareImageView = itemView.findViewById(R.id.imgCategory)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_service_category_cell, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Entries with a name load thumb_url with a blank placeholder and the no-category icon
            // as fallback. Entries without a name get only the blank image.
            if (!TextUtils.isEmpty(AdapterList[position].name))
                LoadImage(
                        context as Activity,
                        AdapterList[position].thumb_url,
                        holder.imgCategory,
                        R.drawable.blank,
                        R.mipmap.ic_no_category
                )
            else
                LoadImage(context as Activity, R.drawable.blank, holder.imgCategory)
            holder.lblCategoryName.text = AdapterList[position].name
            // The click listener captures position at bind time, so it branches on the cell's
            // index when it was bound.
            holder.itemView.setOnClickListener {
                if (position == 0) {
                    val bundle = HashMap<String, Any>()
                    bundle["FLAG"] = false
                    // id!! throws if the first menu entry has no id.
                    bundle["ROOT_CATEGORY"] = AdapterList[position].id!!.toString()
                    bundle["SUB_CATEGORY_NAME"] = AdapterList[position].name.toString()
                    NewIntentWithData(
                        requireActivity(),
                        ProductsActivity::class.java,
                        bundle,
                        false,
                        false
                    )
                } else {
                    // The other menu items are routed by their action.
                    MenuClickListener(this, position).onClick(it)
                }
            }

            // Each cell becomes a square a quarter of the screen width wide. For example, a 1080
            // px wide screen gives 270 x 270 px cells, so four fit across.
            val metrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            val width = metrics.widthPixels
            val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
            params.width = width / 4
            params.height = width / 4
            holder.itemView.layoutParams = params
        }
    }

    /**
     * Renders the category grid for whichever list onClick or a success callback passes in. Taps
     * branch on the fragment's selectedCategory when the tap happens, not when the adapter was
     * created.
     */
    inner class CategoryListAdapter(val context: Context, list: List<CategoryResponse>) :
            RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {
        private val AdapterList: List<CategoryResponse> = list

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var lblCategoryName: TextView = itemView.findViewById(R.id.lblCategoryName)
            var imgCategory: SquareImageView = itemView.findViewById(R.id.imgCategory)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_service_category_cell, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Only index 7 can show the more icon, and only when a success callback set isBoolean
            // on it. Named cells load iconImage, and blank entries get the blank drawable.
            if (position == 7 && AdapterList[position].isBoolean)
                LoadImage(context as Activity, R.mipmap.ic_more, holder.imgCategory)
            else if (!TextUtils.isEmpty(AdapterList[position].name))
                LoadImage(
                        context as Activity,
                        AdapterList[position].iconImage,
                        holder.imgCategory,
                        R.drawable.blank,
                        R.mipmap.ic_no_category
                )
            else
                LoadImage(context as Activity, R.drawable.blank, holder.imgCategory)
            holder.lblCategoryName.text = AdapterList[position].name
            holder.itemView.setOnClickListener { view: View? ->
                if (selectedCategory == 0) {
                    // Any tap on index 7 opens Categories with SelectedTabPosition equal to the
                    // current tab, whether or not that cell was turned into "more".
                    if (position == 7) {
                        NewIntentWithData(
                            requireActivity(),
                            Categories::class.java,
                            hashMapOf("SelectedTabPosition" to 0),
                            false,
                            false)
                    } else {
                        // Packages open PackageDetails with the whole category entry serialized to
                        // JSON by Gson.
                        NewIntentWithData(
                            requireActivity(),
                            PackageDetails::class.java,
                            Gson().toJson(AdapterList[position]),
                            false)
                    }


                } else if (selectedCategory == 1) {
                    if (position == 7) {
                        NewIntentWithData(
                            requireActivity(),
                            Categories::class.java,
                            hashMapOf("SelectedTabPosition" to 1),
                            false,
                            false)
                    } else {
                        // On the services tab, every cell except index 7 opens ServicesActivity
                        // with no extras.
                        NewIntentWithAnimation(requireActivity(), ServicesActivity::class.java, false, false)
                    }
                } else if (selectedCategory == 2) {
                    if (position == 7) {
                        NewIntentWithData(
                            requireActivity(),
                            Categories::class.java,
                            hashMapOf("SelectedTabPosition" to 2),
                            false,
                            false)
                    } else {
                        // Products open the product list for this category, with FLAG false, its
                        // id as ROOT_CATEGORY and its name as SUB_CATEGORY_NAME.
                        NewIntentWithData(
                            requireActivity(),
                            ProductsActivity::class.java,
                            hashMapOf(
                                "FLAG" to false,
                                "ROOT_CATEGORY" to AdapterList[position].id.toString(),
                                "SUB_CATEGORY_NAME" to AdapterList[position].name
                            ),
                            false,
                            false)
                    }
                }
            }

            // Uses the same quarter-width square sizing as the menu cells.
            val metrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            val height = metrics.heightPixels
            val width = metrics.widthPixels
            val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
            params.width = width / 4
            params.height = width / 4
            holder.itemView.layoutParams = params
        }
    }

    /**
     * Renders trending products; on each card only the name, code and price parts are shown.
     */
    inner class TrendingProductsAdapter(
        var context: Context,
        list: List<ProductsResponse>
    ) : RecyclerView.Adapter<TrendingProductsAdapter.ViewHolder>() {
        val AdapterList: List<ProductsResponse> = list

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var lblServiceName: TextView = itemView.findViewById(R.id.lblServiceName)
            var lblServiceCode: TextView = itemView.findViewById(R.id.lblServiceCode)
            var lblServicePrice: TextView = itemView.findViewById(R.id.lblServicePrice)
            var ivProductImage: ImageView = itemView.findViewById(R.id.ivProductImage)
            var llMain: LinearLayout = itemView.findViewById(R.id.llMain)
            var tvDiscountPrice: TextView = itemView.findViewById(R.id.tvDiscountPrice)
            var llOff: LinearLayout = itemView.findViewById(R.id.llOff)
            var ivPopular: ImageView = itemView.findViewById(R.id.ivPopular)
            var ivRightBanner: ImageView = itemView.findViewById(R.id.ivRightBanner)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_package_service_product_cell_home_new, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {

            try {
                // Uses the first image of the first variant. A product with no variants or no
                // images throws, and the catch leaves the cell without an image.
                loadImageTrandingPro(
                    context,
                    AdapterList[position].variant[0].image[0],
                    holder.ivProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.ivProductImage.setImageDrawable(null)
            }


            holder.lblServiceName.text = AdapterList[position].product_name
            // firstOrNull leaves code and price empty instead of throwing when a product has no
            // variant. In that case the price text is just the currency symbol followed by a
            // space.
            holder.lblServiceCode.text = AdapterList[position].variant.firstOrNull()?.code ?: ""
            holder.lblServicePrice.text = getCurrencySymbol(context) + " " + (AdapterList[position].variant.firstOrNull()?.sale_price?.toString() ?: "")
            holder.tvDiscountPrice.text = "HK$ 0"
            holder.tvDiscountPrice.setPaintFlags(holder.tvDiscountPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            holder.tvDiscountPrice.visibility = View.GONE
            holder.llOff.visibility = View.GONE
            holder.ivPopular.visibility = View.GONE
            holder.ivRightBanner.visibility = View.GONE

            holder.itemView.setOnClickListener {
                val bundle = HashMap<String, Any>()
                bundle["IsPackage"] = false
                bundle["Product"] = Gson().toJson(AdapterList[position]).toString()
                // ProductID is sent as a string built from id.
                bundle["ProductID"] = AdapterList[position].id.toString()+""
                NewIntentWithData(
                    requireActivity(),
                    ProductDetailsNewActivity::class.java,
                    bundle,
                    false,
                    false
                )
            }
        }
    }

    /**
     * Renders blog posts with a title, the created_at text and the first image; taps go to
     * BlogClickListener.
     */
    inner class BlogAdapter(var context: Context, val AdapterList: ArrayList<BlogData>) : RecyclerView.Adapter<BlogAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var lblTitle: TextView = itemView.findViewById(R.id.lblTitle)

            var llMain: LinearLayout = itemView.findViewById(R.id.layoutMain)
            var imgProductImage: SquareImageView = itemView.findViewById(R.id.imgProduct)

            var tvDateAndTime: TextView = itemView.findViewById(R.id.tvDateAndTime)
            var llVideoType: LinearLayout = itemView.findViewById(R.id.llVideoType)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_blog_cell_home, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]


            try {
                // images[0] throws for a post without images, and the catch clears the image view.
                LoadImage(context, data.images[0].image, holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }


            holder.lblTitle.text = data.title
            holder.tvDateAndTime.text = data.created_at
            // Only media type 3 shows the video marker; types 0 to 2 hide it.
            when (data.images.getOrNull(0)?.type) {
                0 -> {
                    holder.llVideoType.visibility = View.GONE
                }
                1 -> {
                    holder.llVideoType.visibility = View.GONE
                }
                2 -> {
                    holder.llVideoType.visibility = View.GONE
                }
                3 -> {
                    holder.llVideoType.visibility = View.VISIBLE
                }
            }

            // The blog's id goes to BlogDetailsActivity as BLOG_ID.
            holder.itemView.setOnClickListener(BlogClickListener(this, position))
        }
    }

    /**
     * Supplies banner pages on demand. saveState returns null and restoreState does nothing, so
     * the adapter keeps no page state when the pager is recreated.
     */
    inner class BannerViewPager(private val context: Context, list: List<BannerData>) :
            PagerAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private val AdapterList: List<BannerData> = list


        override fun getCount(): Int {
            return AdapterList.size
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            // Each page is inflated without attaching, its image is loaded with no placeholder,
            // and it is added at index 0 of the container. The page view is returned as its own
            // key, which isViewFromObject compares by identity.
            val imageLayout: View = inflater.inflate(R.layout.slidingimages_layout, view, false)
            val imageView = imageLayout.findViewById<View>(R.id.imgPager) as ImageView
            LoadImageNoPlaceHolder(context, AdapterList[position].url, imageView)
            view.addView(imageLayout, 0)
            return imageLayout
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun saveState(): Parcelable? {
            return null
        }
    }

    /**
     * Builds a new tour queue. It first adds the cart and support title-bar steps when Constant
     * has texts for those keys. After listCategory is laid out, it adds one step per laid-out menu
     * cell that has a matching tour entry, and seeMoreData then adds the see-more steps and shows
     * the queue.
     */
    private fun callShowCaseViewMenuItem(layoutManager: LinearLayoutManager) {
        queue = FancyShowCaseQueue()
        try {
            val showCaseViewDataTitleBarMenu: Title_bar_item? = Constant.getShowCaseViewDataTitleBarMenu("cart_title_bar")
            if (showCaseViewDataTitleBarMenu != null) {
                val title: String? = showCaseViewDataTitleBarMenu.title
                val description: String? = showCaseViewDataTitleBarMenu.description
                // title!! and description!! throw when the stored item lacks either one. The catch
                // below then prints it, and the rest of this try block is skipped.
                val showCaseDataMain = ShowCaseDataMain(title!!, description!!)
                addShowCaseViewTitleBar(requireView().findViewById(R.id.llTitleBarCart), showCaseDataMain)
            }
            val showCaseViewDataTitleBarMenu1: Title_bar_item? = Constant.getShowCaseViewDataTitleBarMenu("support_title_bar")
            if (showCaseViewDataTitleBarMenu1 != null) {
                val title1: String? = showCaseViewDataTitleBarMenu1.title
                val description1: String? = showCaseViewDataTitleBarMenu1.description
                val showCaseDataMain1 = ShowCaseDataMain(title1!!, description1!!)
                addShowCaseViewTitleBar(requireView().findViewById(R.id.llTitleBarSupport), showCaseDataMain1)
            }

            if (menuList.isNotEmpty() && requireView().findViewById<RecyclerView>(R.id.listCategory) != null) {
                // The listener waits for a layout pass with a non-zero size, because
                // findViewByPosition returns null for cells that are not laid out yet.
                view?.findViewById<RecyclerView>(R.id.listCategory)!!.getViewTreeObserver()
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {

                                val width: Int = view?.findViewById<RecyclerView>(R.id.listCategory)!!.getWidth()
                                val height: Int = view?.findViewById<RecyclerView>(R.id.listCategory)!!.getHeight()
                                // A pass with zero width or height returns early and leaves the
                                // listener registered, so it fires again on the next layout.
                                if (width <= 0 || height <= 0) return

                                // Ensure the view has been laid out before accessing its dimensions:
                                if (width > 0 && height > 0) {
                                    // Once the list has a size, the listener removes itself, so
                                    // the menu steps are added only once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        view?.findViewById<RecyclerView>(R.id.listCategory)?.getViewTreeObserver()
                                                ?.removeOnGlobalLayoutListener(this)
                                    } else {
                                        view?.findViewById<RecyclerView>(R.id.listCategory)?.getViewTreeObserver()
                                                ?.removeGlobalOnLayoutListener(this)
                                    }
                                }

                                val topMenuItem: ArrayList<Top_menu_item> = java.util.ArrayList()
                                topMenuItem.addAll((Constant.getShowCaseViewDataTopMenu()))
                                // For each menu cell, the first tour item with the same action
                                // wins, and cells without a laid-out view get no step. For
                                // example, menu actions A, B, C with tour items for C and A add
                                // steps in menu order: A, then C.
                                for (i in 0 until menuList.size) {
                                    val action = menuList[i].action
                                    for (j in topMenuItem.indices) {
                                        val action1 = topMenuItem[j].action
                                        val title = topMenuItem[j].title
                                        val description = topMenuItem[j].description
                                        if (action1 == action) {
                                            if (layoutManager.findViewByPosition(i) != null) {
                                                val showCaseDataMain = ShowCaseDataMain(title, description)
                                                addShowCaseView(layoutManager.findViewByPosition(i)!!.findViewById(R.id.llMenuMainItem), showCaseDataMain)
                                            }
                                            break
                                        }
                                    }
                                }
                                // seeMoreData shows the queue, so it must run after the menu steps
                                // are queued.
                                seeMoreData()

                            }

                        })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With no menu items the layout listener is never added, so seeMoreData is called here to
        // add the see-more steps and show the queue.
        if (menuList.isEmpty()) {
            seeMoreData()
        }


    }

    /**
     * Adds the product see-more step only when the trending-product section is visible. It adds
     * the car see-more step only when checkTrendingCarSeeMore finds that view fully on screen.
     */
    private fun seeMoreData() {
        val showCaseViewData: See_more_item? = Constant.getShowCaseViewDataSeeMoreObj("product_see_more")
        if (showCaseViewData != null) {
            val title: String? = showCaseViewData.title
            val description: String? = showCaseViewData.description
            if (requireView().findViewById<LinearLayout>(R.id.divTradingProduct).visibility == View.VISIBLE) {
                val showCaseDataMain = ShowCaseDataMain(title!!, description!!)
                addShowCaseViewSeeMore(requireView().findViewById(R.id.llProductSeeMore), showCaseDataMain)
            }
        }

        val showCaseViewData5: See_more_item? = Constant.getShowCaseViewDataSeeMoreObj("car_see_more")
        if (showCaseViewData5 != null) {
            val title5: String? = showCaseViewData5.title
            val description5: String? = showCaseViewData5.description
            if (checkTrendingCarSeeMore()){
                val showCaseDataMain = ShowCaseDataMain(title5!!, description5!!)
                addShowCaseViewSeeMore(requireView().findViewById(R.id.llTrendingCarSeeMore), showCaseDataMain)
            }
        }

        // Shows every step queued so far: title bar, menu cells, then see-more.
        queue.show()
        // The completion listener is set after show(). When the queue completes, a tour ended by
        // skip stores the skip flag; otherwise the host MainActivity starts its next tour.
        queue.setCompleteListener(object : OnCompleteListener {
            override fun onComplete() {
                Log.e("ShowHomeMenu", "Yes")
                if (clickFinalSkip) {
                    // set show case view skip
                    setShowCaseViewSkip(requireContext(), "Skip")
                } else {
                    (activity as MainActivity).callTapTargetShowMeView()
                }
            }

        })


    }

    /**
     * Returns true only when the car section is not gone and its see-more view is fully on screen.
     * For example, a 300 x 80 view whose visible rectangle is 300 x 40 is cut off and gives false,
     * as does a view with no visible part.
     */
    private fun checkTrendingCarSeeMore() : Boolean {

        if (requireView().findViewById<LinearLayout>(R.id.divTradingCar).visibility == View.GONE) {
            return false
        }

        val scrollBounds = Rect()

        val viewList = requireView().findViewById<LinearLayout>(R.id.llTrendingCarSeeMore)

        if (viewList.getGlobalVisibleRect(scrollBounds)) {
            if ((viewList.height ==  scrollBounds.height()) && (viewList.width == scrollBounds.width())) {
                Log.e("IsVisibleTrendingCar", "Yes")
                return true
            } else {
                Log.e("IsVisibleTrendingCar", "Npo")
                return false
            }
        } else {
            Log.e("IsVisibleTrendingCar", "Npo")
            return false;
        }

    }

    /**
     * Applies the same full-visibility test to the blog section's see-more view.
     */
    private fun checkBlogSeeMore() : Boolean {

        if (requireView().findViewById<LinearLayout>(R.id.divBlog).visibility == View.GONE) {
            return false
        }

        val scrollBounds = Rect()
        val viewList = requireView().findViewById<LinearLayout>(R.id.llNewsSeeMore)

        if (viewList.getGlobalVisibleRect(scrollBounds)) {
            if ((viewList.height ==  scrollBounds.height()) && (viewList.width == scrollBounds.width())) {
                Log.e("IsVisibleTrendingCar", "Yes")
                return true
            } else {
                Log.e("IsVisibleTrendingCar", "Npo")
                return false
            }
        } else {
            Log.e("IsVisibleTrendingCar", "Npo")
            return false;
        }

    }

    /**
     * Lets whatever is passed to setOpenFragmentListener open the car listing when the
     * trending-car view-more area is tapped.
     */
    interface openFragmentListener {
        fun openCar()
    }

    /**
     * addShowCaseView and addShowCaseViewSeeMore build the same kind of step. The title-bar
     * variant differs only in its layout and a green focus border.
     */
    private fun addShowCaseView(views: LinearLayout, showCaseDataMain: ShowCaseDataMain) {
        // The !! holds because addFancyCaseView returns the step it has just built.
        queue.add(addFancyCaseView(views, showCaseDataMain)!!)
    }

    private fun addShowCaseViewSeeMore(views: LinearLayout, showCaseDataMain: ShowCaseDataMain) {
        queue.add(addFancyCaseView(views, showCaseDataMain)!!)
    }

    private fun addShowCaseViewTitleBar(views: LinearLayout, showCaseDataMain: ShowCaseDataMain) {
        queue.add(addFancyCaseViewTitleBar(views, showCaseDataMain)!!)
    }

    /**
     * The inflate callback uses the showcase built by this call, so the content is attached to
     * its own step.
     */
    private fun addFancyCaseView(views: View, showCaseDataMain: ShowCaseDataMain): FancyShowCaseView? {
        lateinit var shown: FancyShowCaseView
        shown = FancyShowCaseView.Builder(requireContext() as Activity)
                .focusOn(views)
                .backgroundColor(ContextCompat.getColor(requireContext(), R.color.show_case_view_bg))
                .customView(R.layout.show_case_view_bottom_menu, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        setAnimatedContent(view, shown, showCaseDataMain)
                    }
                })
                .build()
        // Both builder helpers overwrite fancyView, so it refers to the last step built, which is
        // not necessarily the one on screen.
        fancyView = shown
        return fancyView
    }

    private fun addFancyCaseViewTitleBar(views: View, showCaseDataMain: ShowCaseDataMain): FancyShowCaseView? {
        lateinit var shown: FancyShowCaseView
        // Builds the same kind of step as addFancyCaseView, but with the title-menu layout and a
        // green focus border of size 10.
        shown = FancyShowCaseView.Builder(requireContext() as Activity)
                .focusOn(views)
                .focusBorderColor(Color.GREEN)
                .focusBorderSize(10)
                .backgroundColor(ContextCompat.getColor(requireContext(), R.color.show_case_view_bg))
                .customView(R.layout.show_case_view_title_menu, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        setAnimatedContent(view, shown, showCaseDataMain)
                    }
                })
                .build()
        fancyView = shown
        return fancyView

    }

    /**
     * Content is built 200 ms after inflation and anchored to the given showcase.
     * Tapping skip cancels the current step, stores the skip flag and cancels the rest of the
     * queue, so the tour is not shown again.
     */
    private fun setAnimatedContent(view: View, fancyShowCaseView: FancyShowCaseView, showCaseDataMain: ShowCaseDataMain) {

        // Handler() with no argument uses the looper of the thread that calls setAnimatedContent.
        val handler = Handler()
        handler.postDelayed(Runnable {
            val shownView = fancyShowCaseView
            // The content is positioned from the showcase's focusAnchor view and takes the
            // showcase's focus shape, so the text sits relative to the highlighted area.
            AnimatedContentView.GeneralBuilder(view)
                .anchorView(shownView.findViewById(R.id.focusAnchor))
                .focusShape(shownView.focusShape)
                .description(showCaseDataMain.description)
                .title(showCaseDataMain.title)
                .titleStyle(R.style.TitleStyle, Gravity.NO_GRAVITY)
                .descriptionStyle(R.style.DescriptionTextStyle, Gravity.NO_GRAVITY)
                .align(Alignment.BOTTOM_CENTER, TextDirection.AUTO)
                .focusBlockAlignment(Alignment.CENTER)
                .contentMargin(140, 10)
                .onSkipView(R.id.skip, "", object : AnimatedContentView.SkipListener {
                    override fun onClick(builder: AnimatedContentView.ContentBuilder?) {
                        (requireContext() as Activity).runOnUiThread(Runnable {
                            // Runs on the UI thread. An exception in any of these steps is caught
                            // and printed rather than propagated.
                            try {
                                shownView.cancel()
                                setShowCaseViewSkip(requireActivity(), "Skip")
                                // Lets seeMoreData's completion listener know the tour ended by
                                // skip.
                                clickFinalSkip = true
                                queue.cancel(true)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        });
                    }

                })
                .skipPosition(Skip.TOP_RIGHT, 5)
                .skipStyle(R.style.SkipStyle)
                .visibilityDelay(1500)
                .enterAnimation(fadeAnimation(1300))
                .exitAnimation(fadeAnimation(300))
                .build()
        }, 200)
    }

    /**
     * Copies the stored name and phone onto the Freshchat user and identifies the user by mobile
     * number. It then opens conversations filtered to the support tag and refreshes the badge.
     */
    private fun setFreshChat() {
        val freshChatInfo = getFreshchatInstance(requireActivity()).user
        setFreshchatUser(freshChatInfo)
        getFreshchatUser().firstName = getUserName(requireActivity()).toString()
        getFreshchatUser().setPhone(getCountryCode(requireActivity()), getMobileNo(requireActivity()))

        // An empty stored restore id identifies the user with null. Otherwise the saved id is
        // passed along with the mobile number.
        if (getRestoreId(requireActivity()) == "") {
            getFreshchatInstance(requireActivity()).identifyUser(getMobileNo(requireActivity()), null)
        } else {
            getFreshchatInstance(requireActivity()).identifyUser(getMobileNo(requireActivity()), getRestoreId(requireActivity())).user
        }
        // setUser can throw MethodNotAllowedException; it is printed and the flow continues.
        try {
            getFreshchatInstance(requireActivity()).setUser(getFreshchatUser())
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }

        val tagsArr = convertStringToList("support", ",")
        val conversationOptions = ConversationOptions()
        conversationOptions.filterByTags(tagsArr, "support")

        // Both branches run the same steps, and each sends a message only when the stored product
        // differs from the general string. In that case the timer stops, a message with the
        // general string is sent under the support tag, the new restore id is saved and passed to
        // the presenter, and the timer restarts.
        if (getproduct(requireActivity()) == "") {
            if (getproduct(requireActivity()) != getString(R.string.general)) {
                StopTimer(requireActivity())

                val freshchatMessage = FreshchatMessage().setTag("support").setMessage(getString(R.string.general))
                FreshchatMessage().setTag("support")
                Freshchat.sendMessage(requireActivity(), freshchatMessage)

                val restoreId = getFreshchatInstance(requireActivity()).user.restoreId
                setRestoreID(requireActivity(), restoreId)

                if (supportPresenterchat != null) {
                    supportPresenterchat!!.addChatId(getRestoreId(requireActivity()), "support")
                }
                StartTimer(requireActivity())
            }
        } else {
            if (getproduct(requireActivity()) != getString(R.string.general)) {
                StopTimer(requireActivity())

                val freshchatMessage = FreshchatMessage().setTag("support").setMessage(getString(R.string.general))
                FreshchatMessage().setTag("support")
                Freshchat.sendMessage(requireActivity(), freshchatMessage)

                val restoreId = getFreshchatInstance(requireActivity()).user.restoreId
                setRestoreID(requireActivity(), restoreId)

                if (supportPresenterchat != null) {
                    supportPresenterchat!!.addChatId(getRestoreId(requireActivity()), "support")
                }
                StartTimer(requireActivity())
            }
        }
        Freshchat.showConversations(requireActivity(), conversationOptions)
        setFreshChatUnreadCount()
    }

    override fun showProgressSupport() {
        requireContext().ShowProgressDialog()
    }

    override fun hideProgressSupport() {
        requireContext().HideProgressDialog()
    }

    /**
     * Collects the topic names. With no topics, ChatActivity opens; otherwise Freshchat opens
     * filtered to those topic tags.
     */
    override fun successSupport(data: List<TopicListResponse>) {
        tagsList = ArrayList()
        for (i in data.indices) {
            tagsList?.add(data[i].topic)
        }
        if (tagsList!!.size == 0) {
            NewIntentWithAnimation(requireActivity(), ChatActivity::class.java, true, false)
        } else {
            val conversationOptions = ConversationOptions()
            conversationOptions.filterByTags(tagsList, " ")
            Freshchat.showConversations(requireActivity(), conversationOptions)
        }
    }

    override fun erroSupport(e: Throwable) {
        requireContext().HideProgressDialog()
    }

    override fun successTopic(data: String) {
    }

    /**
     * The badge is hidden first. It is shown again only when the asynchronous count for the
     * support tag comes back as anything other than empty or "0"; for example, 3 shows it.
     */
    private fun setFreshChatUnreadCount() {
        requireView().findViewById<TextView>(R.id.tvSupportCount).visibility = View.GONE
        val tagsArrSUpport = ArrayList<String>()
        tagsArrSUpport.add("support")
        // Gets the Freshchat instance through FacebookSdk's application context rather than this
        // fragment's context.
        Freshchat.getInstance(FacebookSdk.getApplicationContext()).getUnreadCountAsync({ callbackStatus, unreadCountSupport ->
            Log.e("unreadCountsupport", unreadCountSupport.toString())

            if (TextUtils.isEmpty(unreadCountSupport.toString()) || TextUtils.equals(
                    unreadCountSupport.toString(),
                    "0"
                )
            ) {
                requireView().findViewById<TextView>(R.id.tvSupportCount).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvSupportCount).visibility = View.VISIBLE
            }
        }, tagsArrSUpport)
    }

    private fun registerReceiver() {
        // Listens for the ToActivityChat action; onDestroy unregisters this receiver.
        val filter = IntentFilter("ToActivityChat")
        requireContext().registerReceiver(activityReceiver, filter)
    }

    /**
     * Drops pending run() posts, so the offline polling loop does not outlive the view.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and any failure is printed.
        try {
            requireContext().unregisterReceiver(activityReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
