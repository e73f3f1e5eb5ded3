/*
 * End-to-end Robolectric checks of the account-side services: addresses, vehicles, stores,
 * appointments, support chat, roadside and insurance contacts, offers, form validation and guest
 * redirects. Helpers sign a customer in or up through the real auth screens, then reach
 * MainActivity from SplashScreen and select a tab. The tests tap views by shown text or by id,
 * follow started activities with next, and hand results back to parent screens by hand with back,
 * because Robolectric does not deliver activity results on its own. Assertions check both the
 * screens and the AppHost server's db, whose records the tests read and sometimes seed or change
 * directly; waits use AppHost.runUntil, whose boolean result is asserted.
 */
package com.garlador.mall.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.garlador.mall.AppHost
import com.garlador.mall.R
import com.freshchat.consumer.sdk.ConversationsActivity
import com.garlador.mall.activities.BookingConfirm
import com.garlador.mall.activities.CreateAppointment
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.SplashScreen
import com.garlador.mall.activities.StoreActivity
import com.garlador.mall.activities.StoreDetail
import com.garlador.mall.activities.authentication.LoginPasswordActivity
import com.garlador.mall.activities.authentication.SignInCodeActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.user.address.AddAddressActivity
import com.garlador.mall.activities.user.address.AddressActivity
import com.garlador.mall.activities.user.appoinment.AppointmentActivity
import com.garlador.mall.activities.user.vehicle.AddVehicle
import com.garlador.mall.activities.user.vehicle.VehicleActivity
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.getDefaultAddress
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getRestoreId
import com.garlador.server.b
import com.garlador.server.jsonOf
import com.garlador.server.objs
import com.garlador.server.s
import com.garlador.server.set
import com.lucem.anb.characterscanner.Scanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Addresses, vehicles, stores, appointments, support, roadside, insurance, offers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServiceJobsTest {
    /**
     * Read through AppHost each time, so every use sees the server of the current test.
     */
    private val db get() = AppHost.server.db

    /**
     * Builds the extras map the auth screens read. With known set, StatusCode is 200 and CheckFrom
     * is "AlreadyMember"; otherwise StatusCode is 400 and CheckFrom is "NewMember".
     */
    private fun entry(mobile: String, known: Boolean) = hashMapOf<String, Any>("MobileNo" to mobile, "CountryCode" to "852", "countryRegion" to "HK",
        "CountryName" to "Hong Kong", "StatusCode" to if (known) 200 else 400, "WhereLogin" to "", "CheckFrom" to if (known) "AlreadyMember" else "NewMember")

    /** Signs a customer (the seed's by default) in on the password screen, as SignWithMobileActivity opens it. */
    private fun signIn(mobile: String = "91234567", password: String = "demo1234") {
        AppHost.prepare()
        val intent = Intent(ApplicationProvider.getApplicationContext(), LoginPasswordActivity::class.java).putExtra(INTENT_DATA, entry(mobile, true))
        val login = Robolectric.buildActivity(LoginPasswordActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<View>(R.id.tvDone).performClick()
        // Success is judged by the stored login flag, not by which screen comes next.
        assertTrue("sign-in", AppHost.runUntil { getIsLoginSuccess(login) })
    }

    /** Signs a new number up from the code screen SignWithMobileActivity opens for it: code, password, name. */
    private fun signUp(mobile: String, password: String) {
        AppHost.prepare()
        val intent = Intent(ApplicationProvider.getApplicationContext(), SignInCodeActivity::class.java).putExtra(INTENT_DATA, entry(mobile, false))
        val code = Robolectric.buildActivity(SignInCodeActivity::class.java, intent).setup().get()
        code.findViewById<View>(R.id.tvSendCode).performClick()
        var otp: String? = null
        // The code is read back from the test server, where the send-code request records the last
        // code for this country code and number; the wait polls until one exists.
        assertTrue("otp", AppHost.runUntil { otp = AppHost.server.lastOtp(852, mobile); otp != null })
        code.findViewById<EditText>(R.id.edtCode).setText(otp)
        code.findViewById<View>(R.id.tvNext).performClick()
        // Each step starts the next screen of the sign-up flow, so the code, password and profile
        // screens are reached in that order.
        val pass = next(code)
        for (id in listOf(R.id.edtPassword, R.id.edtConfirmPassword)) pass.findViewById<EditText>(id).setText(password)
        pass.findViewById<View>(R.id.tvDone).performClick()
        val profile = next(pass)
        profile.findViewById<EditText>(R.id.edtName).setText("Kit Wong")
        profile.findViewById<View>(R.id.tvNEXT).performClick()
        assertTrue("sign-up", AppHost.runUntil { getIsLoginSuccess(profile) })
    }

    /** SplashScreen on to MainActivity with the home data, then the tab at [tab]. */
    private fun main(tab: Int = 0): MainActivity {
        AppHost.prepare()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        var main: Activity? = null
        assertTrue("main", AppHost.runUntil { main = AppHost.follow(splash); main != null })
        assertTrue("home", AppHost.runUntil { AppHost.text(main!!).contains("Trending Cars") })
        main!!.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(tab)
        // Lets two seconds pass so the selected tab's fragment can load before callers look for
        // its views.
        AppHost.runUntil(2) { false }
        return main as MainActivity
    }

    /**
     * Pre-order list of root and every descendant, including hidden ones; callers filter on
     * isShown themselves.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the shown view with [text] (or its clickable parent), in [root]. */
    private fun tap(root: View, text: String) {
        // When the text is missing, the failure message lists every shown text so the test output
        // shows what the screen held instead.
        var v: View = views(root).firstOrNull { it.isShown && it is TextView && it.text.toString() == text } ?: throw AssertionError("no '$text' in:\n" + views(root).filter { it.isShown && it is TextView }.joinToString("\n") { (it as TextView).text })
        // Climbs to the nearest ancestor with a click listener; if none has one, the loop stops at
        // the root and clicks that root.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        // Lets a second pass so whatever the click posted runs before the next step.
        AppHost.runUntil(1) { false }
    }
    private fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /** Swipes the home menu along until [name] shows, then taps it. */
    private fun menu(main: Activity, name: String) {
        val rv = main.findViewById<RecyclerView>(R.id.listCategory)
        // Scrolls one position at a time through the whole adapter and gives each position up to
        // one second to bind the name. If the name never appears, the tap below fails with the
        // list of shown texts.
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            if (AppHost.runUntil(1) { views(rv).any { it is TextView && it.text.toString() == name } }) break
        }
        tap(rv, name)
    }

    /** Taps [text] in the dialog on top, once it shows it. */
    private fun tapInDialog(text: String) {
        // True only while the latest dialog is showing and has a TextView with exactly this text,
        // so a stale dialog that was dismissed does not count.
        val shows = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d -> views(d).any { it is TextView && it.text.toString() == text } } == true }
        assertTrue("no dialog with '$text'", AppHost.runUntil(done = shows))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, text)
    }

    /** The next screen [from] starts, once it has started one. */
    private fun next(from: Activity): Activity {
        var a: Activity? = null
        assertTrue("nothing started from ${from.javaClass.simpleName}", AppHost.runUntil { a = AppHost.follow(from); a != null })
        return a!!
    }

    /** Hands [child]'s result back to [parent] once [child] finishes. */
    private fun back(child: Activity, parent: Activity) {
        // The main looper is moved on by 100 ms on each poll so the child's finish, which can be
        // posted, takes effect.
        assertTrue("${child.javaClass.simpleName} stays", AppHost.runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); child.isFinishing })
        // Robolectric does not pass results back between activities, so the child's result code
        // and data are delivered to the parent, with the child's intent standing in as the request
        // intent.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppHost.runUntil(1) { false }
    }

    /**
     * Waits until the layout manager has laid out position i, because rows exist only after the
     * adapter data arrives and a layout pass has run.
     */
    private fun row(a: Activity, list: Int, i: Int): View {
        val rv = a.findViewById<RecyclerView>(list)
        assertTrue("row $i", AppHost.runUntil { rv.layoutManager?.findViewByPosition(i) != null })
        return rv.layoutManager!!.findViewByPosition(i)!!
    }

    /** Fills the address form: country by the picker, state, city and district from the lists. */
    private fun fillAddress(form: Activity, address: String) {
        // The country comes first, from the picker screen and its search box. State, city and
        // district are then chosen in that order, because each dialog's choices depend on the
        // field before it.
        form.findViewById<View>(R.id.lblCountryCode).performClick()
        val countries = next(form)
        countries.findViewById<EditText>(R.id.txtSearch).setText("Hong Kong")
        AppHost.runUntil(1) { false }
        // The first row after searching is expected to be the searched country.
        row(countries, R.id.listCountryData, 0).performClick()
        back(countries, form)
        form.findViewById<EditText>(R.id.txtPrimaryNumber).setText("91234567")
        form.findViewById<EditText>(R.id.txtAddress).setText(address)
        for ((field, pick) in listOf(R.id.tvState to "Hong Kong", R.id.tvCity to "Kowloon", R.id.tvDistrict to "Kwun Tong")) {
            form.findViewById<View>(field).performClick()
            tapInDialog(pick)
        }
    }

    @Test
    fun addressesAddEditSetDefaultDelete() {
        signIn()
        val user = main(4)
        tap(user, user.getString(R.string.address))
        val list = next(user) as AddressActivity
        fun add(address: String) {
            list.findViewById<View>(R.id.imgMenu).performClick()
            val form = next(list)
            fillAddress(form, address)
            form.findViewById<View>(R.id.divSubmit).performClick()
            back(form, list)
        }
        add("Flat 1, 1 Hoi Yuen Road")
        assertTrue(AppHost.runUntil { AppHost.text(list).contains("Flat 1, 1 Hoi Yuen Road, Kwun Tong, Kowloon") })
        row(list, R.id.rvAddressList, 0).findViewById<View>(R.id.llEdit).performClick()
        val edit = next(list)
        edit.findViewById<EditText>(R.id.txtAddress).setText("Flat 2, 2 Hoi Yuen Road")
        edit.findViewById<View>(R.id.tvCity).performClick()
        tapInDialog("Hong Kong Island")
        // The message states the rule under test: picking a new city clears the district, which
        // then has to be picked again.
        assertEquals("a new city drops the old district", "", edit.findViewById<TextView>(R.id.tvDistrict).text.toString())
        edit.findViewById<View>(R.id.tvDistrict).performClick()
        tapInDialog("Wan Chai")
        edit.findViewById<View>(R.id.divSubmit).performClick()
        back(edit, list)
        assertTrue(AppHost.runUntil { AppHost.text(list).contains("Flat 2, 2 Hoi Yuen Road, Wan Chai, Hong Kong Island") })
        add("Flat 9, 9 Hoi Yuen Road")
        assertTrue(AppHost.runUntil { AppHost.text(list).contains("Flat 9, 9 Hoi Yuen Road") })
        // Clicking the row's front layout, not an edit control, marks that address as the default.
        row(list, R.id.rvAddressList, 1).findViewById<View>(R.id.front_layout).performClick()
        // Checked on the server record, then on the row's selector icon, and then in the locally
        // stored default address.
        assertTrue("default", AppHost.runUntil { db.addresses.single { it.s("address") == "Flat 9, 9 Hoi Yuen Road" }.b("is_default_delivery_address") })
        assertTrue(AppHost.runUntil { row(list, R.id.rvAddressList, 1).findViewById<View>(R.id.imgSelector).isShown })
        assertTrue(getDefaultAddress(list).contains("Flat 9"))
        row(list, R.id.rvAddressList, 0).findViewById<View>(R.id.llDelete).performClick()
        tapInDialog(list.getString(R.string.yes))
        assertTrue(AppHost.runUntil { !AppHost.text(list).contains("Flat 2") })
        // After the delete, the one address left on the server is the one made default.
        assertEquals(listOf("Flat 9, 9 Hoi Yuen Road"), db.addresses.map { it.s("address") })
        AppHost.screen(list, "address-list")
    }

    @Test
    fun vehiclesAddWithPhotoAndScannedPlateEditDelete() {
        signIn()
        val user = main(4)
        tap(user, user.getString(R.string.vehicle))
        val list = next(user) as VehicleActivity
        list.findViewById<View>(R.id.imgMenu).performClick()
        val form = next(list)
        form.findViewById<View>(R.id.imgScan).performClick()
        // Peeks without removing, so next(form) below can still follow the scanner intent after
        // the result extra is put on it.
        assertTrue(AppHost.runUntil { shadowOf(form).peekNextStartedActivity() != null })
        shadowOf(form).peekNextStartedActivity().putExtra(Scanner.EXTRA_TEXT, " vx 1234 ")
        back(next(form), form)
        // The scanned text " vx 1234 " is trimmed and upper-cased into the first registration
        // field, which gives "VX 1234".
        assertEquals("VX 1234", form.findViewById<EditText>(R.id.txtRegistrationMark1).text.toString())
        form.findViewById<View>(R.id.divVehicleImage).performClick()
        val camera = shadowOf(form).nextStartedActivity
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes an 8×8 JPEG in the app's pictures folder under the name from the output URI, so
        // the form finds a real file where the camera would have saved it.
        File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Only RESULT_OK is delivered, with no data; the form has to read the photo from the file
        // it asked the camera to fill.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null)
        form.findViewById<EditText>(R.id.txtMake).setText("Toyota")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        back(form, list)
        assertTrue(AppHost.runUntil { AppHost.text(list).contains("VX 1234") })
        val saved = db.vehicles.single { it.s("registration_mark1") == "VX 1234" }
        // The image value passes as the failure message; after the upload it must hold a server
        // image path.
        assertTrue(saved.s("vehicle_image"), saved.s("vehicle_image").contains("/img/vehicle"))
        // The new vehicle is expected to be the last row.
        val at = list.findViewById<RecyclerView>(R.id.listVehicles).adapter!!.itemCount - 1
        row(list, R.id.listVehicles, at).findViewById<View>(R.id.llEdit).performClick()
        val edit = next(list)
        assertEquals("Toyota", edit.findViewById<EditText>(R.id.txtMake).text.toString())
        edit.findViewById<EditText>(R.id.txtModel).setText("Corolla")
        edit.findViewById<View>(R.id.btnSubmit).performClick()
        back(edit, list)
        // Polls the record fetched earlier, so this passes only if the edit changes that same
        // record. The next line checks that the edit kept the uploaded image.
        assertTrue(AppHost.runUntil { saved.s("model") == "Corolla" })
        assertTrue(saved.s("vehicle_image").contains("/img/vehicle"))
        row(list, R.id.listVehicles, at).findViewById<View>(R.id.llDelete).performClick()
        tapInDialog(list.getString(R.string.yes))
        assertTrue(AppHost.runUntil { !AppHost.text(list).contains("VX 1234") })
        assertTrue(db.vehicles.none { it.s("registration_mark1") == "VX 1234" })
    }

    /** Home menu → Stores → a store's details (hours, amenities) and its directions. */
    private fun store(main: Activity): StoreDetail {
        menu(main, "Stores")
        val stores = next(main) as StoreActivity
        assertTrue(AppHost.runUntil { AppHost.text(stores).contains("Sha Tin Tyre Centre") })
        // The directions button is clicked before the row's map icon. Only the row icon's geo
        // intent is checked, and it carries the store's coordinates to six decimals.
        stores.findViewById<View>(R.id.fab_directions).performClick()
        row(stores, R.id.rvStoreList, 0).findViewById<View>(R.id.imgMapDirection).performClick()
        assertEquals("geo:22.310300,114.223000", shadowOf(stores).nextStartedActivity.dataString)
        row(stores, R.id.rvStoreList, 0).performClick()
        return next(stores) as StoreDetail
    }

    @Test
    fun storesListDetailsAndDirections() {
        // A ten-digit phone number, beyond an Int.
        val kwunTong = db.list("stores").first { it.s("branch_id") == "1" }
        // 2345678901 is above Int.MAX_VALUE (2147483647), so the literal is a Long; the finally
        // block puts back the shorter number even if the screens fail to load.
        kwunTong["mobile_no"] = 2345678901
        val detail = try {
            store(main()).also { d -> assertTrue(AppHost.runUntil { AppHost.text(d).contains("Full-service workshop") }) }
        } finally {
            kwunTong["mobile_no"] = 23456789
        }
        val text = AppHost.screen(detail, "store-detail")
        for (s in listOf("Kwun Tong Service Centre", "Monday", ":  09:00 AM - 07:00 PM", "Sunday", ":  10:00 AM - 04:00 PM", "Wi-Fi", "Lounge", "Garlador Motors"))
            assertTrue(s, text.contains(s))
        detail.findViewById<View>(R.id.imgMapDirection).performClick()
        // The details screen opens directions with ACTION_VIEW and the same geo URI as the list
        // row.
        assertEquals(Intent.ACTION_VIEW to "geo:22.310300,114.223000", shadowOf(detail).nextStartedActivity.let { it.action to it.dataString })
    }

    @Test
    fun bookAnAppointmentThenSeeItInTheList() {
        signIn()
        // Seeds a vehicle for customer 1, the signed-in seed customer, so the booking flow has a
        // car to pick.
        db.vehicles += jsonOf("id" to db.nextId(), "cust" to 1, "registration_mark1" to "AP 2024")
        val detail = store(main())
        assertTrue(AppHost.runUntil { AppHost.text(detail).contains("Full-service workshop") })
        detail.findViewById<View>(R.id.btnNext).performClick()
        val book = next(detail) as CreateAppointment
        // With Sunday as the first day of the week, setting DAY_OF_WEEK to Sunday moves back to
        // this week's Sunday, and adding 8 days gives next week's Monday. Run on a Wednesday, that
        // is 5 days ahead.
        val day = Calendar.getInstance().apply { firstDayOfWeek = Calendar.SUNDAY; set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); add(Calendar.DATE, 8) }.time
        // The date is looked for on the pager's second page.
        book.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        tap(book, SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day))
        tap(book, "09:00 AM")
        book.findViewById<View>(R.id.btnNext).performClick()
        val cars = next(book) as VehicleActivity
        assertTrue(AppHost.runUntil { AppHost.text(cars).contains("AP 2024") })
        tap(cars, "AP 2024")
        val services = next(cars)
        assertTrue(AppHost.runUntil { AppHost.text(services).contains("Oil & Filter Change") })
        tap(services, "Oil & Filter Change")
        services.findViewById<View>(R.id.imgMenu).performClick()
        val confirm = next(services) as BookingConfirm
        // The date chosen as dd-MM-yyyy and the time "09:00 AM" are expected back from the server
        // as yyyy-MM-dd with the time in 24-hour form, for example "… 09:00".
        val at = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day) + " 09:00"
        val text = AppHost.screen(confirm, "booking-confirm")
        for (s in listOf("Kwun Tong Service Centre", at, "Oil & Filter Change", "HK$ 580.0")) assertTrue(s, text.contains(s))
        confirm.findViewById<EditText>(R.id.edRemark).setText("Please check the tyres")
        confirm.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting goes straight back to MainActivity.
        assertTrue("back to main", next(confirm) is MainActivity)
        val booked = db.appointments.single { it.s("at") == at }
        assertEquals(listOf("AP 2024", "Please check the tyres", "Oil & Filter Change"), listOf(booked.s("vehicle_no"), booked.s("remark"), booked.objs("services")[0].s("name")))
        // main runs AppHost.prepare and the splash flow again; the test then looks for the
        // booking's number on the appointments screen.
        val user = main(4)
        tap(user, user.getString(R.string.appointment))
        val appointments = next(user) as AppointmentActivity
        assertTrue(AppHost.runUntil { AppHost.text(appointments).contains(booked.s("appointmentno")) })
        AppHost.screen(appointments, "appointments")
    }

    @Test
    fun supportChatTopicsAndCall() {
        // A brand-new customer, so the chat restore id is created during this test and not taken
        // from the seed.
        signUp("61230041", "kit12345")
        fun liveChat(main: MainActivity): Intent {
            tap(main, main.getString(R.string.chat_live))
            assertTrue(AppHost.runUntil { shadowOf(main).peekNextStartedActivity() != null })
            return shadowOf(main).nextStartedActivity
        }
        var main = main(4)
        val chat = liveChat(main)
        // Live chat opens the chat library's conversations screen, with only the "support" tag.
        assertEquals(ConversationsActivity::class.java.name to listOf("support"), chat.component!!.className to chat.getStringArrayListExtra("tags"))
        val restoreId = getRestoreId(main)
        // The restore id kept on the device is the one saved on this customer's server record, and
        // a "support" topic is recorded under it.
        assertEquals(restoreId, db.findCustomer(852, 61230041)!!.s("restore_id"))
        assertTrue("topic", db.topics.any { it.s("topic") == "support" && it.s("restore_id") == restoreId })
        main.userFragment.requireView().findViewById<View>(R.id.imgMenu).performClick()
        val settings = next(main)
        settings.findViewById<View>(R.id.llSignOut).performClick()
        tapInDialog(settings.getString(R.string.yes))
        // Signing out clears the login flag. Signing back in with the same number must then bring
        // back the same restore id from the server.
        assertTrue(AppHost.runUntil { !getIsLoginSuccess(settings) })
        signIn("61230041", "kit12345")
        main = main(4)
        assertEquals(restoreId, getRestoreId(main))
        assertEquals(ConversationsActivity::class.java.name to listOf("support"), liveChat(main).let { it.component!!.className to it.getStringArrayListExtra("tags") })
        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(0)
        main.findViewById<View>(R.id.ivChatGeneralSupport).performClick()
        // The home tab's general support button opens chat with the same "support" tag.
        assertEquals(listOf("support"), shadowOf(main).nextStartedActivity.getStringArrayListExtra("tags"))
        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(4)
        AppHost.runUntil(1) { false }
        tap(main, main.getString(R.string.call))
        // Call on the user tab dials the company number.
        assertEquals(Intent.ACTION_DIAL to "tel:+85223456789", shadowOf(main).nextStartedActivity.let { it.action to it.dataString })
    }

    /** Home menu item [item] opens [T]; its list shows, Call dials the company and chat opens the [tag] conversation. */
    private fun callAndChat(item: String, tag: String) {
        signIn()
        val main = main()
        menu(main, item)
        val screen = next(main)
        // The screen is ready once its list holds two items, and its bottom menu with call and
        // chat has to be visible.
        assertTrue(AppHost.runUntil { screen.findViewById<RecyclerView>(R.id.rvRoadAss).adapter?.itemCount == 2 })
        assertTrue(screen.findViewById<View>(R.id.llBottomMenu).isShown)
        screen.findViewById<View>(R.id.llCall).performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:+85223456789", shadowOf(screen).nextStartedActivity.let { it.action to it.dataString })
        screen.findViewById<View>(R.id.llWhatsApp).performClick()
        assertEquals(listOf(tag), shadowOf(screen).nextStartedActivity.getStringArrayListExtra("tags"))
        // Opening chat records the given tag as a topic on the server.
        assertTrue(AppHost.runUntil { db.topics.any { it.s("topic") == tag } })
    }

    @Test
    fun roadsideAssistance() = callAndChat("Roadside", "road")

    @Test
    fun insurance() = callAndChat("Insurance", "insurance")

    @Test
    fun offersCategoriesListAndDetails() {
        val main = main()
        menu(main, "Offers")
        val offers = next(main)
        assertTrue(AppHost.runUntil { AppHost.text(offers).contains("Wash & wax weekday deal") })
        tap(offers, "Mall")
        // The "Mall" category must show its own offer and drop an offer from another category.
        assertTrue(AppHost.runUntil { AppHost.text(offers).contains("HK$40 off your first order") && !AppHost.text(offers).contains("Wash & wax") })
        tap(offers, "HK$40 off your first order")
        val detail = next(offers)
        assertTrue(AppHost.runUntil { AppHost.text(detail).contains("mall@garlador.example") })
        val text = AppHost.screen(detail, "offer-detail")
        // The details screen shows the offer title, its formatted date and the phone number.
        for (s in listOf("HK$40 off your first order", "15-03-2025", "+852 2345 6780")) assertTrue(s, text.contains(s))
    }

    /**
     * Starts the activity directly, with the extras map under INTENT_DATA only when data is given.
     */
    private fun <T : Activity> open(type: Class<T>, data: HashMap<String, Any>? = null): T =
        Robolectric.buildActivity(type, Intent(ApplicationProvider.getApplicationContext(), type).apply { data?.let { putExtra(INTENT_DATA, it) } }).setup().get()

    /**
     * Joins every TextView in the latest toast's view with the default ", " separator; it throws
     * if no toast with a view exists.
     */
    private fun toast() = views(ShadowToast.getLatestToast().view!!).filterIsInstance<TextView>().joinToString { it.text }

    @Test
    fun formsSayWhatIsMissing() {
        signIn()
        val form = open(AddAddressActivity::class.java)
        form.findViewById<View>(R.id.divSubmit).performClick()
        // With the form empty, the first complaint is the missing mobile number. So the mobile
        // number is checked first.
        assertEquals(form.getString(R.string.enter_mobile_no), toast())
        form.findViewById<View>(R.id.tvDistrict).performClick()
        // Picking a district before any city asks for the city first.
        assertEquals(form.getString(R.string.please_enter_your_city), toast())
        // An address of a single space counts as missing, so the form still refuses to submit.
        fillAddress(form, " ")
        form.findViewById<View>(R.id.divSubmit).performClick()
        assertEquals(form.getString(R.string.enter_address), toast())
        val car = open(AddVehicle::class.java)
        car.findViewById<View>(R.id.btnSubmit).performClick()
        // The vehicle form reports a missing registration mark as an error on the field, not as a
        // toast.
        assertEquals(car.getString(R.string.enter_vehicle_number), car.findViewById<EditText>(R.id.txtRegistrationMark1).error)
        AppHost.runUntil(1) { false }
        // Neither refused form left a record with a blank address or an empty registration mark on
        // the server.
        assertTrue(db.addresses.none { it.s("address").isBlank() } && db.vehicles.none { it.s("registration_mark1").isEmpty() })
    }

    @Test
    fun bookingNeedsATimeAndAFreeSlot() {
        signIn()
        // With no time slot chosen, Next is refused with the select-time toast.
        val book = open(CreateAppointment::class.java, hashMapOf("BRANCH_ID" to "2", "BRANCH_NAME" to "Wan Chai Express", "BRANCH_ADDRESS" to "", "JSON" to "[]"))
        book.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(book.getString(R.string.select_time), toast())
        val car = db.nextId().also { db.vehicles += jsonOf("id" to it, "cust" to 1, "registration_mark1" to "TK 1") }
        val booking = hashMapOf<String, Any>("ID" to car, "CAR_NUMBER" to "TK 1", "BRANCH_ID" to "2", "BRANCH_NAME" to "Wan Chai Express", "BRANCH_ADDRESS" to "",
            "SELECTED_DATE" to "01-12-2099", "SELECTED_TIME" to "10:00 AM", "SERVICE" to "[]")
        // The first submit of this car, branch, day and time books it and returns to MainActivity.
        // The second, identical submit is refused, and only one appointment exists for that slot.
        val first = open(BookingConfirm::class.java, booking)
        first.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(AppHost.runUntil { shadowOf(first).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name })
        val again = open(BookingConfirm::class.java, booking)
        again.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(AppHost.runUntil { toast() == again.getString(R.string.appointment_already_book) })
        // The day passed as dd-MM-yyyy and "10:00 AM" are expected to be stored in yyyy-MM-dd form
        // with the time as "10:00".
        assertEquals(1, db.appointments.count { it.s("at") == "2099-12-01 10:00" })
    }

    @Test
    fun guestsAreAskedToSignInToBookOrChat() {
        AppHost.prepare()
        // No one is signed in here, since the test only calls AppHost.prepare.
        val detail = open(StoreDetail::class.java, hashMapOf("BRANCH_ID" to "1", "BRANCH_NAME" to "Kwun Tong Service Centre", "BRANCH_ADDRESS" to "", "LAT" to 22.3103, "LONG" to 114.223, "STORE_TYPE" to 1))
        for (id in listOf(R.id.btnNext, R.id.divChat)) {
            detail.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each pass checks the screen
            // opened by that pass's click; both the booking button and the chat button send guests
            // to sign-up.
            assertEquals(SignNewActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        }
    }
}
