/*
 * Shows three category pages, Packages, Services and Products, in one ViewPager that a row of
 * three buttons switches between. onCreate reads the starting tab and category from the intent's
 * HashMap. InitView then builds one fragment per page, passes the category only to the starting
 * page, and jumps the pager to that tab. Page changes go through onPageSelected, which stores the
 * index in SelectedTabPosition and restyles the buttons through SelectedCategorys. The system back
 * key, the toolbar up action and the back icon all end in onBackPressed.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.garlador.mall.R
import com.garlador.mall.controller.NonScrollableViewPager
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.fragments.categories.FragmentPackages
import com.garlador.mall.fragments.categories.FragmentProducts
import com.garlador.mall.fragments.categories.FragmentServices
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation

class Categories : AppCompatActivity(), View.OnClickListener {
    lateinit var adapter: ViewPagerAdapter
    lateinit var hashMap: HashMap<String, Any>
    /**
     * Set to this in onCreate before InitView runs; SelectedCategorys dereferences it with !!, so
     * it must not run before onCreate.
     */
    private var context: Context? = null;
    /**
     * Page index from 0 to 2; the button highlighting reads it through getSelectedTabPosition.
     */
    private var SelectedTabPosition: Int = 0;
    /**
     * Read only in InitView, so a later setSelectedCategory call does not reach the fragments
     * already built.
     */
    private var SelectedCategory: Int = 0;

    public fun getSelectedTabPosition(): Int {
        return this.SelectedTabPosition
    }

    /**
     * Only stores the index and touches neither the pager nor the button styles, so onPageSelected
     * calls SelectedCategorys right after it.
     */
    public fun setSelectedTabPosition(position: Int) {
        this.SelectedTabPosition = position
    }

    public fun getSelectedCategory(): Int {
        return this.SelectedCategory
    }

    public fun setSelectedCategory(category: Int) {
        this.SelectedCategory = category
    }

    /**
     * The content view is set first so findViewById finds the toolbar, and context and both fields
     * are set before InitView reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.categories)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar?.setTitle(R.string.categories)
        context = this
        // The intent must carry a HashMap under INTENT_DATA that holds an Int at
        // SelectedTabPosition, or the casts here and below throw.
        hashMap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
        // Opens at the caller's tab and, from the menu, at its item's category (0: the first one).
        SelectedTabPosition = hashMap["SelectedTabPosition"] as Int
        // toString then toInt accepts an Int or a numeric String, so 3 and "3" both give 3; a
        // missing key gives 0, and a non-numeric string throws NumberFormatException.
        SelectedCategory = hashMap["SelectedFilter"]?.toString()?.toInt() ?: 0
        InitView();
    }

    /**
     * Must run after setContentView, since every step looks up views in the categories layout.
     */
    fun InitView() {
        // Only the back icon gets a listener; the menu icon is hidden.
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnPackages).setOnClickListener(this)
        findViewById<Button>(R.id.btnServices).setOnClickListener(this)
        findViewById<Button>(R.id.btnProducts).setOnClickListener(this)
        adapter = Categories.ViewPagerAdapter(this.getSupportFragmentManager());
        // Runs before any page is selected, so the buttons match SelectedTabPosition from the
        // start.
        SelectedCategorys();
        // Only the fragment at the selected tab receives SelectedCategory; the other page gets 0.
        // Packages sits at index 0, Services at index 1 and Products at index 2.
        adapter.addFragment(FragmentPackages.newInstance(if (SelectedTabPosition==0) SelectedCategory else 0))
        adapter.addFragment(FragmentServices.newInstance(if (SelectedTabPosition==1) SelectedCategory else 0))
        // With SelectedTabPosition 2 and SelectedCategory 5, Packages and Services receive 0 and
        // Products receives 5.
        adapter.addFragment(FragmentProducts.newInstance(if (SelectedTabPosition==2) SelectedCategory else 0))
        findViewById<NonScrollableViewPager>(R.id.viewPager).setPagingEnabled(false)
        // The limit equals the page count, 3 here, so no added page is destroyed when another is
        // shown.
        findViewById<NonScrollableViewPager>(R.id.viewPager).setOffscreenPageLimit(adapter.getCount());
        // All three fragments are added before setAdapter; adding one later would change getCount
        // without notifyDataSetChanged.
        findViewById<NonScrollableViewPager>(R.id.viewPager).setAdapter(adapter);
        findViewById<NonScrollableViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The position is stored first because SelectedCategorys reads it back through
            // getSelectedTabPosition.
            override fun onPageSelected(position: Int) {
                setSelectedTabPosition(position)
                SelectedCategorys()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The listener is registered before this call, so starting at tab 1 or 2 fires
        // onPageSelected. Starting at 0 fires nothing, and the earlier SelectedCategorys call
        // covers that case.
        findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(SelectedTabPosition);
    }

    /**
     * Serves fragments in the order addFragment received them, so list index equals page index.
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page is resumed and the others
     * stay at most started.
     */
    class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val mFragmentList = ArrayList<Fragment>()
        /**
         * Returns the prebuilt instance instead of creating one; a position outside the list
         * throws IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }
    }

    /**
     * The button indices match the adding order in InitView, and the page change then reaches
     * onPageSelected, which restyles the buttons. Tapping the current tab's button changes
     * nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnPackages -> findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(
                0
            );
            R.id.btnServices -> findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(
                1
            );
            R.id.btnProducts -> findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(
                2
            );
            R.id.imgBack -> onBackPressed();
        }
    }

    // Highlights the tab button that matches the selected page
    fun SelectedCategorys() {
        // Any value outside 0 to 2 leaves all three buttons as they are.
        when (getSelectedTabPosition()) {
            0 -> {
                findViewById<Button>(R.id.btnPackages).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorWhite
                    )
                )
                findViewById<Button>(R.id.btnServices).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorListHeaderText
                    )
                )
                findViewById<Button>(R.id.btnProducts).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorListHeaderText
                    )
                )
                // The selected button takes the drawable without the _white suffix, and the other
                // two take their _white versions, each keeping its left, both or right variant.
                findViewById<Button>(R.id.btnPackages).setBackgroundResource(R.drawable.button_curve_left)
                findViewById<Button>(R.id.btnServices).setBackgroundResource(R.drawable.button_curve_both_white)
                findViewById<Button>(R.id.btnProducts).setBackgroundResource(R.drawable.button_curve_right_white)
            }
            1 -> {
                findViewById<Button>(R.id.btnPackages).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorListHeaderText
                    )
                )
                findViewById<Button>(R.id.btnServices).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorWhite
                    )
                )
                findViewById<Button>(R.id.btnProducts).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorListHeaderText
                    )
                )
                findViewById<Button>(R.id.btnPackages).setBackgroundResource(R.drawable.button_curve_left_white)
                findViewById<Button>(R.id.btnServices).setBackgroundResource(R.drawable.button_curve_both)
                findViewById<Button>(R.id.btnProducts).setBackgroundResource(R.drawable.button_curve_right_white)
            }
            2 -> {
                findViewById<Button>(R.id.btnPackages).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorListHeaderText
                    )
                )
                findViewById<Button>(R.id.btnServices).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorListHeaderText
                    )
                )
                findViewById<Button>(R.id.btnProducts).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorWhite
                    )
                )
                findViewById<Button>(R.id.btnPackages).setBackgroundResource(R.drawable.button_curve_left_white)
                findViewById<Button>(R.id.btnServices).setBackgroundResource(R.drawable.button_curve_both_white)
                findViewById<Button>(R.id.btnProducts).setBackgroundResource(R.drawable.button_curve_right)
            }
        }
    }

    /**
     * Goes through onBackPressed so the up action gets the same exit step, then returns the
     * superclass result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed();
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // super runs first, and NextPreviousAnimation follows it on every exit path, including the
        // back icon and the up action.
        super.onBackPressed()
        NextPreviousAnimation(this, false, true);
    }
}
