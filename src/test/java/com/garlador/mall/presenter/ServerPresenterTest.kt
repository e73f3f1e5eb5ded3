/*
 * Drives the app's presenters through real HTTP calls to a local server and checks what each one
 * hands to its view. The field initializer starts the server and points API.baseUrl at it, and
 * JUnit builds a new instance per test, so every test gets its own server, which stop shuts down.
 * Each view appends its callbacks to calls, and await pumps the main looper and takes matching
 * entries off that list. Tests that need a customer call signIn first, which saves the session
 * token for the presenters built after it.
 */
package com.garlador.mall.presenter

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.androidnetworking.error.ANError
import com.apiclient.API
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.model.app_settings.TermsFAQPolicyResponse
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.UsedCarInquiryResponse
import com.garlador.mall.model.car_sale.UsedCarResponse
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.cart.UserCartData
import com.garlador.mall.model.couponcode.CouponCodeApplyModel
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.customer.CustVehicleData
import com.garlador.mall.model.home.BlogResponse
import com.garlador.mall.model.mall.RootCategoryData
import com.garlador.mall.model.mall.SubCategoryData
import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderResponse
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.products.ProductsResponse
import com.garlador.mall.model.profile.ProfileData
import com.garlador.mall.model.sign_in.SiginResponse
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.presenter.authentication.SendOTPPresenterNew
import com.garlador.mall.presenter.authentication.SignInNewPresenter
import com.garlador.mall.presenter.authentication.SignUpNewPresenter
import com.garlador.mall.presenter.authentication.VerifyOTPNewPresenter
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.presenter.couponcode.CouponApplyCodePresenter
import com.garlador.mall.presenter.placeorder.PaymentIntentPresenter
import com.garlador.mall.presenter.product.ProductDetailsPresenter
import com.garlador.mall.presenter.product.ProductsPresenter
import com.garlador.mall.presenter.user.ProfileSettingPresenter
import com.garlador.mall.presenter.user.address.AddAddressPresenter
import com.garlador.mall.presenter.user.address.AddressPresenter
import com.garlador.mall.presenter.user.carpos.sale.SaleCarPresenter
import com.garlador.mall.presenter.user.orderhistory.OrderPresenter
import com.garlador.mall.presenter.user.setting.TermsFAQPolicyPresenter
import com.garlador.mall.presenter.user.vehicle.VehiclePresenter
import com.garlador.mall.utils.setLoginToken
import com.garlador.server.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.math.BigInteger
import java.util.concurrent.CopyOnWriteArrayList

