/*
 * Runs the app's main screen: five bottom tabs, each shown by one fragment placed in a single
 * container, plus a custom row of icons and labels that setTabText recolors. onCreate reads the
 * intent extras and then calls FirstLoad, which rebuilds the navigation bar, the fragments and the
 * cart presenter. It then calls FireBasedToken, which sends the push token to the server when the
 * user is logged in. Switching tabs hides and shows fragments instead of replacing them, and
 * leaving tab 3 may upload the local cart. The companion fields carry state between rebuilds:
 * openFragment picks the tab that the next loadFragment opens and is then reset to 0.
 */
package com.garlador.mall.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.androidnetworking.error.ANError
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.garlador.mall.R
import com.garlador.mall.activities.news.ArticleDetailsActivity
import com.garlador.mall.activities.offer.OfferDetailsActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.db.DBHelper
import com.garlador.mall.fragments.FragmentArticle
import com.garlador.mall.fragments.FragmentCar
import com.garlador.mall.fragments.FragmentHome
import com.garlador.mall.fragments.FragmentMall
import com.garlador.mall.fragments.FragmentUser
import com.garlador.mall.fragments.FragmentUserOld
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.home.showcase.ShowCaseDataMain
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.presenter.main.FCMTokenChangedPresenter
import com.garlador.mall.utils.BACk_CODE_SUC_NEW_SIGN
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NewIntentWithDataModel
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.StartLocationTrack
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getIMEI
import com.garlador.mall.utils.getIsAppOpenFirstTime
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getNotificationToken
import com.garlador.mall.utils.getNotificationTokenFirstTime
import com.garlador.mall.utils.isAppOpenFirstTime
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setNotificationTokenFirstTime
import com.garlador.mall.utils.setShowCaseViewSkip
import com.garlador.mall.views.cart.CartView
import com.garlador.mall.views.main.changeFCMView
import kotlinx.android.synthetic.main.activity_main.*
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.OnCompleteListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class MainActivity : AppCompatActivity(), Runnable, BottomNavigationBar.OnTabSelectedListener, CartView, changeFCMView {

    /**
     * These are color resource ids, not color values: setTabText resolves them with
     * ContextCompat.getColor, while loadFragment hands the raw ids to the navigation bar.
     */
    var colorNavyBlue: Int = R.color.colorTabIconUnselected
    var colorOrange: Int = R.color.BlueDark
    var tabSelected: Int = R.drawable.bottom_tab_selected
    var tabUnselected: Int = R.drawable.bottom_tab_unselected

    /**
     * Set by createFragments; a fragment's index is its tab position, so the list order must match
     * the five navigation items and the checks in setTabText.
     */
    lateinit var fragments: List<Fragment>
    lateinit var homeFragment: FragmentHome
    lateinit var fragmentArticle: FragmentArticle
    lateinit var carFragment: FragmentCar
    lateinit var mallFragment: FragmentMall
    lateinit var userFragment: FragmentUser
    lateinit var userFragmentOld: FragmentUserOld
    /**
     * Both refresh listeners stay null until a fragment registers through its setter, and they are
     * only called when tab 3 is selected.
     */
    private var productFragmentRefreshListener: ProductFragmentRefreshListener? = null
    private var packageServiceFragmentRefreshListener: PackageServiceFragmentRefreshListener? = null
    /**
     * Holds the serialized INTENT_DATA map; callNotificationClickToRedirect empties it after
     * reading, so a redirect runs at most once per payload.
     */
    var hashMap: HashMap<String, Any> = HashMap()
    lateinit var context: Context
    private lateinit var bottomMenuView: FancyShowCaseView
    private lateinit var queueBottomQueue: FancyShowCaseQueue
    /**
     * Only logged; any OPEN_FRG extra selects tab 2 whatever its value.
     */
    private var openFragmentStr = ""

    lateinit var dbHelper: DBHelper
    /**
     * Main-looper handler that run() uses to re-post itself; onDestroy removes its callbacks, so
     * it must be set in onCreate.
     */
    lateinit var handler: Handler

    lateinit var cartPresenter: CartPresenter
    lateinit var fCMTokenChangedPresenter: FCMTokenChangedPresenter


    /**
     * True for 2000 ms after a first back press; a second press in that window finishes the
     * activity.
     */
    private var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        context = this
        if (intent != null) {
            if (intent.getSerializableExtra(INTENT_DATA) != null) {
                hashMap =
                    getIntent().getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            }
            // The extra's presence alone sets openFragment to 2 (the car tab), which loadFragment
            // reads and then resets.
            if (intent.hasExtra("OPEN_FRG")) {
                openFragmentStr = intent.getStringExtra("OPEN_FRG").toString()
                openFragment = 2
                Log.e("openFragment", openFragmentStr)
            }

        }
        handler = Handler(Looper.getMainLooper())
        dbHelper = DBHelper(context)
        // FirstLoad must run before FireBasedToken so the bar and fragments exist before any
        // presenter callback arrives.
        FirstLoad()
        FireBasedToken()


    }

    /**
     * Does nothing unless the user is logged in and a stored token exists. If the first-open flag
     * is empty, it sets the flag to "YES" and sends the token. Otherwise it sends the token only
     * when it differs from the saved one, saving the new value first: saved "A" and current "B"
     * gives one update and stores "B", and the next launch, with both "B", sends nothing.
     */
    private fun FireBasedToken() {
        if (getIsLoginSuccess(context)) {

            val nToken = getNotificationToken(this)
            val nTokenFirst = getNotificationTokenFirstTime(this)

            if (!TextUtils.isEmpty(nToken)) {
                if (TextUtils.isEmpty(getIsAppOpenFirstTime(this))) {
                    isAppOpenFirstTime(this, "YES")
                    fCMTokenChangedPresenter = FCMTokenChangedPresenter()
                    fCMTokenChangedPresenter.TokenUpdateFCM(context, this, nToken)
                } else {
                    if (!TextUtils.equals(nToken, nTokenFirst)) {
                        setNotificationTokenFirstTime(this, nToken)
                        fCMTokenChangedPresenter = FCMTokenChangedPresenter()
                        fCMTokenChangedPresenter.TokenUpdateFCM(context, this, nToken)
                    }
                }
            }

        }
    }


    /**
     * Polls every 100 ms until CheckInternetConnection passes, then starts location tracking once
     * and clears any pending posts of this Runnable.
     */
    override fun run() {
        if (CheckInternetConnection(this)) {
            StartLocationTrack(this)
            handler.removeCallbacks(this)
        } else {
            handler.postDelayed(this, 100)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Static fields shared by every instance. When isUpdateCart is true, the next time tab 3 is
     * left the cart is uploaded and the flag cleared.
     */
    companion object {
        var cartPosition: Int = 0
        var isUpdateCart = false
        var openFragment: Int = 0
    }

    override fun onDestroy() {
        // Stops the 100 ms polling, so run() is not called on a destroyed activity.
        handler.removeCallbacks(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish()
            return
        }
        doubleBackToExitPressedOnce = true
        val ms = getString(R.string.double_tap_to_exit)
        ToastMessage(this, ms)
        // Clears the flag after 2 s, so a later back press only shows the toast again.
        Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }


    /**
     * Rebuilds everything: new fragment instances, a new CartPresenter and a fresh listener on the
     * new homeFragment. It is called from onCreate, from the home fragment's openCar (with
     * openFragment set to 2) and after a successful sign-in.
     */
    fun FirstLoad() {

        loadFragment()
        navigation.setTabSelectedListener(this)

        // openCar rebuilds the whole screen with the car tab selected instead of just switching
        // tabs.
        homeFragment.setOpenFragmentListener(object : FragmentHome.openFragmentListener {
            override fun openCar() {
                openFragment = 2
                FirstLoad()
            }

        })

        // The cart-count refresh callback is registered but has no effect.
        dbHelper.setCartCountRefreshListener(object : DBHelper.CartCountRefreshListener {
            override fun onRefreshCart() {


            }

        })

    }

    /**
     * clearAll and re-adding keep the bar at exactly five items on every rebuild. The items are
     * blank because the visible icons and labels come from the layout views that setTabText
     * updates.
     */
    fun loadFragment() {

        navigation.clearAll()
        navigation.setMode(BottomNavigationBar.MODE_FIXED)
            .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
            .setBarBackgroundColor(R.color.colorTransparent)
            .setActiveColor(colorOrange)
            .setInActiveColor(colorNavyBlue)

        navigation.addItem(BottomNavigationItem(R.drawable.blank, "").setInactiveIconResource(R.drawable.blank))
            .addItem(BottomNavigationItem(R.drawable.blank, "").setInactiveIconResource(R.drawable.blank))
            .addItem(BottomNavigationItem(R.drawable.blank, "").setInactiveIconResource(R.drawable.blank))
            .addItem(BottomNavigationItem(R.drawable.blank, "").setInactiveIconResource(R.drawable.blank))
            .addItem(BottomNavigationItem(R.drawable.blank, "").setInactiveIconResource(R.drawable.blank))
            .setFirstSelectedPosition(openFragment)
            .initialise()

        // The fragment list must exist before indexing it with openFragment below.
        fragments = createFragments()

        // replace drops all fragments from earlier builds and shows only the start tab; the other
        // tabs are added lazily by onTabSelected.
        replaceFragment(fragmentContainer.id, fragments[openFragment])
        setTabText(openFragment)
        // openFragment is read above and then reset, so later rebuilds default to the home tab
        // unless a caller sets it again.
        openFragment=0


        cartPresenter = CartPresenter(this, this)
    }

    fun replaceFragment(i: Int, fragment: Fragment) {

        supportFragmentManager.beginTransaction()
            .replace(i, fragment)
            .commit()

    }

    /**
     * Position 0 gets the accent status bar with the UI flags cleared; every other tab gets the
     * primary color with the light-status-bar flag, on API 21 and up. Exactly one label and icon
     * of the five gets the active look: position 2, for example, turns lblCar to the active color
     * and imgCar to navi_car_active, and the other four inactive.
     */
    fun setTabText(position: Int) {

        if (position == 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                window.decorView.systemUiVisibility = 0
                window.statusBarColor = ContextCompat.getColor(this, R.color.colorAccent)
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        lblMall.setTextColor(ContextCompat.getColor(context, if (position == 0) colorOrange else colorNavyBlue))
        tvArticle.setTextColor(ContextCompat.getColor(context, if (position == 1) colorOrange else colorNavyBlue))
        lblCar.setTextColor(ContextCompat.getColor(context, if (position == 2) colorOrange else colorNavyBlue))
        tvMall.setTextColor(ContextCompat.getColor(context, if (position == 3) colorOrange else colorNavyBlue))
        lblUser.setTextColor(ContextCompat.getColor(context, if (position == 4) colorOrange else colorNavyBlue))

        imgMall.setImageResource(if (position == 0) R.drawable.navi_mall_active else R.drawable.navi_mall)
        ivArticle.setImageResource(if (position == 1) R.drawable.navi_article_active else R.drawable.navi_article_de_active)
        imgCar.setImageResource(if (position == 2) R.drawable.navi_car_active else R.drawable.navi_car)
        ivMall.setImageResource(if (position == 3) R.drawable.navi_store_active else R.drawable.navi_store)
        imgUser.setImageResource(if (position == 4) R.drawable.navi_user_active else R.drawable.navi_user)


    }


    /**
     * Hides whatever the manager reports for the container and shows the target, adding it on its
     * first visit. A tab that is already added keeps its state because it is only hidden. The !!
     * throws if the container holds no fragment.
     */
    override fun onTabSelected(position: Int) {
        setTabText(position)
        if (position < fragments.size) {
            val transaction = supportFragmentManager.beginTransaction()
            val currentFragment =
                supportFragmentManager.findFragmentById(fragmentContainer.id)
            val fragment = fragments[position]
            if (fragment.isAdded) {
                transaction.hide(currentFragment!!).show(fragment)
            } else {
                transaction.hide(currentFragment!!).add(fragmentContainer.id, fragment)
                if (fragment.isHidden) {
                    transaction.show(fragment)
                }
            }
            // commitAllowingStateLoss lets the switch go through even after the state is saved, at
            // the cost of losing it on restore.
            transaction.commitAllowingStateLoss()


            // Selecting tab 3 asks the registered package-service and product fragments to reload
            // their cart data.
            if (position == 3) {
                packageServiceFragmentRefreshListener?.onRefreshCart()
                productFragmentRefreshListener?.onRefreshCart()

            }

        }
    }

    override fun onTabUnselected(position: Int) {
        if (fragments == null) return
        // Hides the tab being left; the newly selected one is shown by onTabSelected.
        if (position < fragments.size) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = fragments[position]
            transaction.hide(fragment)
            transaction.commitAllowingStateLoss()
        }
        // Leaving tab 3 with isUpdateCart set sends the locally stored package (false) and product
        // (true) cart rows. A logged-in user posts with the session, and otherwise the device IMEI
        // is sent.
        if (position == 3) {
            if (isUpdateCart) {
                val dataPackage = dbHelper.readAllPackageServiceCart(false)
                val dataProduct = dbHelper.readAllPackageServiceCart(true)
                if (getIsLoginSuccess(this)) {
                    cartPresenter.postAddToCartWithLogin(dataPackage, dataProduct)
                } else {
                    cartPresenter.postAddToCartWithoutLogin(
                        dataPackage,
                        dataProduct,
                        getIMEI(this)
                    )
                }
                // The flag is cleared right after posting, without waiting for the response, so
                // the same edits are not sent again.
                isUpdateCart = false
            }
        }

    }

    override fun onTabReselected(position: Int) {}
    /**
     * Also sets the typed fragment fields; FirstLoad relies on homeFragment being the new instance
     * when it registers its listener.
     */
    fun createFragments(): ArrayList<Fragment> {
        fragments = ArrayList()
        homeFragment = FragmentHome.newInstance()
        (fragments as ArrayList<Fragment>).add(homeFragment)
        fragmentArticle = FragmentArticle.newInstance()
        (fragments as ArrayList<Fragment>).add(fragmentArticle)
        carFragment = FragmentCar.newInstance()
        (fragments as ArrayList<Fragment>).add(carFragment)
        mallFragment = FragmentMall.newInstance()
        (fragments as ArrayList<Fragment>).add(mallFragment)
        userFragment = FragmentUser.newInstance()
        (fragments as ArrayList<Fragment>).add(userFragment)
        return fragments as ArrayList<Fragment>
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to all fragments in the manager, hidden ones included.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        // After a successful sign-in, re-checks the push token and rebuilds the screen on the home
        // tab.
        if (requestCode == BACk_CODE_SUC_NEW_SIGN) {
            if (resultCode == RESULT_OK) {
                FireBasedToken()
                Log.e("BACk_CODE_SUC_NEW_SIGN", "HomeOpen")
                openFragment = 0
                FirstLoad()
            }
        }
    }


    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }


    /**
     * Token-update results are ignored; nothing is shown or retried.
     */
    override fun errorFcm(error: Throwable) {}

    override fun successFcm(msg: String) {}

    override fun error(error: Throwable) {
        // Every error is cast to ANError, so an error of any other type throws ClassCastException
        // here.
        onError(this, error as ANError)
    }

    override fun showProgressFcm() {}

    override fun hideProgressFcm() {}


    /**
     * Cart presenter results are ignored by this screen.
     */
    override fun successAddToCart(data: String) {}

    override fun successPlaceOrder(placeOrderResponse: PlaceOrderResponse) {}

    override fun successCartList(data: List<CartListData>) {}

    fun manageCartCount() {}

    /**
     * Registered through setPackageServiceFragmentRefreshListener; only one listener is kept, and
     * a new registration replaces the old one.
     */
    interface PackageServiceFragmentRefreshListener {
        fun onRefreshCart()
    }

    fun setPackageServiceFragmentRefreshListener(fragmentRefreshListener: PackageServiceFragmentRefreshListener) {
        this.packageServiceFragmentRefreshListener = fragmentRefreshListener
    }

    /**
     * Registered through setProductFragmentRefreshListener and called together with the
     * package-service listener when tab 3 is selected.
     */
    interface ProductFragmentRefreshListener {
        fun onRefreshCart()

    }

    fun setProductFragmentRefreshListener(fragmentRefreshListener: ProductFragmentRefreshListener) {
        this.productFragmentRefreshListener = fragmentRefreshListener
    }

    /**
     * Queues one highlight for each bottom view whose key returns data, skipping null entries, and
     * shows them in the order added: home, magazine, car, mall, user. On completion it stores
     * "Skip" through setShowCaseViewSkip.
     */
    fun callTapTargetShowMeView() {

        queueBottomQueue = FancyShowCaseQueue()
        queueBottomQueue = queueBottomQueue


        Constant.getShowCaseViewDataBottomMenuObj("home_bottom")?.let {
            addShowCaseViewBottomMenu(
                divMall,
                ShowCaseDataMain(it.title, it.description)
            )
        }

        Constant.getShowCaseViewDataBottomMenuObj("magazine_bottom")?.let {
            addShowCaseViewBottomMenu(
                llMagazine,
                ShowCaseDataMain(it.title, it.description)
            )
        }

        Constant.getShowCaseViewDataBottomMenuObj("car_bottom")?.let {
            addShowCaseViewBottomMenu(
                divCar,
                ShowCaseDataMain(it.title, it.description)
            )
        }

        Constant.getShowCaseViewDataBottomMenuObj("mall_bottom")?.let {
            addShowCaseViewBottomMenu(
                llMall,
                ShowCaseDataMain(it.title, it.description)
            )
        }

        Constant.getShowCaseViewDataBottomMenuObj("user_bottom")?.let {
            addShowCaseViewBottomMenu(
                divUser,
                ShowCaseDataMain(it.title, it.description)
            )
        }

        queueBottomQueue.show()
        queueBottomQueue.setCompleteListener(object : OnCompleteListener {
            override fun onComplete() {
                setShowCaseViewSkip(context, "Skip")

            }

        })


    }


    /**
     * queueBottomQueue must already be created, as callTapTargetShowMeView does first.
     */
    private fun addShowCaseViewBottomMenu(views: LinearLayout, showCaseDataMain: ShowCaseDataMain) {
        queueBottomQueue.add(addFancyCaseView(views, showCaseDataMain))
    }

    /**
     * Each call overwrites bottomMenuView; each view's title and description still reach its
     * inflate callback through the captured showCaseDataMain.
     */
    private fun addFancyCaseView(
        views: View,
        showCaseDataMain: ShowCaseDataMain
    ): FancyShowCaseView {
        bottomMenuView = FancyShowCaseView.Builder(this)
            .focusOn(views)
            .backgroundColor(ContextCompat.getColor(context, R.color.show_case_view_bg))
            .customView(
                R.layout.show_case_view_bottom_menu,
                object : OnViewInflateListener {
                    override fun onViewInflated(inflatedView: View) {

                        setAnimatedContent(inflatedView, bottomMenuView, showCaseDataMain)

                    }


                })
            .build()

        return bottomMenuView
    }


    /**
     * 200 ms after inflation, fills in the skip, title and description texts. The title slides in
     * first and the description 80 ms later, about 280 ms after inflation; fillAfter keeps both at
     * their end position.
     */
    private fun setAnimatedContent(
        view: View,
        fancyShowCaseView: FancyShowCaseView,
        showCaseDataMain: ShowCaseDataMain
    ) {

        // Fill in and animate the show-case texts after a short delay
        Handler(Looper.getMainLooper()).postDelayed(Runnable {

            val tvSkip = (view.findViewById<View>(R.id.tvSkip))
            val title = (view.findViewById<View>(R.id.txtTitle))
            val description = (view.findViewById<View>(R.id.txtDescription))

            (tvSkip as TextView).text = getString(R.string.show_case_view_skip)
            (title as TextView).text = showCaseDataMain.title
            (description as TextView).text = showCaseDataMain.description

            // Skip cancels the whole queue, not just the current highlight.
            tvSkip.setOnClickListener {
                queueBottomQueue.cancel(true)
            }

            val animation1: Animation =
                AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
            animation1.fillAfter = true

            val animation2: Animation =
                AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
            animation2.fillAfter = true

            title?.startAnimation(animation1)

            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                description?.startAnimation(animation2)
            }, 80)
        }
            , 200
        )
    }

    /**
     * Acts only when the payload has CHECK_FROM. A missing DETAIL_ID or NOTIFICATION_TYPE becomes
     * the string "null" through toString.
     */
    fun callNotificationClickToRedirect() {

        if (hashMap.containsKey("CHECK_FROM")) {

            val DETAIL_ID = hashMap["DETAIL_ID"].toString()
            val NOTIFICATION_TYPE = hashMap["NOTIFICATION_TYPE"].toString()
            // The map is cleared before launching, so a repeat call does nothing.
            hashMap = HashMap()
            when {

                // Type "3" opens offer details with the id, type "4" opens the article with the id
                // as BLOG_ID, and any other type does nothing.
                TextUtils.equals(NOTIFICATION_TYPE, "3") -> {
                    NewIntentWithDataModel(
                        this,
                        OfferDetailsActivity::class.java,
                        DETAIL_ID,
                        true
                    )
                }

                TextUtils.equals(NOTIFICATION_TYPE, "4") -> {
                    val hashMap = HashMap<String, Any>()
                    hashMap["BLOG_ID"] = DETAIL_ID
                    NewIntentWithData(
                        this,
                        ArticleDetailsActivity::class.java,
                        hashMap, false, false
                    )
                }

            }


        }


    }
}
