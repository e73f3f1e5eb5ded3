package com.garlador.mall

import android.app.Application
import com.apiclient.API
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.stripe.android.CustomerSession
import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener
import com.stripe.android.PaymentConfiguration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's Application: starts Firebase and the Facebook SDK (whose own start-up providers the
 * manifest does not merge) and Stripe's customer session (its ephemeral keys from the server), and
 * holds the selected country.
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
        PaymentConfiguration.init(this, getString(R.string.stripe_publishable_key))
        CustomerSession.initCustomerSession(this, object : EphemeralKeyProvider {
            override fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener) {
                API(this@MyApplication).createEphemeralKey(this@MyApplication, apiVersion).getStringObservable()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ keyUpdateListener.onKeyUpdate(it) }, { keyUpdateListener.onKeyUpdateFailure(0, it.message.orEmpty()) })
            }
        }, false)
    }
}
