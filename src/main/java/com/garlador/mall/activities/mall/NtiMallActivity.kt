/*
 * Shows the shopping cart screen. onCreate sets the layout, then sets up a centered-title toolbar
 * whose back control closes the activity. It then places a FragmentCart, built from
 * MainActivity.cartPosition, into the flNtiMall container. onClick reacts only to the imgBack id.
 */
package com.garlador.mall.activities.mall

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.fragments.FragmentCart

class NtiMallActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var activity: Activity

    /**
     * Public so other code can reach the cart fragment; it is assigned in initComponent, so
     * reading it before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var cartFragment: FragmentCart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nti_mall)

        // GET ACTIVITY
        activity = this@NtiMallActivity

        // INIT ALL
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        // Relies on setSupportActionBar above having installed the toolbar; without it
        // supportActionBar is null and this line throws.
        supportActionBar!!.title = getString(R.string.shopping_cart)
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    private fun initComponent() {
        cartFragment = FragmentCart.newInstance(MainActivity.cartPosition)
        // The container is looked up only to read its id; replaceFragment then swaps whatever
        // fragment it holds for the cart.
        replaceFragment(findViewById<FrameLayout>(R.id.flNtiMall).id, cartFragment)
    }

    fun manageCartCount() {

    }

    fun replaceFragment(id: Int, fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(id, fragment)
            .commit()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }
}
