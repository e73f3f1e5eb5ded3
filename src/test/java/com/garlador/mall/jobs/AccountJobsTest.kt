/*
 * Drives the account screens end to end on Robolectric against the replacement server. Each test
 * walks the real activities: next builds whatever a screen started, and unwind hands each finished
 * screen's result to the one beneath it. The server's database, read under its own lock, and the
 * app's stored preferences are checked afterwards. Helpers seed customers with country code 852,
 * poll the server for sent codes, feed Google sign-in and gallery results back as the system
 * would, and find list rows by their exact text. Most waits go through AppHost.runUntil, which
 * turns the main looper so network callbacks can land.
 */
package com.garlador.mall.jobs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.garlador.mall.AppHost
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.SplashScreen
import com.garlador.mall.utils.*
import com.garlador.server.hash
import com.garlador.server.jsonOf
import com.garlador.server.objs
import com.garlador.server.s
import com.garlador.server.set
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The account jobs as a user runs them from the User tab of MainActivity, against
 * the replacement server; each screen a screen starts is followed, and results go back down the
 * stack as the system hands them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    /**
     * A getter, so every read goes through AppHost's lazily started server, which all tests in the
     * process share.
     */
    private val server get() = AppHost.server
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun signUpWithMobileAndOtpThenNameAndPicture() {
        // Choosing Macau in the country list sends the code under country code 853. That is why
        // otp and findCustomer below use 853 and the stored region is expected to be MO.
        val (main, sign, number) = numberEntered(61230003, "Macau")
        val code = next(number)
        code.tap(R.id.tvSendCode)
        code.type(R.id.edtCode, otp(61230003, 853))
        code.tap(R.id.tvNext)
        val password = next(code)
        password.type(R.id.edtPassword, "amy12345")
        password.type(R.id.edtConfirmPassword, "amy12345")
        password.tap(R.id.tvDone)
        val profile = next(password)
        profile.type(R.id.edtName, "Amy Chan")
        pickPicture(profile, R.id.civProfilePic)
        profile.tap(R.id.tvNEXT)
        // Every screen from the profile down to the sign-in screen must finish and hand its result
        // down before the customer is looked up.
        unwind(main, sign, number, code, password, profile)
        val c = server.db.findCustomer(853, 61230003)!!
        assertEquals(listOf("Amy Chan", hash("amy12345"), "MO"), listOf(c.s("name"), c.s("password"), c.s("country_region")))
        assertTrue(c.s("profile_image"), c.s("profile_image").contains("/img/profile"))
        // The picture URL saved on the device is expected to equal the one the server stored.
        assertEquals(c.s("profile_image"), getProfilePic(app))
        val user = AppHost.screen(userTab(main).requireActivity(), "account-signed-up")
        assertTrue(user, user.contains("Amy Chan") && user.contains("+853 61230003"))
    }

    @Test
    fun signInWithPassword() {
        customer(61230004, "ben12345", "Ben Wong")
        val main = signIn(61230004, "ben12345")
        assertTrue(getIsLoginSuccess(app))
        assertEquals("ben12345", getLoginPassword(app))
        val user = AppHost.screen(userTab(main).requireActivity(), "account-signed-in")
        assertTrue(user, user.contains("Ben Wong") && user.contains("+852 61230004"))
    }

    @Test
    fun socialSignInBindsAMobileThenSignsStraightIn() {
        val (main, sign) = signScreen()
        sign.tap(R.id.llSignInWithFb)
        dialogTap(R.id.btnContinue)
        // The Facebook path is only checked as far as the SDK activity it starts. Reading that
        // intent takes it off the queue, so the Google request below is the next start.
        assertEquals("com.facebook.FacebookActivity", shadowOf(sign).nextStartedActivity.component!!.className)
        sign.tap(R.id.llSignInWithGoogle)
        dialogTap(R.id.btnContinue)
        google(sign, "g-amy-5")
        val number = next(sign)
        number.type(R.id.edtMobileNumber, "61230005")
        number.tap(R.id.tvNext)
        // Confirming the number leads on to the code, password and profile screens, as in the
        // phone sign-up.
        dialogTap(R.id.btnYes)
        val code = next(number)
        code.tap(R.id.tvSendCode)
        code.type(R.id.edtCode, otp(61230005))
        code.tap(R.id.tvDoneNext)
        val password = next(code)
        password.type(R.id.edtPassword, "amy12345")
        password.type(R.id.edtConfirmPassword, "amy12345")
        password.tap(R.id.tvDone)
        val profile = next(password)
        // The name field is expected to be filled from the display name that google() handed over;
        // it may arrive after the screen starts, hence the wait.
        assertTrue(AppHost.runUntil { profile.findViewById<EditText>(R.id.edtName).text.toString() == "Amy Google" })
        profile.tap(R.id.tvNEXT)
        unwind(main, sign, number, code, password, profile)
        val c = server.db.findCustomer(852, 61230005)!!
        // Binding is expected to store exactly one social entry, whose open_id is the Google
        // account id.
        assertEquals("g-amy-5", c.objs("socials").single().s("open_id"))
        assertTrue(getIsLoginSuccess(app))

        // With the stored login cleared, a second Google sign-in with the same id is expected to
        // finish the sign-in screen at once, with no number or code screens, and to restore the
        // bound mobile number and name.
        ClearData(app)
        val (main2, sign2) = signScreen()
        sign2.tap(R.id.llSignInWithGoogle)
        dialogTap(R.id.btnContinue)
        google(sign2, "g-amy-5")
        unwind(main2, sign2)
        assertEquals("61230005", getMobileNo(app))
        assertEquals("Amy Google", getUserName(app))
    }

    @Test
    fun profileShowsAndSavesNamePictureCityAndDistrict() {
        customer(61230024, "cat12345", "Cat Lee")
        // A second number of ten digits, beyond an Int.
        synchronized(server.db) { server.db.findCustomer(852, 61230024)!!["secondary_mobile"] = 5551234567 }
        val main = signIn(61230024, "cat12345")
        userTab(main).requireView().findViewById<View>(R.id.divProfileSetting).performClick()
        val profile = next(main)
        // The seeded city and district ids are expected to be shown by name, Kwun Tong among them,
        // once the profile has loaded.
        assertTrue(AppHost.runUntil { AppHost.text(profile).contains("Kwun Tong") })
        profile.tap(R.id.imgEdit)
        profile.type(R.id.txtName, "Cat Lee Ka Yan")
        profile.tap(R.id.tvCity)
        pick("Hong Kong Island")
        profile.tap(R.id.tvDistrict)
        pick("Wan Chai")
        profile.type(R.id.txtZipCode, "999077")
        profile.type(R.id.txtRemark, "Park at the back")
        pickPicture(profile, R.id.lblChangeProfile)
        profile.tap(R.id.divSubmit)
        assertTrue(AppHost.runUntil { AppHost.text(profile).contains("Wan Chai") })
        val shown = AppHost.screen(profile, "account-profile")
        assertTrue(shown, shown.contains("Cat Lee Ka Yan") && shown.contains("Hong Kong Island"))
        val c = server.db.findCustomer(852, 61230024)!!
        // Choosing Hong Kong Island and Wan Chai is expected to store the ids c1 and d12 in place
        // of the seeded c2 and d24. Every field is read back as a string.
        assertEquals(listOf("Cat Lee Ka Yan", "c1", "d12", "999077", "Park at the back"), listOf("name", "city_id", "district_id", "zipcode", "remarks").map { c.s(it) })
        assertTrue(c.s("profile_image"), c.s("profile_image").contains("/img/profile"))
        // The stored picture preference may change only after the upload returns, so it is polled
        // rather than read once.
        assertTrue(AppHost.runUntil { getProfilePic(app) == c.s("profile_image") })
        userTab(main).requireView().findViewById<View>(R.id.divProfileSetting).performClick()
        val again = next(main)
        // Reopening the profile checks that the zip code and remark survive a fresh load.
        assertTrue(AppHost.runUntil { listOf(R.id.lblZipCode, R.id.lblRemark).map { again.findViewById<TextView>(it).text.toString() } == listOf("999077", "Park at the back") })
        again.tap(R.id.imgEdit)
        again.tap(R.id.lblChangeProfile)
        dialogTap(R.id.lblOpenCamera)
        // The camera request is answered with RESULT_CANCELED and no data, as when the user backs
        // out of the camera.
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        again.tap(R.id.divSubmit)
        val picture = c.s("profile_image")
        // Waits three seconds for a picture change that must not come; runUntil returning false is
        // the pass.
        assertFalse("a cancelled camera uploads nothing", AppHost.runUntil(3) { synchronized(server.db) { server.db.findCustomer(852, 61230024)!!.s("profile_image") } != picture })
    }

    @Test
    fun changePasswordTakesTheNewOne() {
        customer(61230025, "dan12345", "Dan Ho")
        val main = signIn(61230025, "dan12345")
        menu(main, app.getString(R.string.change_password))
        val change = next(main)
        change.type(R.id.txtCurrentPassword, "dan00000")
        change.type(R.id.txtNewPassword, "dan67890")
        change.type(R.id.txtConfirmPassword, "dan67890")
        change.tap(R.id.btnSend)
        // The toast is read straight after the tap with no looper turn, so a wrong current
        // password is expected to be refused at once, without a server round trip.
        assertEquals(app.getString(R.string.old_password_not_matched), toast())
        change.type(R.id.txtCurrentPassword, "dan12345")
        change.tap(R.id.btnSend)
        // With the right current password the request goes through, and the screen finishing marks
        // success. Both the server's hash and the saved password must then hold the new one.
        assertTrue(AppHost.runUntil { change.isFinishing })
        assertEquals(hash("dan67890"), server.db.findCustomer(852, 61230025)!!.s("password"))
        assertEquals("dan67890", getLoginPassword(app))
    }

    @Test
    fun socialAccountsBindAndUnbind() {
        customer(61230026, "eve12345", "Eve Tam")
        val main = signIn(61230026, "eve12345")
        menu(main, app.getString(R.string.social_media))
        val social = next(main)
        assertTrue(AppHost.runUntil { AppHost.text(social).contains("Google") })
        // Connect on the Google row starts the sign-in request that google() answers.
        row(social, "Google").findViewById<View>(R.id.tvConnectDisconnect).performClick()
        google(social, "g-eve-26")
        assertTrue(AppHost.runUntil { AppHost.text(social).contains("Disconnect") })
        val socials = { synchronized(server.db) { server.db.findCustomer(852, 61230026)!!.objs("socials") } }
        assertEquals("g-eve-26", socials().single().s("open_id"))
        AppHost.screen(social, "account-social")
        row(social, "Google").findViewById<View>(R.id.tvConnectDisconnect).performClick()
        // Tapping the same button again, which now reads Disconnect, is expected to remove the
        // social entry on the server and turn the label back.
        assertTrue(AppHost.runUntil { socials().isEmpty() && !AppHost.text(social).contains("Disconnect") })
    }

    @Test
    fun settingsLanguageUpdateTextsAndSignOut() {
        customer(61230027, "fay12345", "Fay Ng")
        val main = signIn(61230027, "fay12345")
        userTab(main).requireView().findViewById<View>(R.id.imgMenu).performClick()
        val settings = next(main)
        settings.tap(R.id.llCheckForUpdate)
        // Against the replacement server, the update check is expected to report the app as up to
        // date.
        assertTrue(AppHost.runUntil { toast() == app.getString(R.string.application_already_updated) })
        // Each entry opens its own screen, whose WebView is fed HTML through loadDataWithBaseURL;
        // the loop waits until that HTML holds the expected phrase.
        for ((id, text) in listOf(R.id.llTermsOfUse to "Terms of use", R.id.llFaq to "How do I book", R.id.llPrivacyPolicy to "Privacy policy")) {
            settings.tap(id)
            val page = next(settings)
            assertTrue(text, AppHost.runUntil { shadowOf(page.findViewById<WebView>(R.id.tvData)).lastLoadDataWithBaseURL?.data?.contains(text) == true })
        }
        // A context set to Chinese supplies the expected strings without changing the app's own
        // locale.
        val chinese = app.createConfigurationContext(Configuration().apply { setLocale(Locale.CHINESE) })
        // Switches language from settings screen [from] by list position. It then checks the Home
        // tab, the User tab and the sign-out entry in the new words. It returns the settings
        // screen reopened from the restarted MainActivity.
        fun language(from: Activity, item: Int, words: (Int) -> String): Activity {
            from.tap(R.id.llChangedLanguage)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<ListView>(R.id.listLanguage).run { performItemClick(null, item, item.toLong()) }
            dialog.findViewById<View>(R.id.btnYes).performClick()
            // Moves the main looper's clock on by one second, so posts delayed after the choice
            // run before the new MainActivity is looked for.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            val main2 = next(from)
            assertTrue(AppHost.runUntil { AppHost.text(main2).contains(words(R.string.trending_cars)) })
            assertTrue(AppHost.text(main2).contains(words(R.string.home)))
            assertTrue(AppHost.text(userTab(main2).requireActivity()).contains(words(R.string.chat_live)))
            userTab(main2).requireView().findViewById<View>(R.id.imgMenu).performClick()
            return next(main2).also { assertTrue(AppHost.text(it).contains(words(R.string.sign_out_2))) }
        }
        // Item 1 is expected to select Chinese, stored as cn; item 0 later brings back en.
        val zh = language(settings, 1) { chinese.getString(it) }
        assertEquals("cn", getLanguageType(app))
        AppHost.screen(zh, "account-settings-zh")
        val en = language(zh, 0) { app.getString(it) }
        assertEquals("en", getLanguageType(app))
        en.tap(R.id.llSignOut)
        dialogTap(R.id.btnYes)
        // Each turn moves the clock on by half a second so delayed sign-out work can run, until
        // the first settings screen has started something.
        assertTrue(AppHost.runUntil { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); shadowOf(settings).peekNextStartedActivity() != null })
        // Sign-out is expected to clear the login flag, the token and the user name.
        assertTrue(!getIsLoginSuccess(app) && getLoginToken(app).isEmpty() && getUserName(app).isEmpty())
        assertTrue(next(en) is MainActivity)
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    fun aHongKongDeviceStartsInChinese() {
        // With the device locale set to Chinese (Hong Kong) and no stored choice, the first start
        // is expected to pick cn and show the Home texts in Chinese.
        val home = AppHost.text(main())
        assertEquals("cn", getLanguageType(app))
        val chinese = app.createConfigurationContext(Configuration().apply { setLocale(Locale.CHINESE) })
        for (id in listOf(R.string.home, R.string.trending_cars)) assertTrue(home, home.contains(chinese.getString(id)))
    }

    @Test
    fun aWrongPasswordOrCodeShowsTheMessageAndGoesNoFurther() {
        customer(61230031, "gus12345", "Gus Yu")
        val (_, _, number) = numberEntered(61230031)
        val login = next(number)
        login.type(R.id.edtPassword, "gus00000")
        login.tap(R.id.tvDone)
        // A wrong password only shows the unauthorized toast; the login screen stays open and
        // nothing is stored as signed in.
        assertTrue(AppHost.runUntil { toast() == app.getString(R.string.unauthorized) })
        assertTrue(!login.isFinishing && !getIsLoginSuccess(app))

        val (_, _, other) = numberEntered(61230032)
        val code = next(other)
        code.tap(R.id.tvSendCode)
        // Waiting for the real code first ensures the server has one on file, so the wrong code is
        // judged against it.
        otp(61230032)
        code.type(R.id.edtCode, "000000")
        code.tap(R.id.tvNext)
        assertTrue(AppHost.runUntil { toast() == app.getString(R.string.bad_request) })
        // A refused code starts no further screen.
        assertEquals(null, shadowOf(code).nextStartedActivity)
    }

    /**
     * Seeds a customer straight into the server's list under its lock, with country code 852, the
     * hashed password and a fresh id, so signing in needs no sign-up first.
     */
    private fun customer(mobile: Long, password: String, name: String) = server.db.run {
        synchronized(this) {
            customers += jsonOf("id" to nextId(), "country_code" to 852, "mobile_no" to mobile, "password" to hash(password), "name" to name,
                "status" to 1, "type" to 1, "country_region" to "HK", "state_id" to HONGKONG_ID, "city_id" to "c2", "district_id" to "d24",
                "restore_id" to "r-$mobile", "profile_image" to "$img/avatar-$mobile.png", "socials" to emptyList<Any>())
        }
    }

    /**
     * Starts the app as a returning user: it prepares the host, follows SplashScreen to
     * MainActivity and waits for the Home tab's trending cars in the current language.
     */
    private fun main(): MainActivity {
        AppHost.prepare()
        setShowCaseViewSkip(app, "Skip") // a returning user, who skipped the first-run tour
        val main = next(Robolectric.buildActivity(SplashScreen::class.java).setup().get()) as MainActivity
        assertTrue("no home data", AppHost.runUntil { AppHost.text(main).contains(main.getString(R.string.trending_cars)) })
        return main
    }

    private fun userTab(main: Activity) = (main as MainActivity).run {
        // Tab 4 is the User tab; one looper turn lets its fragment attach before userFragment is
        // read.
        findViewById<BottomNavigationBar>(R.id.navigation).selectTab(4)
        AppHost.runUntil { true }
        userFragment
    }

    /** The sign-in screen, started from the User tab's sign-in button: (MainActivity, SignNewActivity). */
    private fun signScreen(): Pair<Activity, Activity> {
        val main = main()
        userTab(main).requireView().findViewById<View>(R.id.btnGoLogin).performClick()
        return main to next(main)
    }

    /** Sign in with the phone: the number typed and confirmed, in [country] if given: (MainActivity, SignNewActivity, SignWithMobileActivity). */
    private fun numberEntered(mobile: Long, country: String? = null): Triple<Activity, Activity, Activity> {
        val (main, sign) = signScreen()
        sign.tap(R.id.llSignInWithPhone)
        val number = next(sign)
        if (country != null) {
            // tap returns the activity, so this follows the country screen that the number screen
            // started.
            val countries = next(number.tap(R.id.tvChangeCountryCode))
            countries.type(R.id.txtSearch, country)
            // One looper turn lets the search narrow the list before the row is looked for.
            AppHost.runUntil { true }
            row(countries.findViewById<RecyclerView>(R.id.listCountryData), country).performClick()
            // The country screen must finish and hand its choice back to the number screen.
            unwind(number, countries)
        }
        number.type(R.id.edtMobileNumber, "$mobile")
        number.tap(R.id.tvNext)
        // Confirms the number in the dialog that Next opens.
        dialogTap(R.id.btnYes)
        return Triple(main, sign, number)
    }

    private fun signIn(mobile: Long, password: String): Activity {
        val (main, sign, number) = numberEntered(mobile)
        val login = next(number)
        login.type(R.id.edtPassword, password)
        login.tap(R.id.tvDone)
        unwind(main, sign, number, login)
        return main
    }

    /**
     * Polls the replacement server for the last code sent to [cc] and [mobile] until one exists,
     * for up to runUntil's default of twenty seconds.
     */
    private fun otp(mobile: Long, cc: Int = 852): String {
        var otp: String? = null
        assertTrue("no OTP sent", AppHost.runUntil { otp = server.lastOtp(cc, mobile); otp != null })
        return otp!!
    }

    /** Hands [from], which asked Google's SDK to sign in, the signed-in account [id] as the SDK would. */
    private fun google(from: Activity, id: String) {
        val request = shadowOf(from).nextStartedActivity
        // The account carries [id], a photo URL on the replacement server and an expiry one hour
        // ahead, counted in seconds. It is handed back with RESULT_OK under the
        // googleSignInAccount extra.
        val account = GoogleSignInAccount.zaa(id, null, "amy@example.com", "Amy Google", "Amy", "Google",
            Uri.parse("${server.url}/img/google-$id.png"), System.currentTimeMillis() / 1000 + 3600, "obfuscated-$id", emptySet())
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }

    /** Opens the picture sheet with [id], chooses the gallery and picks a PNG there. */
    private fun pickPicture(activity: Activity, id: Int) {
        activity.tap(id)
        dialogTap(R.id.lblOpenGallery)
        val file = File(app.cacheDir, "picked.png")
        // An 8 by 8 PNG written to the cache directory is returned as the chosen image through its
        // file Uri.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun menu(main: Activity, title: String) {
        val grid = userTab(main).requireView().findViewById<RecyclerView>(R.id.rvUserMenuList)
        // The title's text view may not take clicks itself, so the click goes to its nearest
        // ancestor that has a listener.
        clickable(find(row(grid, title), title)!!).performClick()
    }

    /** Taps the row of the shown list dialog that reads [text]. */
    private fun pick(text: String) {
        // Waits until the latest dialog is showing and holds a view reading exactly [text], since
        // rows may appear only after the list loads.
        assertTrue(text, AppHost.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true && find(ShadowDialog.getLatestDialog().window!!.decorView, text) != null })
        clickable(find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!).performClick()
    }

    private fun row(activity: Activity, text: String) = row(activity.findViewById<RecyclerView>(R.id.rvSocialMedia), text)

    /**
     * Only laid-out children are searched, so the row must be on screen; first throws when no row
     * holds [text].
     */
    private fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { find(it, text) != null }

    /**
     * Searches depth-first for a text view whose whole text equals [text], and returns the first
     * match or null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Climbs from [view] through its parents to the first view that has a click listener.
     */
    private fun clickable(view: View): View = if (view.hasOnClickListeners()) view else clickable(view.parent as View)

    private fun next(from: Activity): Activity {
        var next: Activity? = null
        // The failure message includes the latest toast, to show what the screen reported.
        assertTrue("${from.javaClass.simpleName} went nowhere (${toast()})", AppHost.runUntil { next = AppHost.follow(from); next != null })
        return next!!
    }

    /** Hands each finished screen's result to the one under it, the top first, as the system does on return. */
    private fun unwind(vararg stack: Activity) {
        // For unwind(main, sign, number, login) the results go from login to number, from number
        // to sign, then from sign to main; index 0 only receives.
        for (i in stack.size - 1 downTo 1) {
            val top = stack[i]
            // Each screen must finish before its result is read; otherwise the test fails and
            // names that screen.
            assertTrue("${top.javaClass.simpleName} stayed (${toast()})", AppHost.runUntil { top.isFinishing })
            shadowOf(stack[i - 1]).receiveResult(top.intent, shadowOf(top).resultCode, shadowOf(top).resultIntent)
        }
        // One last looper turn lets the bottom screen act on the result it received.
        AppHost.runUntil { true }
    }

    private fun dialogTap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /**
     * Reads the text of the app's custom toast layout; null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.customToastText)?.text?.toString()

    /**
     * Returns the activity, so a tap can be chained straight into next.
     */
    private fun Activity.tap(id: Int) = apply { findViewById<View>(id).performClick() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
}
