package com.garlador.mall.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * The request code of the location-settings screen StartLocationTrack opens; the activity's
 * onActivityResult then calls startLocationUpdates.
 */
const val REQUEST_CHECK_SETTINGS = 1001

/**
 * Applies the stored language ("cn" is Chinese, else the stored code) to the app's resources.
 */
@Suppress("DEPRECATION")
fun SetLanguage(context: Context) {
    val language = getLanguageType(context)
    val locale = if (language == "cn") Locale.CHINESE else Locale(language)
    Locale.setDefault(locale)
    val config = Configuration(context.resources.configuration)
    config.setLocale(locale)
    context.resources.updateConfiguration(config, context.resources.displayMetrics)
}

/**
 * Starts location updates, first asking the user to turn location on when no provider is.
 */
fun StartLocationTrack(activity: Activity) {
    val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        startLocationUpdates(activity)
    } else {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS)
    }
}

/**
 * Listens to the enabled providers and records in the preferences that the device's location is
 * known (getIsLocation) as soon as one answers.
 */
@SuppressLint("MissingPermission")
fun startLocationUpdates(activity: Activity) {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
    ) return
    val context = activity.applicationContext
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val providers = manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
    if (providers.any { manager.getLastKnownLocation(it) != null }) {
        setIsLocation(context, true)
        return
    }
    val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            setIsLocation(context, true)
            manager.removeUpdates(this)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }
    providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, activity.mainLooper) }
    activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(destroyed: Activity) {
            if (destroyed !== activity) return
            manager.removeUpdates(listener)
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(started: Activity) {}
        override fun onActivityResumed(resumed: Activity) {}
        override fun onActivityPaused(paused: Activity) {}
        override fun onActivityStopped(stopped: Activity) {}
        override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
    })
}

/**
 * Shows the message for a store request's HTTP status; 0 (no response) shows none.
 */
fun CheckResponseCode(context: Context, code: Int) {
    if (code != 0) context.statusMessage(code)?.let { context.ToastMessage(it) }
}
