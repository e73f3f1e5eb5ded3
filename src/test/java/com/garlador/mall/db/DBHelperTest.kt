/*
 * Checks DBHelper on the Robolectric application context. The first test keeps cart rows in two
 * carts, chosen by the boolean argument, and follows them through reading, updating, removal and
 * clearing while counting the refresh listener's calls. The second stores two notification rows
 * and checks that the unread count drops by one when a row is marked read.
 */
package com.garlador.mall.db

import androidx.test.core.app.ApplicationProvider
import com.garlador.mall.model.cart.CartListData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    private val db = DBHelper(ApplicationProvider.getApplicationContext())

    @Test
    fun cartRowsAreKeptPerCartUpdatedByMappingIdAndCleared() {
        var refreshed = 0
        db.setCartCountRefreshListener(object : DBHelper.CartCountRefreshListener {
            override fun onRefreshCart() { refreshed++ }
        })
        db.insertPackageServiceCart(CartListData(7, "a.png", 1, "Oil change", 2, 70, 99, 19.5, 19.5), false)
        db.insertPackageServiceCart(CartListData(8, "b.png", 2, "Wiper", 3, 80, 12, 5.0, 10.0), true)

        val services = db.readAllPackageServiceCart(false)
        assertEquals(1, services.size)
        assertEquals("Oil change", services[0].title)
        // The false cart is expected to read back product_id 0 even though 99 was passed in, while
        // the true cart keeps the 12 it was given.
        assertEquals(0, services[0].product_id)
        assertEquals(12, db.readAllPackageServiceCart(true)[0].product_id)

        assertTrue(db.updatePackageServiceCart(CartListData(7, "a.png", 3, "Oil change", 2, 70, 0, 19.5, 58.5), false))
        assertEquals(3, db.readAllPackageServiceCart(false)[0].qty)
        // This update carries 71 where the stored row holds 70, so it matches no row and is
        // expected to return false.
        assertEquals(false, db.updatePackageServiceCart(CartListData(7, "", 1, "", 2, 71, 0, 1.0, 1.0), false))

        db.removeItemPackageServiceCart("80", true)
        assertEquals(0, db.readAllPackageServiceCart(true).size)
        db.clearAllCartItem(false)
        assertEquals(0, db.readAllPackageServiceCart(false).size)
        // Three listener calls are expected over all the steps above; the test does not fix which
        // steps make them.
        assertEquals(3, refreshed)
    }

    @Test
    fun notificationFeedCountsUnreadUntilMarkedRead() {
        db.insertNotificationFeed("Sale", "Half price", "1", "5", "0")
        db.insertNotificationFeed("News", "Open", "2", "6", "0")
        assertEquals(2, db.unReadNotificationFeedCount())
        val feed = db.readAllNotificationFeed()
        db.updateReadFeed("1", feed[0].id.toString())
        assertEquals(1, db.unReadNotificationFeedCount())
    }
}
