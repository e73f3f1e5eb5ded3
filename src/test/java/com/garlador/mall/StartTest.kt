package com.garlador.mall

import android.app.Activity
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.SplashScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, as a launcher runs it: SplashScreen goes on by itself to MainActivity, whose Home tab
 * shows the server's data. Each screen is saved under target/screens with its text printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun splashGoesOnToMainWithTheHomeTabFromTheServer() {
        AppHost.prepare()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        AppHost.screen(splash, "1-splash")
        var main: Activity? = null
        assertTrue("SplashScreen went nowhere", AppHost.runUntil { main = AppHost.follow(splash); main != null })
        assertTrue(main is MainActivity)
        assertTrue("no home data", AppHost.runUntil { AppHost.text(main!!).contains("Trending Cars") })
        val home = AppHost.screen(main!!, "2-main-home")
        assertTrue(home, home.contains("Packages & services") && home.contains("Pilot Sport 4 Tyre") && home.contains("Free tyre check"))
    }
}
