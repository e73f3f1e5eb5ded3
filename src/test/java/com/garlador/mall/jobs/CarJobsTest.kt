/*
 * Walks the used-car and car-selling screens on Robolectric against the replacement server. Each
 * test reaches the Car tab through carTab, which stores the tab fragment's view in car. next
 * builds whatever activity a screen started, and back hands a finished child's result to its
 * caller after letting delayed posts run, so each wizard step is entered and left as the system
 * would. Rows are chosen by exact text with pick and popup items by id with menu. Waits poll a
 * screen's visible text for up to ten seconds.
 */
package com.garlador.mall.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.garlador.mall.AppHost
import com.garlador.mall.R
import com.garlador.mall.activities.InquiryActivity
import com.garlador.mall.activities.SaleCarActivity1
import com.garlador.mall.activities.SplashScreen
import com.garlador.mall.activities.authentication.LoginPasswordActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.car.CarDetailsActivity
import com.garlador.mall.activities.user.carinquiry.InquiryListActivity
import com.garlador.mall.fragments.FragmentCar
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.setShowCaseViewSkip
import com.google.gson.Gson
import com.lucem.anb.characterscanner.Scanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Used cars (list, filter, details, inquiry, terms) and selling a car, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarJobsTest {
    /**
     * Set by carTab to the Car tab fragment's root view, so carTab must run before anything reads
     * it.
     */
    private lateinit var car: View

    /**
     * SplashScreen on to MainActivity and a tap on its Car tab; the tab's own views are looked up in [car].
     * The home tour counts as seen: its layout listener spins while the hidden Home tab has no size.
     */
    private fun carTab(): Activity {
        AppHost.prepare()
        setShowCaseViewSkip(ApplicationProvider.getApplicationContext(), "Skip")
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        var main: Activity? = null
        assertTrue(AppHost.runUntil { main = AppHost.follow(splash); main != null })
        // Each call takes one recorded start off the queue, so the loop empties the splash
        // screen's queue.
        while (shadowOf(splash).nextStartedActivityForResult != null) Unit
        main!!.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(2)
        // The leading space matches the ad count text, such as "4 Ads", once the tab has loaded.
        wait(main!!, " Ads")
        // The fragment is found by its type among MainActivity's fragments.
        car = (main as AppCompatActivity).supportFragmentManager.fragments.first { it is FragmentCar }.requireView()
        return main!!
    }

    /** Signs the seed customer in on the app's password screen, opened as SignWithMobileActivity opens it. */
    private fun signIn() {
        AppHost.prepare()
        val login = Robolectric.buildActivity(LoginPasswordActivity::class.java, Intent().putExtra(INTENT_DATA,
            hashMapOf("MobileNo" to "91234567", "CountryCode" to "852", "countryRegion" to "HK", "CountryName" to "Hong Kong", "StatusCode" to 200, "WhereLogin" to "Mobile"))).setup().get()
        login.findViewById<EditText>(R.id.edtPassword).setText("demo1234")
        tap(login, R.id.tvDone)
        // Success is read from the app's stored login flag, which is set once the server accepts
        // the password.
        assertTrue(AppHost.runUntil { getIsLoginSuccess(login) })
    }

    /** Starts the activity [from] started last (with [extra] added), as the system would. */
    private fun next(from: Activity, extra: Intent.() -> Unit = {}): Activity {
        var started: ShadowActivity.IntentForResult? = null
        // Polls for up to ten seconds, so starts made after a network reply are caught too.
        assertTrue("${from.javaClass.simpleName} started nothing", AppHost.runUntil(10) { started = shadowOf(from).nextStartedActivityForResult; started != null })
        // [extra] edits the started intent before the activity is built, so the new screen finds
        // the added extras in its own intent; the scan step uses this to hand the scanner its
        // text.
        val intent = started!!.intent.apply(extra)
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Lets delayed posts run, then hands [child]'s result back to [caller] as the system does when the child finishes. */
    private fun back(child: Activity, caller: Activity) {
        // One second of looper time lets delayed finish calls run before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(child.javaClass.simpleName + " stays", child.isFinishing)
        shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // The condition never holds, so this turns the looper for a full second and gives the
        // caller time to act on the result.
        AppHost.runUntil(1) { false }
    }

    private fun wait(a: Activity, text: String) = assertTrue("no '$text' on ${a.javaClass.simpleName}:\n" + AppHost.text(a), AppHost.runUntil(10) { AppHost.text(a).contains(text) })
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)
    /**
     * With no toast, the chain yields null and toString turns it into the text "null", so a
     * comparison with it just fails.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.customToastText)?.text.toString()
    /**
     * Opens the popup from view [id] and runs the item whose menu id is [item].
     */
    private fun menu(a: Activity, id: Int, item: Int) = tap(a, id).also { ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0) }

    /** Taps the row of list [id] under [root] that shows [text] (the clickable view nearest the text). */
    private fun pick(root: View, id: Int, text: String) {
        // Searches depth-first for a text view whose whole text equals [text].
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var hit: View? = null
        // Polls the list for up to ten seconds, as rows may arrive from the server after the
        // screen opens.
        assertTrue("no row '$text'", AppHost.runUntil(10) { hit = find(root.findViewById<RecyclerView>(id)); hit != null })
        // The text view itself may not take clicks, so the tap goes to its nearest ancestor that
        // has a listener.
        while (!hit!!.hasOnClickListeners()) hit = hit!!.parent as View
        hit!!.performClick()
    }
    private fun pick(a: Activity, id: Int, text: String) = pick(a.window.decorView, id, text)

    /** The filtered list and the details screen FragmentCar opens (its shared-element entry played, as the system plays it). */
    private fun corolla(main: Activity): Activity {
        // The grid toggle is checked by the layout manager it installs.
        car.findViewById<View>(R.id.btnGrid).performClick()
        assertTrue(car.findViewById<RecyclerView>(R.id.recyclerView).layoutManager is GridLayoutManager)
        car.findViewById<View>(R.id.imgFilter).performClick()
        val filter = next(main)
        pick(filter, R.id.rvFilter, "Brand")
        pick(filter, R.id.recyclerView, "Toyota")
        pick(filter, R.id.rvFilter, "Model")
        pick(filter, R.id.recyclerView, "Corolla")
        tap(filter, R.id.btnDone)
        // The filter screen returns the chosen brand and model to MainActivity, which is then
        // expected to show one ad.
        back(filter, main)
        wait(main, "1 Ads")
        pick(car, R.id.recyclerView, "Toyota Corolla Hybrid, one owner")
        val details = next(main)
        // Starts the window's shared-element enter transition by hand and lays the decor view out
        // again. One second of looper time then lets the transition finish before the price is
        // looked for.
        TransitionManager.beginDelayedTransition(details.window.decorView as ViewGroup, details.window.sharedElementEnterTransition)
        details.window.decorView.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The price is awaited in the form it is shown, with the HK$ prefix and a thousands
        // separator.
        wait(details, "HK$ 168,000")
        return details
    }

    @Test
    fun usedCarsFilterDetailsInquiryAndMyInquiries() {
        // signIn runs first, so the Car tab opens for a signed-in user.
        signIn()
        val main = carTab()
        assertTrue(AppHost.text(main).contains("4 Ads"))
        val details = corolla(main)
        assertEquals(3, details.findViewById<androidx.viewpager.widget.ViewPager>(R.id.carDetailsViewPager).adapter!!.count)
        tap(details, R.id.llWhatsAppNtiProduct)
        assertEquals(1, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvNtiSupportNumber).adapter!!.itemCount)
        tap(details, R.id.llNtiSecondHandTeam)
        assertEquals("SecondhandTerms", next(details).javaClass.simpleName)
        tap(details, R.id.btnInquiry)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edRemark).setText("Is it still for sale?")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        // A signed-in inquiry is sent straight from the dialog: the details screen finishes and
        // the success toast follows.
        assertTrue(AppHost.runUntil { details.isFinishing })
        assertEquals("Your inquiry has been sent.", toast())
        main.findViewById<BottomNavigationBar>(R.id.navigation).selectTab(4)
        wait(main, "Car Inquiries")
        // The User tab lists Car Inquiries, where the ad just asked about is expected to appear.
        pick(main, R.id.rvUserMenuList, "Car Inquiries")
        val inquiries = next(main) as InquiryListActivity
        wait(inquiries, "Toyota Corolla Hybrid, one owner")
        AppHost.screen(inquiries, "car-inquiries")
    }

    @Test
    fun signedOutInquiryGoesThroughTheOtpCheck() {
        val details = corolla(carTab())
        tap(details, R.id.btnInquiry)
        // When signed out, the inquiry button first opens the sign-in screen. Backing out of it
        // returns to the details screen, which then opens the inquiry form.
        val sign = next(details) as SignNewActivity
        sign.onBackPressed()
        back(sign, details)
        val inquiry = next(details) as InquiryActivity
        tap(inquiry, R.id.tvSendOTP)
        // Asking for a code with no name is refused at once with the enter-name toast.
        assertEquals(inquiry.getString(R.string.enter_name), toast())
        type(inquiry, R.id.txtName, "Ann")
        type(inquiry, R.id.txtMobileNumber, "61230009")
        type(inquiry, R.id.txtEmail, "ann@example.com")
        tap(inquiry, R.id.tvSendOTP)
        assertTrue(AppHost.runUntil { toast() == "Verification code sent." })
        val otp = AppHost.server.lastOtp(852, 61230009)!!
        // Types a code that can never equal the real one: for 482913 it types 482914, and 999999
        // wraps to 0. Leading zeros drop, which still gives a different value.
        type(inquiry, R.id.lblPinView, ((otp.toInt() + 1) % 1000000).toString())
        tap(inquiry, R.id.btnSubmit)
        assertTrue(AppHost.runUntil { toast() == inquiry.getString(R.string.bad_request) })
        // A refused code leaves the form open for another try.
        assertFalse(inquiry.isFinishing)
        type(inquiry, R.id.lblPinView, otp)
        tap(inquiry, R.id.btnSubmit)
        assertTrue(AppHost.runUntil { inquiry.isFinishing })
        assertEquals("Your inquiry has been sent.", toast())
    }

    @Test
    fun sellACarThroughTheWizardPreviewSubmitMyAdsAndEdit() {
        signIn()
        val main = carTab()
        car.findViewById<View>(R.id.imgMenu).performClick()
        val list = next(main)
        // The ad list opened from the tab's menu icon leads on to the plan choice, contact, plate
        // and form steps in turn.
        tap(list, R.id.btnCreate)
        val choose = next(list)
        wait(choose, "60 days")
        tap(choose, R.id.ivWithoutNti)
        tap(choose, R.id.btnNext)
        val contact = next(choose)
        tap(contact, R.id.btnNext)
        // Each step checks its required field first: with no WhatsApp number, Next only shows the
        // toast.
        assertEquals(contact.getString(R.string.enter_whatsapp_number), toast())
        type(contact, R.id.edtWhatsApp, "61230003")
        tap(contact, R.id.btnNext)
        val create = next(contact)
        tap(create, R.id.imgScanVINNumber)
        // The scanner activity gets the text in its own intent and is expected to return it as its
        // result to the create screen.
        val scan = next(create) { putExtra(Scanner.EXTRA_TEXT, "JTDBR32E720123456") }
        back(scan, create)
        tap(create, R.id.imgScanVINNumber)
        // A second scan is cancelled; the later check of car_no shows that the first scanned text
        // is kept.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        tap(create, R.id.btnNext)
        assertEquals(create.getString(R.string.enter_plate_number), toast())
        type(create, R.id.edPlateNumber, "AB 1234")
        tap(create, R.id.btnNext)
        val form = next(create)
        tap(form, R.id.btnNext)
        assertEquals(form.getString(R.string.please_select_your_car_brand), toast())
        tap(form, R.id.llBrand)
        val brand = next(form)
        pick(brand, R.id.recyclerView, "Toyota")
        pick(brand, R.id.rvModel, "Corolla")
        val trim = next(brand)
        assertTrue(AppHost.runUntil { trim.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 })
        // Takes the first row of the first trim group; each group holds its own ListView.
        trim.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<ListView>(R.id.list).getChildAt(0).findViewById<View>(R.id.itemLayout).performClick()
        // Results go back one level at a time: from trim to brand, then from brand to form.
        back(trim, brand)
        back(brand, form)
        tap(form, R.id.llCity)
        val city = next(form)
        pick(city, R.id.recyclerView, "Kowloon")
        pick(city, R.id.rvDistrict, "Kwun Tong")
        back(city, form)
        // Each of these pickers is a screen of its own that returns the chosen row to the form.
        for ((id, text) in listOf(R.id.llColor to "White", R.id.llClass to "Private car", R.id.llBodyType to "Sedan", R.id.llFuelType to "Hybrid")) {
            tap(form, id)
            val page = next(form)
            pick(page, R.id.recyclerView, text)
            back(page, form)
        }
        tap(form, R.id.llDetails)
        val details = next(form)
        for ((id, text) in listOf(R.id.edKMS to "30000", R.id.edOwner to "1", R.id.edPrice to "150000", R.id.edAdTitle to "Corolla, garage kept", R.id.edAdDesc to "Kept in a garage"))
            type(details, id, text)
        tap(details, R.id.btnNext)
        back(details, form)
        type(form, R.id.edKMS, "30000")
        type(form, R.id.edPrice, "150000")
        type(form, R.id.edAdDesc, "Kept in a garage")
        // Popup items are chosen by menu id: owners 1, seating 4, month 5 and year 1.
        menu(form, R.id.llSelectNoOfOwner, 1)
        menu(form, R.id.llSelectSeating, 4)
        menu(form, R.id.tvMonth, 5)
        menu(form, R.id.tvYear, 1)
        for (id in listOf(R.id.edCert, R.id.edRegDate)) {
            // Each date field opens a DatePickerDialog, which is accepted as shown with its
            // positive button.
            tap(form, id)
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val photo = File(form.cacheDir, "car.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        form.findViewById<RecyclerView>(R.id.rvGalleryImage).getChildAt(0).performClick()
        // The first gallery cell asks for an image, and the 8 by 8 PNG is returned through its
        // file Uri.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppHost.screen(form, "sale-form")
        tap(form, R.id.btnNext)
        val preview = next(form) as CarDetailsActivity
        // The preview shows the typed price 150000 as HK$ 150,000.
        wait(preview, "HK$ 150,000")
        assertTrue(AppHost.text(preview).contains("Corolla, garage kept"))
        tap(preview, R.id.llCallPreviewAds)
        // Submitting is refused until both the disclaimer and the terms boxes are ticked; the two
        // links only open their own screens.
        assertEquals(preview.getString(R.string.please_select_disclimer), toast())
        tap(preview, R.id.llDisclaimer)
        assertEquals("DisclaimerActivity", next(preview).javaClass.simpleName)
        tap(preview, R.id.llTS)
        assertEquals("TermsOfServiceActivity", next(preview).javaClass.simpleName)
        preview.findViewById<CheckBox>(R.id.cbDisclaimer).isChecked = true
        preview.findViewById<CheckBox>(R.id.cbTS).isChecked = true
        tap(preview, R.id.llCallPreviewAds)
        // With both boxes ticked the ad is submitted and My Ads opens, where it is awaited as
        // Active.
        val mine = next(preview)
        wait(mine, "Active")
        assertTrue(AppHost.screen(mine, "sale-my-ads").contains("Corolla, garage kept"))

        mine.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.imgOption).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.edit, 0)
        // Choosing edit finishes My Ads with a result intent that carries the ad as JSON under
        // EDIT and its id under EDIT_ID.
        assertTrue(AppHost.runUntil { mine.isFinishing })
        val edit = shadowOf(mine).resultIntent
        val ad = Gson().fromJson(edit.getStringExtra("EDIT"), CarDetailsResponse::class.java)
        // The round trip keeps the title, the plate, the scanned text and exactly one image.
        assertEquals(listOf("Corolla, garage kept", "AB 1234", "JTDBR32E720123456", "1"), listOf(ad.ad_title, ad.number_plate, ad.car_no, "${ad.images.size}"))
        assertEquals(ad.ad_id, edit.getStringExtra("EDIT_ID"))

        // My Ads then starts the form again to edit the ad.
        val form2 = next(mine)
        // Two cells are expected: the one stored photo and the add-photo cell.
        assertTrue(AppHost.runUntil { form2.findViewById<RecyclerView>(R.id.rvGalleryImage).adapter!!.itemCount == 2 })
        assertTrue(AppHost.screen(form2, "sale-edit").lines().containsAll(listOf("Toyota", "Corolla", ad.year)))
        // Four btnAddToCart taps walk the edit form to submission; the texts checked between them
        // show the title, then the price, which 140000 replaces.
        tap(form2, R.id.btnAddToCart)
        assertTrue(AppHost.text(form2).contains("Corolla, garage kept"))
        tap(form2, R.id.btnAddToCart)
        assertTrue(AppHost.text(form2).contains("150000"))
        type(form2, R.id.edPrice, "140000")
        tap(form2, R.id.btnAddToCart)
        tap(form2, R.id.btnAddToCart)
        val mine2 = next(form2)
        // After the update the image list is back to a single entry with an empty path.
        assertEquals("the add-photo cell is back after the update", listOf(""), (form2 as SaleCarActivity1).imageArray!!.map { it.path })
        wait(mine2, "HK$ 140,000")
        // The server is expected to hold a single ad with this title, under the same id, with the
        // new price and the scanned text unchanged.
        val ads = AppHost.server.db.ads.filter { it.get("ad_title").asString == "Corolla, garage kept" }
        assertEquals(listOf(Triple(ad.ad_id, "140000", "JTDBR32E720123456")), ads.map { Triple(it.get("ad_id").asString, it.get("sell_price").asString, it.get("car_no").asString) })
    }
}
