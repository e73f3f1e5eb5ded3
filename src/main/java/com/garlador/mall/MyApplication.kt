package com.garlador.mall

import android.app.Application
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp

/**
 * The app's Application: starts Firebase and the Facebook SDK (whose own start-up providers the
 * manifest does not merge) and holds the selected country.
 */
class MyApplication : Application() {

    companion object {
        /**
         * The flag icon name of the country the app starts with; CountryData.icon is matched
         * against it.
         */
        var countryCodeValue = "HK"
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
    }
}
