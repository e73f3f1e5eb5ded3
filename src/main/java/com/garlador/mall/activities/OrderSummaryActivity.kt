/*
 * Shows a static order summary screen whose only behaviour is back navigation. onCreate sets the
 * layout and toolbar title. FirstLoad then shows the back button, hides the menu button and routes
 * back clicks to onBackPressed, which plays the exit animation.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.utils.NextPreviousAnimation

class OrderSummaryActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var context: Context

    /***Set ContentView of xml*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)
        context = this
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // The toolbar must be set as the support action bar before this line, otherwise
        // supportActionBar is null here.
        supportActionBar!!.title = getString(R.string.order_summary)
        FirstLoad()
    }


    /***Set OnClickListener on Widgets*/

    fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility =
            View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility =
            View.GONE

        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only imgBack registers this listener, so the view passed in is expected to be non-null.
        when (view!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed so that the exit animation applies to the transition
        // back.
        NextPreviousAnimation(this, false, true)
    }


}