/** Each presenter as the app calls it, against the replacement server started in-process; the view is a recording stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerPresenterTest {
    /**
     * Set while the instance is constructed, so it is in place before any presenter in the test
     * sends a request.
     */
    private val server = Server.start(0).also { API.baseUrl = it.url }
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Written by the view proxies and read and trimmed by await; a copy-on-write list lets an
     * entry be added while await is scanning it.
     */
    private val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

    @After
    fun stop() = server.stop()

    /**
     * V is taken from the expected parameter type, so view() fits any presenter's view interface.
     * Methods declared on Any are answered without being recorded; every other call is logged with
     * its arguments (an empty list for a no-argument method) and returns null.
     */
    private inline fun <reified V> view(): V = Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { _, m, args ->
        if (m.declaringClass == Any::class.java) m.name.hashCode() else { calls += m.name to args.orEmpty().toList(); null }
    } as V

    /** Runs the main looper until the view gets [name] (its first argument is returned) or an error (thrown). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> await(name: String): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Runs everything queued on Robolectric's main looper, so callbacks posted there reach
            // the view before the list is checked.
            shadowOf(Looper.getMainLooper()).idle()
            // Any callback whose first argument is a Throwable ends the wait, whatever its name.
            // The match is removed, so waiting twice for the same name, as with successAddToCart
            // in the cart test, returns the second reply rather than the first again.
            calls.firstOrNull { it.first == name || it.second.firstOrNull() is Throwable }?.let { calls.remove(it)
                (it.second.firstOrNull() as? Throwable)?.let { e -> throw AssertionError("$name failed", e) }
                return it.second.first() as T
            }
            // The short sleep leaves time for the request and its reply before the looper is
            // pumped again; the loop gives up after 20 seconds.
            Thread.sleep(5)
        }
        throw AssertionError("no $name")
    }

    /**
     * An error arrives as the AssertionError from await with the ANError as its cause, and its
     * errorCode is returned, for example 401 for a wrong password; a callback named error whose
     * first argument is not a Throwable gives -1.
     */
    private fun awaitError(): Int = try { await<Any>("error"); -1 } catch (e: AssertionError) { (e.cause as ANError).errorCode }

    /**
     * The defaults are an account the server must already hold, since the cart test signs in with
     * them without signing up.
     */
    private fun signIn(mobile: Long = 91234567, password: String = "demo1234"): SiginResponse {
        SignInNewPresenter(context, view()).setSignIn(852, BigInteger.valueOf(mobile), password)
        // The token is saved before returning, so presenters created afterwards in the test can
        // make customer-only calls.
        return await<SiginResponse>("successSign").also { setLoginToken(context, it.token) }
    }

    @Test
    fun authSignsUpWithTheSmsCodeAndChecksPasswords() {
        SendOTPPresenterNew(context, view()).postSendOTP(852, 61230001)
        await<Any>("successSendOTPResponse")
        // The server exposes the last code it issued for this number, so the test can complete
        // verification without an SMS.
        val otp = server.lastOtp(852, 61230001)!!.toLong()
        val verify = VerifyOTPNewPresenter(context, view())
        // Adding one and taking the remainder by 1,000,000 gives a different code below a million
        // (999999 becomes 0), and the server rejects it with 400 before the right code is sent.
        verify.postVerifyOTP((otp + 1) % 1_000_000, 852, BigInteger.valueOf(61230001))
        assertEquals(400, awaitError())
        verify.postVerifyOTP(otp, 852, BigInteger.valueOf(61230001))
        await<String>("successVerifyOTPResponse")

        val signUp = SignUpNewPresenter(context, view())
        signUp.setSignUpNew(852, 61230001, "secret77", "user1234")
        val session = await<SignUpResponse>("successResponseSignUp")
        assertEquals(1, session.cust_detail.status)
        assertEquals(61230001L, session.cust_detail.mobile_no)
        assertEquals("HK$", session.currencyDetail.symbol)
        // Signing up again with the same number is refused with 409, even with a different
        // password.
        signUp.setSignUpNew(852, 61230001, "other", "user1234")
        assertEquals(409, awaitError())

        SignInNewPresenter(context, view()).setSignIn(852, BigInteger.valueOf(61230001), "wrong")
        assertEquals(401, awaitError())
        assertEquals(session.cust_detail.id, signIn(61230001, "secret77").custDetail.id)
    }

    @Test
    fun catalogueListsCategoriesProductsAndDetails() {
        val mall = MallPresenter(context, view())
        mall.getRootCategoryList()
        val root = await<List<RootCategoryData>>("successMallRootCategory").first()
        mall.getSubCategoryList(root.id)
        val sub = await<List<SubCategoryData>>("successMallSubCategory").first()
        ProductsPresenter(context, view()).getProductByCategory(root.id, sub.id, "0")
        val products = await<List<ProductsResponse>>("successProductsResponse")
        assertEquals(listOf("Pilot Sport 4 Tyre", "Turanza T005 Tyre"), products.map { it.product_name })

        ProductDetailsPresenter(context, view()).getProductDetails("${products[0].id}")
        val details = await<ProductsResponse>("successProductDetails")
        assertEquals(listOf(880.0, 1080.0), details.variant.map { it.sale_price })
        // Image paths come back as absolute URLs under the server's address, and recommendations
        // leave out the product itself.
        assertTrue(details.variant[0].image[0].startsWith(server.url))
        assertTrue(details.recommendedProducts.all { it.product_id != details.id })
    }

    @Test
    fun cartCouponPaymentIntentAndOrders() {
        val me = signIn()
        val cart = CartPresenter(context, view())
        // Adding replaces the cart's content rather than appending: after this call the cart has
        // one line with sub_total 1760.0, and the call with two empty lists below leaves it empty.
        cart.postAddToCartWithLogin(arrayListOf(CartListData(1, "", 1, "", 1, 201, 0, 0.0, 0.0)), arrayListOf(CartListData(2, "", 2, "", 2, 1011, 101, 0.0, 0.0)))
        await<String>("successAddToCart")
        cart.getCartDetailList("1")
        assertEquals(1760.0, await<List<CartListData>>("successCartList").single().sub_total, 0.0)
        cart.postAddToCartWithLogin(arrayListOf(), arrayListOf())
        await<String>("successAddToCart")
        cart.getCartDetailList("2")
        assertTrue(await<List<CartListData>>("successCartList").isEmpty())

        // The coupon presenter takes an Activity, built here by Robolectric, and takes the view
        // with each call. SAVE10 on 1760.0 gives a discount of 176, a tenth of the amount.
        CouponApplyCodePresenter(Robolectric.buildActivity(Activity::class.java).get()).postApplyCouponCodePresenter(view(), "SAVE10", 1760.0, me.custDetail.id)
        assertEquals(176, await<CouponCodeApplyModel>("successCodeApply").discount_amount)

        val items = arrayListOf(UserCartData(1011, 2, 2), UserCartData(201, 1, 1))
        val pay = PaymentIntentPresenter(context, view())
        // 2164.0 is the order amount 2340 minus the 176 discount, the same figures later passed to
        // postPlaceOrder.
        pay.createPaymentIntent(2164.0, "pm_card_visa", items)
        assertTrue(await<PaymentIntentResponse>("successPaymentIntent").key.startsWith("pi_local"))
        pay.postPlaceOrder(items, "{\"status\":\"succeeded\"}", 0, 1, 0.0, 176.0, "SAVE10", 2340)
        val id = await<PlaceOrderResponse>("successPlaceOrder").order_id

        val orders = OrderPresenter(context, view())
        orders.getOrderList()
        // The list holds one group with one order; its Int order_id is compared with the placed
        // order's id after toInt.
        assertEquals(id.toInt(), await<List<OrderResponse>>("successOrderList").single().data.single().order_id)
        orders.getOrderById(id)
        val order = await<OrderByIdResponse>("successOrderById")
        assertEquals(2340, order.order_info[0].amount)
        assertEquals("Kwun Tong Service Centre", order.store_pickup_name)
    }

    @Test
    fun carsFilterTheUsedCarsAndTakeOneInquiryPerMobile() {
        val sale = SaleCarPresenter(context, view())
        sale.getCarBrandList()
        val toyota = await<List<CarBrandData>>("successCarBrand").first { it.brand_name == "Toyota" }
        sale.getCarModelList(toyota.brand_id, "2018")
        assertEquals(listOf("Alphard"), await<List<CarModelData>>("successCarModel").map { it.model_name })

        val cars = CarListPresenter(context, view())
        // With the Toyota brand id in the tenth argument and 100000 in the third, two cars match,
        // each a Toyota priced at 100000 or more; the fourth argument alone set to 1000 matches no
        // car.
        cars.getCarList("", "", "100000", "", "", "", "", "", "", "'${toyota.brand_id}'", "", "")
        val found = await<UsedCarResponse>("successCarListResponse")
        assertEquals(2, found.recordsTotal)
        assertTrue(found.data.all { it.brand_name == "Toyota" && it.sell_price >= 100000 })
        cars.getCarList("", "", "", "1000", "", "", "", "", "", "", "", "")
        assertTrue(await<UsedCarResponse>("successCarListResponse").data.isEmpty())

        val inquiry = InquiryPresenter(context, view())
        inquiry.postSendOTP(852, 61230002)
        await<Any>("successSendOTPResponse")
        inquiry.postInquiryVerify("Ann", "ann@example.com", "Still for sale?", 852, 61230002, server.lastOtp(852, 61230002)!!.toLong(), found.data[0].ad_id)
        assertTrue(await<UsedCarInquiryResponse>("successCarInquiryResponse").referenceID.isNotEmpty())
        // A new code is requested so the second inquiry fails on its repeated mobile number for
        // the same ad, not on a spent code; the server answers 409.
        inquiry.postSendOTP(852, 61230002)
        await<Any>("successSendOTPResponse")
        inquiry.postInquiryVerify("Ann", "", "Again", 852, 61230002, server.lastOtp(852, 61230002)!!.toLong(), found.data[0].ad_id)
        assertEquals(409, awaitError())
    }

    @Test
    fun accountKeepsVehiclesAddressesAndProfile() {
        signIn()
        val vehicles = VehiclePresenter(context, view())
        // The registration mark is sent as three parts and read back joined: AB, 12 and 34 give
        // AB1234.
        vehicles.postAddNewVehicleWithoutImage("AB", "12", "34", "Toyota", "Corolla", "2021", "White", "JT123", "Private", "2021-03-01", "2021-03-01")
        await<String>("successAddNewVehicle")
        vehicles.getVehicleList()
        assertEquals("AB1234", await<List<CustVehicleData>>("successVehicleListResponse").single().let { it.registration_mark1 + it.registration_mark2 + it.registration_mark3 })

        val add = AddAddressPresenter(context, view())
        add.postAddAddress("1 Hoi Bun Road", 852, BigInteger.valueOf(91234567), "c2", "d24", "0", false)
        await<String>("successAddedAddress")
        // The last argument marks this address as the default; afterwards exactly one address may
        // carry the flag, or single throws, and it must be this one.
        add.postAddAddress("2 Queen's Road", 852, BigInteger.valueOf(91234567), "c1", "d11", "0", true)
        await<String>("successAddedAddress")
        AddressPresenter(context, view()).getAddressList()
        val default = await<List<AddressData>>("successAddressList").single { it.is_default_delivery_address }
        // District codes come back as names: d11 is read as Central and Western, and d12 in the
        // profile update below as Wan Chai.
        assertEquals("2 Queen's Road" to "Central and Western", default.address to default.district)

        val profile = ProfileSettingPresenter(context, view())
        profile.UpdateProfile("Demo Two", "Flat 1", 852, BigInteger.valueOf(91234567), "c1", "d12", "two@example.com", "0", "", "")
        await<String>("successUpdateProfile")
        profile.getProfile()
        assertEquals("Demo Two Wan Chai", await<ProfileData>("successGetProfile").let { "${it.name} ${it.district}" })
    }

    @Test
    fun contentServesArticlesTextsAndStores() {
        HomePresenter(context, view()).getBlog("2", "", "0")
        val blogs = await<BlogResponse>("successBlog")
        assertEquals(2, blogs.recordsTotal)
        // Two articles in total, each with images and a created_time of two digits, two digits and
        // four digits, then hours and minutes.
        assertTrue(blogs.data.all { it.images.isNotEmpty() && it.created_time.matches(Regex("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d")) })
        TermsFAQPolicyPresenter(context, view()).getFAQ()
        assertTrue(await<TermsFAQPolicyResponse>("success").description.contains("FAQ"))
        StoreListPresenter(context, view()).getStoreList("2")
        assertEquals(listOf("Sha Tin Tyre Centre"), await<List<StoreListResponse>>("successStoreListResponse").map { it.name })
    }
}
