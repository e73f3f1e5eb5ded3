// Stand-in for characterscanner's Scanner (no camera or text recognition): reports the text handed to the activity in the EXTRA_TEXT extra.
package com.lucem.anb.characterscanner

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView

class Scanner(activity: Activity, @Suppress("UNUSED_PARAMETER") surfaceView: SurfaceView?, listener: ScannerListener) {
    init {
        activity.intent.getStringExtra(EXTRA_TEXT)?.let { Handler(Looper.getMainLooper()).post { listener.onDetected(it) } }
    }

    companion object {
        const val EXTRA_TEXT = "com.lucem.anb.characterscanner.TEXT"
    }
}
