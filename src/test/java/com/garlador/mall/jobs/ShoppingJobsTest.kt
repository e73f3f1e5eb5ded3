/*
 * Drives the app under Robolectric through shopping flows as a user would, starting activities,
 * tapping views found by their text or id, and checking shown text, toasts, the local cart read
 * through DBHelper and the records in AppHost.server.db. The private helpers at the top set the
 * path each test takes. start() follows SplashScreen to MainActivity. next() picks up whatever
 * activity the current one started, and waitFor() holds until text is on screen. Stripe's screens
 * are never worked: chooseCard and returnResult hand the calling activity a result, and
 * ConfirmTransaction.payment is called with JSON built by paid(). Tests call start() or
 * AppHost.prepare() before signIn(), and the one that adds to db.seed takes its additions out
 * again in finally.
 */
package com.garlador.mall.jobs

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.AppHost
import com.garlador.mall.AppHost.runUntil
import com.garlador.mall.AppHost.screen
import com.garlador.mall.AppHost.text
import com.garlador.mall.R
import com.garlador.mall.activities.ConfirmTransaction
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.PackagesActivity
import com.garlador.mall.activities.SelectStoreActivity
import com.garlador.mall.activities.ServicesActivity
import com.garlador.mall.activities.SplashScreen
import com.garlador.mall.activities.authentication.LoginPasswordActivity
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.couponcode.ViewOfferCouponCodeActivity
import com.garlador.mall.activities.user.orderhistory.ReceiptActivity
import com.garlador.mall.db.DBHelper
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getSelectedPaymentMethodId
import com.garlador.server.b
import com.garlador.server.i
import com.garlador.server.jsonOf
import com.garlador.server.s
import com.google.gson.Gson
import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.PaymentMethod
import com.stripe.android.view.PaymentMethodsActivity
import com.stripe.android.view.PaymentMethodsActivityStarter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The shopping jobs, as a user runs them from SplashScreen: the mall, product details, packages and
 * services, the cart, checkout to Stripe's boundary, orders, payments, the wallet and the payment
 * methods. Stripe is not reachable: its answers (a chosen card, a succeeded payment) come from here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShoppingJobsTest {
    /**
     * This is a getter, so each use reads AppHost.server at that moment instead of keeping the
     * server that existed when the test instance was built.
     */
    private val db get() = AppHost.server.db
    /**
     * This is the card handed back as Stripe's choice. Its id and last four digits are what the
     * tests later expect as "Ending in 4242", "**** 4242" and the stored payment method id. The !!
     * fails the test at once if parsing yields null.
     */
    private val card = PaymentMethod.fromJson(JSONObject("""{"id":"pm_card_visa","object":"payment_method","type":"card","created":1735689600,"livemode":false,"card":{"brand":"visa","last4":"4242"}}"""))!!

    /**
     * Resets AppHost, then runs the splash through setup.
     */
    private fun start(): MainActivity {
        AppHost.prepare()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // The cast fails the test if the splash starts anything but MainActivity. Waiting for
        // "Trending Cars" makes sure the home has loaded before callers tap into it.
        return (next(splash) as MainActivity).also { waitFor(it, "Trending Cars") }
    }

    /** Signs the seed customer in with the password screen. */
    private fun signIn() {
        // These are the extras LoginPasswordActivity reads from INTENT_DATA: the seed customer's
        // number and country. The password is typed in below.
        val data = hashMapOf<String, Any>("MobileNo" to "91234567", "CountryCode" to "852", "countryRegion" to "HK", "CountryName" to "Hong Kong", "StatusCode" to 200, "WhereLogin" to "")
        val login = Robolectric.buildActivity(LoginPasswordActivity::class.java, Intent().putExtra(INTENT_DATA, data)).setup().get()
        login.findViewById<TextView>(R.id.edtPassword).text = "demo1234"
        login.findViewById<View>(R.id.tvDone).performClick()
        // Typing the password and clicking tvDone submits the form. The assertion then waits until
        // getIsLoginSuccess reports true for this context.
        assertTrue("sign-in", runUntil { getIsLoginSuccess(login) })
    }

    /**
     * Lists root and all of its descendants depth-first, parents before children, hidden ones
     * included, so callers filter on isShown themselves.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the shown text [label] (under [root]), or its nearest ancestor that listens for taps. */
    private fun tap(root: View, label: String) {
        // Matches the whole text exactly, so "Car Care" would not match "Car Care Kit". first
        // throws when no shown TextView matches, which fails the test at this point.
        var v: View? = views(root).first { it.isShown && it is TextView && it.text.toString() == label }
        // Climbs the parents until one has a click listener. If none does, v ends as null and the
        // !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun tap(a: Activity, label: String) = tap(a.window.decorView, label)
    /**
     * Only shown views count, so a view with the same id that sits in a hidden layout is passed
     * over.
     */
    private fun click(a: Activity, id: Int) = views(a.window.decorView).first { it.id == id && it.isShown }.performClick()
    /**
     * Bottom-navigation tabs are picked by class-name suffix and indexed in hierarchy order. The
     * tests use index 3 for the mall and index 4 for Me.
     */
    private fun tab(main: MainActivity, i: Int) = views(main.window.decorView).filter { it.javaClass.simpleName.endsWith("BottomNavigationTab") }[i].performClick()

    /** Opens the Me tab's menu item [label]. */
    private fun me(main: MainActivity, label: String): Activity {
        // Switches to the Me tab and waits for the menu label before tapping it, since a tap
        // before the menu is shown would find nothing.
        tab(main, 4)
        waitFor(main, label)
        tap(main, label)
        return next(main)
    }

    /**
     * Returns null when there is no toast or the toast lacks customToastText, so string
     * comparisons against it stay false until a matching toast appears.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.customToastText)?.text?.toString()

    private fun next(from: Activity): Activity {
        var a: Activity? = null
        // Each pass asks AppHost.follow for an activity started from from and keeps the first
        // non-null one. The failure message names the source screen.
        assertTrue("nothing started from ${from.javaClass.simpleName}", runUntil { a = AppHost.follow(from); a != null })
        return a!!
    }

    /**
     * Holds only when every given string is a substring of the screen text. On failure the message
     * carries all the text that was seen.
     */
    private fun waitFor(a: Activity, vararg s: String) = assertTrue(s.joinToString() + " not in:\n" + text(a), runUntil { text(a).let { t -> s.all { it in t } } })

    /** Gives [from] the result [to] finished with, as the system does. */
    private fun returnResult(from: Activity, to: Activity) = shadowOf(from).receiveResult(to.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)

    /**
     * Opens the mall tab. Without a category, name must be in the first category the tab loads.
     */
    private fun productDetails(main: MainActivity, name: String, category: String? = null): Activity {
        tab(main, 3)
        // The tab first loads its first category; a tap before those answers land is overwritten by them.
        category?.let { waitFor(main, it, "Summer Tyres", "Pilot Sport 4 Tyre"); tap(main, it) }
        waitFor(main, name)
        tap(main, name)
        // The returned screen has shown both the product name and "Add to cart".
        return next(main).also { waitFor(it, name, "Add to cart") }
    }

    /** What the app sends the server once Stripe answers that the payment succeeded. */
    private fun paid(intent: String) = """{"id":"$intent","status":"Succeeded","paymentMethod":{"card":{"brand":"Visa","last4":"4242"}}}"""

    /** A paid order of [lines], placed by ConfirmTransaction as after Stripe's "succeeded"; returns its order number. */
    private fun paidOrder(vararg lines: CartListData): String {
        // ConfirmTransaction receives the lines as Gson JSON, marked as a package or service
        // purchase.
        val data = hashMapOf<String, Any>("JSON_DATA" to Gson().toJson(lines), "IS_PACKAGE_SERVICE" to true)
        val confirm = Robolectric.buildActivity(ConfirmTransaction::class.java, Intent().putExtra(INTENT_DATA, data)).setup().get()
        // Skips Stripe and hands in the succeeded answer with the fixed intent id "pi_test_paid",
        // which the payment history test later expects on the payment's details.
        confirm.payment(paid("pi_test_paid"))
        assertTrue(next(confirm) is ReceiptActivity)
        // Takes the newest server order, which this payment must have added.
        return db.orders.last().s("orderno")
    }

    /** Chooses the test card in Stripe's list, as Stripe's screen answers ConfirmTransaction. */
    private fun chooseCard(confirm: Activity) {
        // Tapping llAddNewCard starts Stripe's list for a result.
        click(confirm, R.id.llAddNewCard)
        // The plain started-activity queue is popped as well, so Stripe's intent no longer waits
        // there for a later next(confirm).
        val cards = shadowOf(confirm).nextStartedActivityForResult.also { shadowOf(confirm).nextStartedActivity }
        // Checking the class name confirms the tap opened Stripe's list and not some other screen.
        assertEquals(PaymentMethodsActivity::class.java.name, cards.intent.component!!.className)
        // RESULT_OK with the Result bundle is Stripe's reply carrying the test card.
        shadowOf(confirm).receiveResult(cards.intent, Activity.RESULT_OK, Intent().putExtras(PaymentMethodsActivityStarter.Result(card, false).toBundle()))
    }

    /** Places the order: the server makes one payment intent, then Stripe's screen opens; returns that screen. */
    private fun placeOrder(confirm: Activity): Activity {
        // Records the intent count first, so the assertion below proves that exactly one new
        // payment intent came from this one tap.
        val intents = db.intents.size
        click(confirm, R.id.btnAddToCart)
        return next(confirm).also { assertEquals(intents + 1, db.intents.size) }
    }

    /** The seed customer's addresses on the server: the default and [others]. */
    private fun address(vararg others: String) {
        // Drops customer 1's existing addresses first, so repeated calls don't stack up. For
        // example, address("Shop 3, 8 Nathan Road") leaves id 9001 "Flat 5A…" as the default and
        // id 9002 as "Shop 3…".
        db.addresses.removeIf { it.i("cust") == 1 }
        (listOf("Flat 5A, 20 Hoi Yuen Road") + others).forEachIndexed { i, a -> db.addresses += jsonOf("id" to 9001 + i, "cust" to 1, "address" to a,
            "city_id" to "c2", "district_id" to "d24", "country_code" to 852, "mobileno" to "91234567", "is_default_delivery_address" to (i == 0)) }
    }

    /**
     * A service line at 580.0. The payment history test uses two of it and expects HK$ 1160.0.
     */
    private val oilChange = CartListData(201, "", 1, "Oil & Filter Change", 1, 201, 0, 580.0, 580.0)

    @Test
    fun mallShowsCategoriesSubCategoriesAndTheirProducts() {
        // The mall tab opens on "Tyres & Wheels".
        val main = start()
        tab(main, 3)
        waitFor(main, "Tyres & Wheels", "Summer Tyres", "Pilot Sport 4 Tyre")
        tap(main, "Car Care")
        waitFor(main, "Wash & Wax", "Interior", "Gold Class Car Wash")
        // The tyre product must be gone, which shows the Car Care list replaced the first list
        // instead of adding to it.
        assertTrue(text(main), "Pilot Sport 4 Tyre" !in text(main))
        screen(main, "shop-mall")
        tap(main, "Wash & Wax")
        // Tapping a sub-category opens its own product list. "Interior Cleaning Wipes", from the
        // sibling "Interior", must not appear there.
        val products = next(main)
        waitFor(products, "Gold Class Car Wash", "HK$ 148.0", "Hybrid Ceramic Spray Wax")
        assertTrue(text(products), "Interior Cleaning Wipes" !in text(products))
    }

    @Test
    fun trendingProductsPageOnWhenPulledAndSearchByName() {
        val products = db.seed.getAsJsonArray("products")
        // Six copies of products[3] with ids 901–906 and root_id "0" give the trending list more
        // than one page. This changes the shared seed, so finally takes the copies out again.
        val extra = (1..6).map { i -> products[3].asJsonObject.deepCopy().apply { addProperty("id", 900 + i); addProperty("root_id", "0"); addProperty("product_name", "Extra Wash $i") } }
        extra.forEach { products.add(it) }
        try {
            val main = start()
            click(main, R.id.divTradingProduct)
            val trending = next(main)
            val list = trending.findViewById<RecyclerView>(R.id.listProductsData)
            // The first page holds 10 rows.
            assertTrue(runUntil { list.adapter?.itemCount == 10 })
            list.scrollToPosition(9)
            // The condition never holds. The wait only lets pending work settle after the scroll,
            // and its result is ignored.
            runUntil(1) { false }
            val pull = trending.findViewById<View>(R.id.smartRefresh)
            // A drag on smartRefresh from y=600 to y=300, after scrolling to the last row, asks
            // for the next page: the 10 rows become 11.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 600f, 0))
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100f, 300f, 0))
            assertTrue("second page", runUntil { list.adapter?.itemCount == 11 })
            // "a" is still being answered when "dash" is typed: only the latest search is listed.
            trending.findViewById<TextView>(R.id.txtSearch).text = "a"
            trending.findViewById<TextView>(R.id.txtSearch).text = "dash"
            // The count is checked once it reaches 1 and again after a further wait, so a late
            // answer for "a" cannot have replaced the "dash" result.
            assertTrue(runUntil { list.adapter?.itemCount == 1 })
            runUntil(1) { false }
            assertEquals(1, list.adapter?.itemCount)
            waitFor(trending, "Dash Cam 67W", "HK$ 1899.0")
            screen(trending, "shop-search")
        } finally {
            // Removes the exact objects that were added, restoring the seed for the other tests.
            extra.forEach { products.remove(it) }
        }
    }

    @Test
    fun productDetailsPicksAVariantAndQuantityForTheCart() {
        // No sign-in here, so the buy-now step at the end sees a guest.
        val details = productDetails(start(), "Pilot Sport 4 Tyre")
        waitFor(details, "HK$ 880.0", "HK$ 980.0", "10%", "Michelin,MI-PS4-20555R16", "Turanza T005 Tyre")
        screen(details, "shop-details")
        click(details, R.id.llVariation)
        // The variant picker opens in a dialog, so its views are searched under that dialog's
        // window.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(runUntil { views(sheet).any { it.isShown && it is TextView && it.text == "225/45 R17" } })
        tap(sheet, "225/45 R17")
        tap(sheet, "+")
        // After choosing "225/45 R17" and tapping "+", the sheet shows HK$ 1080.0. The stored row
        // below has qty 2 and price 1080.0.
        assertTrue(views(sheet).any { it is TextView && it.text == "HK$ 1080.0" })
        views(sheet).first { it.id == R.id.btnAddToCart }.performClick()
        assertTrue(runUntil { toast() == "Added to cart." })
        click(details, R.id.llVariation)
        // Reopening the sheet must show the chosen variant again, not the default one.
        assertEquals("the sheet shows the chosen variant", "225/45 R17", views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().first { it.id == R.id.tvVariantProductName }.text)
        // single() requires exactly one product row in the local cart.
        val row = DBHelper(details).readAllPackageServiceCart(true).single()
        assertEquals(listOf(1012, 2, 1080.0), listOf(row.lnkmappingid, row.qty, row.price))
        // The server's carts also hold mapping 1012 at quantity 2, even for a guest.
        assertTrue(db.carts.values.flatten().any { it.s("lnkmappingid") == "1012" && it.s("qty") == "2" })
        click(details, R.id.btnPlaceOrder)
        assertTrue("buy now asks a guest to sign in", next(details) is SignNewActivity)
    }

    @Test
    fun packagesAndServicesListTheirDetailsAndGoToTheCart() {
        val main = start()
        // The home's Packages/Services/Products row stays hidden.
        assertFalse("the home's unfilled Packages/Services/Products row", main.findViewById<View>(R.id.divPackages).isShown)
        tap(main, "Packages & services")
        val categories = next(main)
        // The menu item (id 2) opens on package category 2.
        waitFor(categories, "Detailing Plans", "Shine Plan")
        assertFalse("Basic Service Plan" in text(categories))
        tap(categories, "Maintenance Plans")
        waitFor(categories, "Basic Service Plan", "Tyre Change Plan")
        tap(categories, "Basic Service Plan")
        val pack = next(categories)
        waitFor(pack, "PK-BASIC", "HK$ 780.0", "Oil & Filter Change", "Brake Inspection")
        // imgAdd raises the package quantity to 2 before adding it, which is why the local cart
        // later shows 301 to 2.
        click(pack, R.id.imgAdd)
        click(pack, R.id.btnAddToCart)
        assertTrue(runUntil { toast() == "Added to cart." })
        click(categories, R.id.btnServices)
        waitFor(categories, "Maintenance", "Oil & Filter Change")
        tap(categories, "Oil & Filter Change")
        val service = next(categories)
        waitFor(service, "SV-OIL", "HK$ 580.0", "Up to 5 litres")
        screen(service, "shop-service")
        click(service, R.id.btnAddToCart)
        // Waits for both rows to be in the local cart. Then the order is fixed: first the package
        // added earlier, then the service.
        assertTrue(runUntil { DBHelper(service).readAllPackageServiceCart(false).size == 2 })
        assertEquals(listOf(301 to 2, 201 to 1), DBHelper(service).readAllPackageServiceCart(false).map { it.lnkmappingid to it.qty })
        click(categories, R.id.btnProducts)
        waitFor(categories, "Tyres", "Pilot Sport 4 Tyre", "Ultraleggera Alloy Wheel")
        tap(categories, "Car Care")
        waitFor(categories, "Gold Class Car Wash", "Interior Cleaning Wipes")
        assertFalse("Pilot Sport 4 Tyre" in text(categories))
        tap(categories, "Gold Class Car Wash")
        waitFor(next(categories), "Gold Class Car Wash", "HK$ 148.0", "Add to cart")
        // The trending lists search as the user types: an answer to "a" that comes late is not listed.
        fun <T : Activity> searchTyped(type: Class<T>, list: Int, query: String) {
            // The activity is built directly rather than reached through the menu, so each list
            // type is tested on its own.
            val trending = Robolectric.buildActivity(type).setup().get()
            trending.findViewById<TextView>(R.id.txtSearch).text = "a"
            trending.findViewById<TextView>(R.id.txtSearch).text = query
            val rows = { trending.findViewById<RecyclerView>(list).adapter?.itemCount }
            assertTrue(type.simpleName, runUntil { rows() == 1 })
            runUntil(1) { false }
            assertEquals(type.simpleName, 1, rows())
        }
        searchTyped(ServicesActivity::class.java, R.id.listServices, "wash")
        searchTyped(PackagesActivity::class.java, R.id.listPackagesData, "tyre")
    }

    @Test
    fun cartKeptLocallyFollowsTheGuestIntoTheAccountAndSyncs() {
        // Emptying the server carts makes the line added here the only one that can sync.
        db.carts.clear()
        address()
        val main = start()
        val details = productDetails(main, "Turanza T005 Tyre")
        click(details, R.id.btnAddToCart)
        assertTrue(runUntil { toast() == "Added to cart." })
        // The line was added as a guest. Signing in afterwards is what the later server-cart check
        // relies on.
        signIn()
        click(details, R.id.divGoToCart)
        val cart = next(details)
        val title = "Turanza T005 Tyre 195/65 R15"
        waitFor(cart, title, "HK$ 720.0")
        // Finds the RecyclerView row holding this title, so addQty is clicked on that row and not
        // on another line.
        val row = views(cart.window.decorView).first { r -> r.parent is RecyclerView && views(r).any { it is TextView && it.text == title } }
        views(row).first { it.id == R.id.addQty }.performClick()
        // One tap on addQty turns 720.0 into 2 × 720.0 = 1440.0.
        assertTrue(runUntil { views(cart.window.decorView).any { it.id == R.id.tvTotalAmount && it.isShown && (it as TextView).text == "HK$ 1440.0" } })
        assertEquals(2, DBHelper(cart).readAllPackageServiceCart(true).first { it.lnkmappingid == 1021 }.qty)
        tap(cart, title)
        // The raised quantity reaches the server cart under the key "c1-1".
        assertTrue(runUntil { db.carts["c1-1"].orEmpty().any { it.s("lnkmappingid") == "1021" && it.s("qty") == "2" } })
        waitFor(next(cart), "Turanza T005 Tyre")
        // At checkout the default address from address() is shown, with no shipping and the 1440.0
        // total.
        click(cart, R.id.btnPlaceOrder)
        val confirm = next(cart)
        waitFor(confirm, title, "Flat 5A, 20 Hoi Yuen Road", "+ HK$ 0.0", "HK$ 1440.0")
        screen(confirm, "shop-cart-checkout")
    }

    @Test
    fun checkoutAtAStoreRunsToStripeThenPlacesThePaidOrderWithItsReceipt() {
        // Signed in, with no address set up: the product goes through store pickup.
        val main = start()
        signIn()
        val details = productDetails(main, "Gold Class Car Wash", "Car Care")
        click(details, R.id.btnPlaceOrder)
        val stores = next(details)
        assertTrue(stores is SelectStoreActivity)
        waitFor(stores, "Wan Chai Express")
        val storeList = stores.findViewById<RecyclerView>(R.id.rvStoreList)
        val firstPage = storeList.adapter
        (stores as SelectStoreActivity).onRefresh()
        assertTrue("a refresh lists each store once", runUntil { storeList.adapter !== firstPage } && storeList.adapter!!.itemCount == 3)
        tap(stores, "Wan Chai Express")
        click(stores, R.id.btnNext)
        val confirm = next(stores) as ConfirmTransaction
        waitFor(confirm, "Wan Chai Express", "Total amount", "HK$ 148.0")

        // Placing the order before any card is chosen is refused with a toast.
        click(confirm, R.id.btnAddToCart)
        assertEquals("Please select a payment method.", toast())
        chooseCard(confirm)
        waitFor(confirm, "Visa", "Ending in 4242")
        screen(confirm, "shop-confirm")

        val orders = db.orders.size
        val stripe = placeOrder(confirm)
        // 148.0 becomes 14800 in minor units, with no shipping added for a pickup.
        assertEquals("a pickup pays the products alone", 14800L, db.intents.last()["amount"].asLong)
        assertEquals("Stripe keeps the publishable key", "pk_test_local_garlador", PaymentConfiguration.getInstance(confirm).publishableKey)
        // Stripe's screen is handed back without a succeeded payment, so the failure toast shows
        // and no order is added.
        returnResult(confirm, stripe)
        assertTrue("unpaid: the failure is shown", runUntil { toast() == "Payment failed. Please try again." })
        assertEquals(orders, db.orders.size)

        // Paying with the id of the intent just made is what places the order and opens its
        // receipt.
        confirm.payment(paid(db.intents.last().s("id")))
        val receipt = next(confirm)
        waitFor(receipt, db.orders.last().s("orderno"), "Gold Class Car Wash", "Wan Chai Express", "HK$ 148.0", "**** 4242")
        assertTrue(db.orders.last().b("paid"))
        assertEquals("no coupon, no code", "", db.orders.last().s("coupon_code"))
        assertEquals(View.VISIBLE, receipt.findViewById<View>(R.id.imgQR).visibility)
        screen(receipt, "shop-receipt")
    }

    @Test
    fun checkoutDeliversToTheChosenAddressWithTheCartsShippingAndDiscountBand() {
        AppHost.prepare()
        signIn()
        address("Shop 3, 8 Nathan Road")
        // Two checkouts with different carts. The 2160.0 tyre line gets no shipping and a 100.00
        // discount, for 2060.0. The 148.0 car wash gets 40.0 shipping and no discount, for 188.0.
        // Only the car wash screen is kept for the rest of the test.
        val confirm = listOf(
            CartListData(101, "", 2, "Pilot Sport 4 Tyre", 2, 1012, 101, 1080.0, 2160.0) to listOf("+ HK$ 0.0", "- HK$ 100.00", "HK$ 2060.0"),
            CartListData(104, "", 1, "Gold Class Car Wash", 2, 1041, 104, 148.0, 148.0) to listOf("+ HK$ 40.0", "- HK$ 0.00", "HK$ 188.0")
        ).map { (line, shown) ->
            val data = hashMapOf<String, Any>("JSON_DATA" to Gson().toJson(listOf(line)), "IS_PRODUCT" to true, "CHECk_FROM_BUY" to "Product")
            // The screen is built from extras directly, so its totals come from the JSON line
            // alone.
            Robolectric.buildActivity(ConfirmTransaction::class.java, Intent().putExtra(INTENT_DATA, data)).setup().get()
                .also { waitFor(it, "Flat 5A, 20 Hoi Yuen Road", *shown.toTypedArray()) }
        }.last()
        click(confirm, R.id.llAddress)
        val addresses = next(confirm)
        waitFor(addresses, "Shop 3, 8 Nathan Road")
        // The tap climbs from the address text to the nearest row that listens for clicks.
        var row: View = views(addresses.window.decorView).first { it is TextView && it.text.startsWith("Shop 3") }
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        click(addresses, R.id.btnNext)
        // The address picker's result only reaches confirm once it is handed back here.
        returnResult(confirm, addresses)
        waitFor(confirm, "Shop 3, 8 Nathan Road")

        click(confirm, R.id.tvViewOffer)
        val offers = next(confirm)
        waitFor(offers, "HK$40 off", "10% off", "40FLATOFF", "SAVE10")
        // Applies the first offer's tvApply. The saved order below shows it is 40FLATOFF.
        views(offers.window.decorView).first { it.id == R.id.tvApply }.performClick()
        assertTrue("coupon applied", runUntil { offers.isFinishing })
        returnResult(confirm, offers)
        // 148.0 + 40.0 shipping − 40.00 coupon = 148.0, checked as the total and as the 14800
        // intent amount.
        waitFor(confirm, "+ HK$ 40.0", "- HK$ 40.00")
        assertEquals("HK$ 148.0", confirm.findViewById<TextView>(R.id.tvTotalAmount).text.toString())
        chooseCard(confirm)
        placeOrder(confirm)
        assertEquals(14800L, db.intents.last()["amount"].asLong)
        confirm.payment(paid(db.intents.last().s("id")))
        assertTrue(next(confirm) is ReceiptActivity)
        // The order stores the coupon, its discount, the cart total and the chosen delivery
        // address.
        assertEquals(listOf("40FLATOFF", "40.0", "148", "Shop 3, 8 Nathan Road"), listOf("coupon_code", "discount_amount", "cart_total", "address").map { db.orders.last().s(it) })
    }

    @Test
    fun aCouponBelowItsMinimumShowsTheServersAnswerAndIsNotApplied() {
        AppHost.prepare()
        signIn()
        // A total of 148.0 is passed in as the cart amount the offers are checked against.
        val offers = Robolectric.buildActivity(ViewOfferCouponCodeActivity::class.java, Intent().putExtra(INTENT_DATA, hashMapOf("total_amount" to "148.0"))).setup().get()
        waitFor(offers, "10% off")
        // Index 1 is the second offer in hierarchy order. The server refuses it, the toast shows
        // "Bad request." and the screen stays open.
        views(offers.window.decorView).filter { it.id == R.id.tvApply }[1].performClick()
        assertTrue(runUntil { toast() == "Bad request." })
        assertFalse(offers.isFinishing)
    }

    @Test
    fun orderHistoryListsThePaidOrderAndOpensItsReceipt() {
        val main = start()
        signIn()
        // The order is placed straight through ConfirmTransaction, so the history has a known
        // order number to find.
        val number = paidOrder(oilChange)
        val orders = me(main, "Order History")
        waitFor(orders, number)
        tap(orders, number)
        val receipt = next(orders)
        // The receipt opened from the history shows the same order, its line and a QR code.
        waitFor(receipt, number, "Oil & Filter Change", "HK$ 580.0")
        assertEquals(View.VISIBLE, receipt.findViewById<View>(R.id.imgQR).visibility)
    }

    @Test
    fun paymentHistoryListsThePaymentAndOpensItsDetails() {
        val main = start()
        signIn()
        // Two of the 580.0 service make the HK$ 1160.0 that the history lists.
        val number = paidOrder(oilChange.copy(qty = 2))
        val payments = me(main, "Payment History")
        waitFor(payments, "HK$ 1160.0")
        tap(payments, "HK$ 1160.0")
        val payment = next(payments)
        // The details show the order number and the fixed intent id from paidOrder.
        waitFor(payment, number, "HK$ 1160.0", "pi_test_paid")
        screen(payment, "shop-payment")
    }

    @Test
    fun walletHoldsWhatPaidOrdersBought() {
        val main = start()
        signIn()
        // A paid package purchase, which the wallet then lists.
        paidOrder(CartListData(303, "", 1, "Shine Plan", 3, 303, 0, 480.0, 480.0))
        val wallet = me(main, "Wallet")
        waitFor(wallet, "Wallet balance", "Shine Plan")
        screen(wallet, "shop-wallet")
    }

    @Test
    fun paymentMethodsOpenStripesListAndKeepTheChosenCard() {
        val main = start()
        signIn()
        // The Me menu's "Payment Methods" opens Stripe's own PaymentMethodsActivity.
        val stripe = me(main, "Payment Methods")
        assertTrue(stripe is PaymentMethodsActivity)
        waitFor(stripe, "Add new card")
        val cards = shadowOf(main).nextStartedActivityForResult
        // Stripe's reply goes to main, which started the list. The chosen card's id must then be
        // stored as the selected payment method.
        shadowOf(main).receiveResult(cards.intent, Activity.RESULT_OK, Intent().putExtras(PaymentMethodsActivityStarter.Result(card, false).toBundle()))
        assertEquals("pm_card_visa", getSelectedPaymentMethodId(main))
    }
}
