/*
 * Robolectric end-to-end checks of the home feed, articles and blogs, notifications, push
 * handling, topic settings and the show-case tour, each run against the AppHost test server. Each
 * test starts from AppHost.prepare, reaches MainActivity by following SplashScreen, then drives
 * views by id or by their shown text. It moves between screens with next, which waits until follow
 * finds the activity a screen started. Waits go through until, which moves the main looper's clock
 * on by 20 ms on each poll, so delayed posts and animations get to run. Pushes are fed through the
 * messaging library's own service starter, and what they post is read back from the shadow
 * NotificationManager.
 */
package com.garlador.mall.jobs

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.garlador.mall.AppHost
import com.garlador.mall.AppHost.follow
import com.garlador.mall.AppHost.runUntil
import com.garlador.mall.AppHost.text
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.SplashScreen
import com.garlador.mall.activities.WebViewActivity
import com.garlador.mall.activities.authentication.LoginPasswordActivity
import com.garlador.mall.activities.car.CarDetailsActivity
import com.garlador.mall.activities.news.ArticleDetailsActivity
import com.garlador.mall.activities.news.BlogDetailsActivity
import com.garlador.mall.activities.other.NotificationsSettingActivity
import com.garlador.mall.activities.product.ProductDetailsNewActivity
import com.garlador.mall.activities.product.ProductsActivity
import com.garlador.mall.db.DBHelper
import com.garlador.mall.fragments.FragmentCar
import com.garlador.mall.notification.MyFirebaseMessagingService
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.getIMEI
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getLoginToken
import com.garlador.mall.utils.getShowCaseViewSkip
import com.garlador.server.b
import com.garlador.server.i
import com.google.firebase.messaging.ServiceStarter
import me.toptas.fancyshowcase.FancyShowCaseView
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home feed's taps and tutorial, articles and blogs, notifications and their settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentJobsTest {
    /**
     * A getter, so each use fetches the application of the test that is running at that moment.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** AppHost.runUntil with the main looper's clock moving on as the time passes, so that delayed posts run too. */
    private fun until(seconds: Int = 20, done: () -> Boolean) = runUntil(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * SplashScreen must hand over to MainActivity by itself. The second wait holds until the home
     * data has loaded, so callers can tap home content right away; the final cast fails if
     * something other than MainActivity was started.
     */
    private fun main(): MainActivity {
        AppHost.prepare()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        var main: Activity? = null
        assertTrue(until { main = follow(splash); main != null })
        assertTrue(until { text(main!!).contains("Trending Cars") })
        return main as MainActivity
    }

    /**
     * Opens the password screen with the same extras map the phone-number screen would pass, with
     * StatusCode 200, then submits the password and waits until the stored login flag turns true.
     */
    private fun signIn() {
        AppHost.prepare()
        val who = hashMapOf<String, Any>("MobileNo" to "91234567", "CountryCode" to "852", "countryRegion" to "HK", "CountryName" to "Hong Kong", "StatusCode" to 200, "WhereLogin" to "Normal")
        val login = Robolectric.buildActivity(LoginPasswordActivity::class.java, Intent(app, LoginPasswordActivity::class.java).putExtra(INTENT_DATA, who)).setup().get()
        login.findViewById<EditText>(R.id.edtPassword).setText("demo1234")
        login.findViewById<View>(R.id.tvDone).performClick()
        assertTrue(until { getIsLoginSuccess(login) })
    }

    /**
     * Searches depth-first in child order and returns the first match. A hidden view ends the
     * search of its whole subtree, because isShown is false for it and for every descendant of a
     * hidden ancestor.
     */
    private fun shown(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { shown(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the shown text [text] as a finger would: its nearest clickable view gets the click. */
    private fun tap(a: Activity, text: String) {
        var v = shown(a.window.decorView, text) ?: error("no \"$text\" on ${a.javaClass.simpleName}:\n${text(a)}")
        // Walks up from the text toward the root and clicks the first ancestor with a listener;
        // this relies on some ancestor having one, because past the decor view the parent is not a
        // View.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * Fails the test if nothing was started within the default 20 seconds.
     */
    private fun next(from: Activity): Activity = run { var a: Activity? = null; assertTrue(until { a = follow(from); a != null }); a!! }

    /** An FCM message as the system hands it on: queued for the messaging service, which is then started. */
    private fun push(vararg data: Pair<String, String>) {
        // The starter is obtained through its getInstance method by reflection, with access forced
        // on.
        val starter = ServiceStarter::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null) as ServiceStarter
        // The extras are the push's key and value pairs plus one fixed marker entry.
        // startMessagingService only queues the intent; the service does not run yet.
        starter.startMessagingService(app, Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundleOf("gcm.n.e" to "1", *data)))
        // Builds the service from the intent the starter queued and runs one start command (flags
        // 0, start id 1). This is how the message reaches MyFirebaseMessagingService.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    /**
     * Lists the notifications the app has posted so far, read from Robolectric's shadow
     * NotificationManager.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Expects the activity's layout root, the first child of the content frame, to be a WebView;
     * any other root makes the cast throw.
     */
    private fun web(a: Activity) = (a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView)

    /**
     * Joins the text of every TextView under v with newlines, depth-first. A view that is neither
     * a TextView nor a group contributes an empty string.
     */
    private fun texts(v: View): String = if (v is TextView) v.text.toString() else (v as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("\n") { texts(g.getChildAt(it)) } }.orEmpty()

    /**
     * Returns null when no toast was shown or the toast has no custom view; otherwise returns the
     * toast view's text, trimmed.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.let { texts(it).trim() }

    @Test
    fun homeTutorialSkipsAndItsBlocksOpenTheirScreens() {
        val main = main()
        // The tutorial overlay attaches its skip button after a delay, so the test waits up to 5
        // seconds for that button to get a listener before clicking it.
        assertTrue(until(5) { main.findViewById<View>(R.id.skip)?.hasOnClickListeners() == true })
        main.findViewById<View>(R.id.skip).performClick()
        // After skipping, the stored skip flag reads "Skip", and the last check confirms that no
        // show-case overlay is left on the decor view.
        assertEquals("Skip", getShowCaseViewSkip(main))
        val decor = main.window.decorView as ViewGroup
        assertTrue((0 until decor.childCount).none { decor.getChildAt(it) is FancyShowCaseView })

        // nextStartedActivity removes the intent it returns, so each call reports the activity
        // started by the tap just before it.
        fun opened() = shadowOf(main).nextStartedActivity.component!!.className
        tap(main, "Tyres & Wheels")
        val products = next(main) as ProductsActivity
        assertTrue(until { text(products).contains("Pilot Sport 4 Tyre") })
        // The category name chosen on home becomes the product list's action bar title.
        assertEquals("Tyres & Wheels", products.supportActionBar!!.title)
        tap(main, "Pilot Sport 4 Tyre")
        assertEquals(ProductDetailsNewActivity::class.java.name, opened())
        main.findViewById<View>(R.id.divTradingProduct).performClick()
        assertEquals(ProductsActivity::class.java.name, opened())
        tap(main, "Honda Civic 1.5 Turbo manual")
        assertEquals(CarDetailsActivity::class.java.name, opened())
        assertTrue(until { text(main).contains("Driven: the new Civic Type R") })
        tap(main, "Driven: the new Civic Type R")
        val blog = next(main)
        assertTrue(blog is BlogDetailsActivity)
        assertTrue(until { text(blog).contains("Still the hot hatch to beat") })
        main.findViewById<View>(R.id.divTradingCarViewMore).performClick()
        // "View more" on the trading cars block swaps the home fragment for FragmentCar in place;
        // it does not start a new screen.
        assertTrue(until { main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is FragmentCar })
    }

    @Test
    fun articlesByCategoryOpenWithTheirLinkAndBlogsListAndOpen() {
        val main = main()
        // Tab index 1 is the articles tab; the wait covers the list loading from the server.
        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(1)
        assertTrue(until { text(main).contains("Electric car first registration tax, explained") })
        AppHost.screen(main, "content-articles")
        tap(main, "Electric car first registration tax, explained")
        val article = next(main)
        assertTrue(article is ArticleDetailsActivity)
        assertTrue(until { text(article).contains("Mandy Lau") })
        // The article body arrives as markdown; its rendered HTML must contain the strong tag,
        // which shows it went through markdown rendering.
        assertTrue(shadowOf(article.findViewById<WebView>(R.id.markdownView)).lastLoadDataWithBaseURL.data.contains("<strong>cap</strong>"))
        // An article without a video keeps the video frame GONE. The test
        // aVideoArticlePlaysItsVideo checks the opposite case.
        assertEquals(View.GONE, article.findViewById<View>(R.id.flVideoViewTop).visibility)
        AppHost.screen(article, "content-article")
        article.findViewById<View>(R.id.imgLink).performClick()
        val link = next(article)
        assertTrue(link is WebViewActivity)
        assertEquals("https://www.td.gov.hk/en/", shadowOf(web(link)).lastLoadedUrl)

        // Choosing a category refills the list. Choosing a sub-category then narrows it, so one
        // title appears and another one must disappear.
        tap(main, "Car Care Tips")
        assertTrue(until { text(main).contains("How often should you change your oil?") })
        tap(main, "Cleaning")
        assertTrue(until { text(main).let { it.contains("Washing your car without scratches") && !it.contains("How often") } })

        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(0)
        main.findViewById<View>(R.id.divBlog).performClick()
        val blogs = next(main)
        assertTrue(until { text(blogs).contains("Driven: the new Civic Type R") })
        AppHost.screen(blogs, "content-blogs")
        tap(blogs, "Garlador open day in Kwun Tong")
        val blog = next(blogs)
        assertTrue(until { text(blog).contains("Free checks, coffee and a look behind the scenes") })
        AppHost.screen(blog, "content-blog")
        // The play button puts the blog's media path into the VideoView; only the file name at the
        // end of that path is checked.
        blog.findViewById<View>(R.id.ivPlayVideo).performClick()
        assertTrue(shadowOf(blog.findViewById<VideoView>(R.id.video_view)).videoPath.endsWith("/blog2.png"))
    }

    @Test
    fun notificationsListTheServersAndOpeningOneMarksItRead() {
        signIn()
        // an order placed elsewhere: the server notifies it
        OkHttpClient().newCall(Request.Builder().url("${AppHost.server.url}/api/postPlaceOrder").header("Authorization", "Bearer ${getLoginToken(app)}")
            .post(FormBody.Builder().add("orderList", """[{"type":2,"id":"1011","qty":2}]""").build()).build()).execute().close()
        val db = AppHost.server.db
        // Fetched by country code and number, and used below to pick out this customer's
        // notifications on the server.
        val me = db.findCustomer(852, 91234567)!!
        val main = main()
        main.findViewById<View>(R.id.imgNotification).performClick()
        val list = next(main)
        assertTrue(until { text(list).contains("was placed.") })
        // The badge counts one unread notification, the one created by the order placed above.
        assertEquals("1", list.findViewById<TextView>(R.id.tvNotificationCount).text.toString())
        AppHost.screen(list, "content-notifications")
        tap(list, "Orders")
        val details = next(list)
        // Waits on the server's own notification records, not on the screen, so the check passes
        // only once opening the details has reached the server.
        assertTrue(until { db.notifications.none { it.i("cust") == me.i("id") && !it.b("read") } })
        val shown = AppHost.screen(details, "content-notification-details")
        // The screen text is passed as the failure message so that a mismatch shows what was
        // actually rendered.
        assertTrue(shown, shown.contains("was placed.") && shown.contains("HK$ 880.0"))
    }

    @Test
    fun pushMessageGoesToTheFeedAndItsNotificationOpensTheArticle() {
        val main = main()
        main.findViewById<View>(R.id.imgNotification).performClick()
        val notifications = next(main)
        notifications.findViewById<View>(R.id.btnFeed).performClick()
        // The feed list appears only after the Feed button is clicked, so the wait holds until it
        // exists before the push arrives.
        assertTrue(until { notifications.findViewById<View>(R.id.rcFeedList) != null })

        push("title" to "Car care", "message" to "Time for an oil change?", "id" to "3", "notification_type" to "4", "badge" to "1")
        assertTrue(until { text(notifications).contains("Time for an oil change?") })
        // The push is stored in the local feed table as well as being shown, and it is the only
        // row there.
        assertEquals(1, DBHelper(app).readAllNotificationFeed().size)
        AppHost.screen(notifications, "content-feed")

        // Opening the posted notification relaunches the app from its content intent. The app is
        // expected to go from splash to main and then to the article, so the test follows two
        // hops.
        val open = shadowOf(posted().single().contentIntent).savedIntent
        val splash = Robolectric.buildActivity(SplashScreen::class.java, open).setup().get()
        val reopened = next(splash)
        val article = next(reopened)
        assertTrue(article is ArticleDetailsActivity)
        assertTrue(until { text(article).contains("How often should you change your oil?") })
    }

    @Test
    fun notificationSettingsTurnATopicOffAndOnAtTheServer() {
        val main = main()
        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(4)
        assertTrue(until { main.userFragment.view != null })
        main.userFragment.requireView().findViewById<View>(R.id.imgMenu).performClick()
        val settings = next(main)
        settings.findViewById<View>(R.id.llNotificationOnOff).performClick()
        var topics = next(settings)
        assertTrue(topics is NotificationsSettingActivity)
        assertTrue(until { text(topics).contains("Promotions") })
        AppHost.screen(topics, "content-notification-settings")
        // Key the server keeps this device's subscription under: the device id from getIMEI with
        // "-1" appended.
        val key = "${getIMEI(app)}-1"
        // Takes the switch from the first row of the topic list, which is expected to be the
        // Promotions topic.
        fun promotions(a: Activity) = a.findViewById<RecyclerView>(R.id.rvNotificationsType).getChildAt(0).findViewById<SwitchCompat>(R.id.switchButton)
        assertTrue(promotions(topics).isChecked)
        promotions(topics).performClick()
        assertTrue(until { AppHost.server.db.subscriptions[key] == false })
        assertTrue(until { toast() == app.getString(R.string.notification_topic_unsubscribe_successfully) })

        // A fresh activity has to read the topic state from the server again, so an unchecked
        // switch here shows that the unsubscribe was stored there.
        topics = Robolectric.buildActivity(NotificationsSettingActivity::class.java).setup().get()
        assertTrue(until { text(topics).contains("Promotions") })
        assertFalse(promotions(topics).isChecked)
        promotions(topics).performClick()
        assertTrue(until { AppHost.server.db.subscriptions[key] == true })
        assertTrue(until { toast() == app.getString(R.string.notification_topic_subscribe_successfully) })
    }

    @Test
    fun aVideoArticlePlaysItsVideo() {
        val main = main()
        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(1)
        assertTrue(until { text(main).contains("Events") })
        tap(main, "Events")
        assertTrue(until { text(main).contains("Garlador open day in Kwun Tong") })
        tap(main, "Garlador open day in Kwun Tong")
        val article = next(main)
        // The video path is set once the article's data loads, so the test waits for it before
        // checking that the top video frame is visible.
        assertTrue(until { shadowOf(article.findViewById<VideoView>(R.id.mVideoView)).videoPath?.endsWith("/blog2.png") == true })
        assertEquals(View.VISIBLE, article.findViewById<View>(R.id.flVideoViewTop).visibility)
    }

    @Test
    fun aTourRunToItsEndGoesOnToTheTabBarsTourWhoseEndIsStored() {
        val main = main()
        val decor = main.window.decorView as ViewGroup
        // The last overlay child is the one on top, since each tour step adds its own
        // FancyShowCaseView to the decor view.
        fun overlay() = (0 until decor.childCount).map { decor.getChildAt(it) }.lastOrNull { it is FancyShowCaseView }
        val steps = ArrayList<String>()
        // A step counts only if its overlay shows text other than "Skip". The loop stops when no
        // such step appears within 3 seconds, and it stops after 20 steps in any case.
        while (steps.size < 20 && until(3) { overlay()?.let { texts(it).replace("Skip", "").isNotBlank() } == true }) {
            steps += texts(overlay()!!)
            overlay()!!.performClick()
        }
        // The home tour starts at the cart step, and the tab bar's tour that follows it ends at
        // the Me tab.
        assertTrue(steps.toString(), steps.first().contains("Cart") && steps.last().contains("Me"))
        assertEquals("Skip", getShowCaseViewSkip(main))
    }

    @Test
    fun chatPushesAndPushesOfTypesOneAndTwoStayOutOfTheFeed() {
        AppHost.prepare()
        push("title" to "Order shipped", "message" to "On its way", "id" to "9", "notification_type" to "1")
        assertTrue(until { posted().any { shadowOf(it).contentTitle == "Order shipped" } })
        push("title" to "Wallet", "message" to "Top-up done", "id" to "9", "notification_type" to "2")
        assertTrue(until { posted().any { shadowOf(it).contentTitle == "Wallet" } })
        push("source" to "freshchat", "tag" to "support", "body" to "Hello")
        // Only lets a second of looper time pass so the chat push is handled. The lambda always
        // returns false, and the result is ignored.
        until(1) { false }
        assertTrue(DBHelper(app).readAllNotificationFeed().isEmpty())
        // Both typed pushes carry id "9", and only one notification is left, titled by the later
        // push. The chat push posted nothing, and nothing was added to the feed.
        assertEquals("Wallet", shadowOf(posted().single()).contentTitle)
    }
}
