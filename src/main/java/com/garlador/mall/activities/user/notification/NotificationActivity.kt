/*
 * Shows a two-tab screen that switches between a notification list and a feed list inside one
 * container, flNotificationList. Both fragments are created once in initComponent, and every tab
 * change goes through selectedView, which restyles both buttons and then shows or swaps in the
 * chosen fragment. The back arrow, up navigation and the system back all end in onBackPressed,
 * which adds the NextPreviousAnimation call.
 */
package com.garlador.mall.activities.user.notification

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.garlador.mall.R
import com.garlador.mall.fragments.notification.FragmentFeed
import com.garlador.mall.fragments.notification.FragmentNotification
import com.garlador.mall.utils.FEED
import com.garlador.mall.utils.NOTIFICATION
import com.garlador.mall.utils.NextPreviousAnimation
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : AppCompatActivity(), View.OnClickListener {

    // Kept for the activity's lifetime so each tab reuses the same instance; being lateinit, they
    // must be assigned in initComponent before selectedView runs.
    private lateinit var fragmentNotification: FragmentNotification
    private lateinit var fragmentFeed: FragmentFeed
    var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initToolBar and initComponent, because the synthetic view references
        // such as centerTitleToolbar and btnFeed resolve against this inflated layout.
        setContentView(R.layout.activity_notification)
        // Set before initComponent because selectedView reads context with !! to resolve colors.
        context = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.notification)
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
    }

    private fun initComponent() {
        fragmentNotification = FragmentNotification()
        fragmentFeed = FragmentFeed()
        btnNotification.setOnClickListener(this)
        btnFeed.setOnClickListener(this)
        // The notification tab is selected by default on each creation.
        selectedView(NOTIFICATION)
    }

    // Highlights the chosen tab and shows its fragment in the list container
    private fun selectedView(i: Int) {
        if (i == NOTIFICATION) {
            btnNotification.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            btnFeed.setTextColor(ContextCompat.getColor(context!!, R.color.colorListHeaderText))
            btnNotification.setBackgroundResource(R.drawable.button_curve_left)
            btnFeed.setBackgroundResource(R.drawable.button_curve_both_white)
            // replace clears whatever the container holds, so after switching tabs the other
            // fragment is no longer added; show only applies while this fragment is still
            // attached, such as when its own tab is tapped again.
            if (fragmentNotification.isAdded) {
                supportFragmentManager.beginTransaction()
                    .show(fragmentNotification)
                    .commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(flNotificationList.id, fragmentNotification)
                    .commit()
            }

        } else if (i == FEED) {
            btnNotification.setTextColor(ContextCompat.getColor(context!!, R.color.colorListHeaderText))
            btnFeed.setTextColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            btnNotification.setBackgroundResource(R.drawable.button_curve_both_white)
            btnFeed.setBackgroundResource(R.drawable.button_curve_right)
            if (fragmentFeed.isAdded) {
                supportFragmentManager.beginTransaction()
                    .show(fragmentFeed)
                    .commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(flNotificationList.id, fragmentFeed)
                    .commit()
            }

        }
    }

    override fun onClick(v: View?) {

        // A click from a view with any other id matches no branch and does nothing.
        when (v!!.id) {
            R.id.btnNotification -> selectedView(NOTIFICATION)
            R.id.btnFeed -> selectedView(FEED)
            R.id.imgBack -> onBackPressed()
        }

    }

    // Up navigation goes through onBackPressed so it gets the same closing animation.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling.
        NextPreviousAnimation(this, false, true)
    }
}
