/*
 * Opens a camera text scanner on the layout's SurfaceView and hands detected text back to the
 * activity that started it. The Scanner library reports each detection to the listener built in
 * FirstLoad. That listener logs it and, after a 100 ms delay, puts it in the result intent under
 * "DETECTIONS" with result code 2020, then finishes. The back image and the system back button
 * both leave through onBackPressed.
 */
package com.garlador.mall.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.SurfaceView
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.lucem.anb.characterscanner.Scanner
import com.lucem.anb.characterscanner.ScannerListener
import com.garlador.mall.R
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.utils.NextPreviousAnimation

import kotlinx.android.synthetic.main.activity_number_scan.*

class NumberScanActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var context: Context

    // Null until FirstLoad builds it around the SurfaceView and the listener.
    internal var scanner: Scanner?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_scan)
        context = this

        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.scan)

        FirstLoad()

    }

    private fun FirstLoad() {

        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE


        scanner = Scanner(this, findViewById<SurfaceView>(R.id.surfaceView), object : ScannerListener {

            override fun onDetected(detections: String) {
                Log.d("SCANNER", detections)

                // Callers have to check for result code 2020 and read the "DETECTIONS" extra to
                // get the scanned text.
                Handler().postDelayed( {
                    val returnIntent = Intent()
                    returnIntent.putExtra("DETECTIONS", detections)
                    setResult(2020, returnIntent)
                    finish()
                }, 100)



            }

            override fun onStateChanged(state: String, code: Int) {
            }


        })

        imgBack.setOnClickListener(this)



    }

    override fun onClick(view: View) {

when(view.id)
{
    R.id.imgBack -> {
        onBackPressed()
    }
}

    }


    override fun onBackPressed() {
        super.onBackPressed()

        NextPreviousAnimation(this!!, false, true)
    }
}
