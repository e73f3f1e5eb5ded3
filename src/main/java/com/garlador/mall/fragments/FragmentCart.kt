/*
 * Shows the cart as two pages, products at index 0 and package services at index 1, switched by
 * two buttons above a pager. newInstance stores the starting page under "POSITION", and onCreate
 * reads it into selectedTabPosition. FirstLoad then builds the adapter, wires the buttons and the
 * page listener, and moves the pager to that page. Every page change, whether from a button or the
 * pager, updates selectedTabPosition and calls SelectedCategory to restyle the two buttons.
 */
package com.garlador.mall.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.garlador.mall.R
import com.garlador.mall.controller.NonScrollableViewPager
import com.garlador.mall.fragments.cart.FragmentPackageServiceCart
import com.garlador.mall.fragments.cart.FragmentProductCart
import kotlin.jvm.JvmStatic

class FragmentCart : Fragment(), View.OnClickListener {

    /**
     * Index of the page on screen: 0 for products, 1 for package services. It stays 0 when the
     * fragment has no arguments.
     */
    var selectedTabPosition = 0

    companion object {
        @JvmStatic
        fun newInstance(position: Int): FragmentCart {
            val fragment = FragmentCart()
            val args = Bundle()
            args.putInt("POSITION", position)
            fragment.arguments = args
            return fragment
        }

    }
        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 when the key is absent, and null arguments skip this block.
        arguments?.let {
            selectedTabPosition = it.getInt("POSITION")}
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_cart, container, false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirstLoad()
    }
    /**
     * Must run after the view exists, because every lookup uses requireView. It also initializes
     * the lateinit adapter, which nothing reads before this point.
     */
    fun FirstLoad(){
        requireView().findViewById<Button>(R.id.btnPackageServices).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnProducts).setOnClickListener(this)
        adapter = ViewPagerAdapter(childFragmentManager)
        // Styles the buttons for the starting tab up front, so they match selectedTabPosition
        // without waiting for a page-change callback.
        SelectedCategory()
        // Insertion order fixes the page indices: the product cart is 0 and the package service
        // cart is 1. onClick and SelectedCategory both rely on these indices.
        adapter.addFragment(FragmentProductCart.newInstance())
        adapter.addFragment(FragmentPackageServiceCart.newInstance())
        requireView().findViewById<NonScrollableViewPager>(R.id.viewPager).setPagingEnabled(false)
        // The limit equals the page count (2), so both cart pages stay attached instead of being
        // destroyed when they are off screen.
        requireView().findViewById<NonScrollableViewPager>(R.id.viewPager).offscreenPageLimit = adapter.count
        requireView().findViewById<NonScrollableViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<NonScrollableViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Also fires when a button changes the page, which keeps selectedTabPosition and
                // the button styles in step.
                override fun onPageSelected(position: Int) {
                    selectedTabPosition = position;
                    SelectedCategory()
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

        requireView().findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(selectedTabPosition)
    }
    override fun onClick(view: View?) {
        // view!! throws if the view is null. The two ids map to the fixed page indices set in
        // FirstLoad.
        when (view!!.id) {
            R.id.btnPackageServices -> {
                requireView().findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(1)
            }
            R.id.btnProducts -> {
                requireView().findViewById<NonScrollableViewPager>(R.id.viewPager).setCurrentItem(0)
            }
        }
    }

    /**
     * Assigned in FirstLoad; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: ViewPagerAdapter

    /**
     * Serves a fixed list of prebuilt fragments. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
     * the page on screen reaches the resumed state.
     */
    class ViewPagerAdapter(manager: androidx.fragment.app.FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val mFragmentList = ArrayList<androidx.fragment.app.Fragment>();

        // Returns total number of pages
        override fun getCount(): Int {
            return mFragmentList.size
        }

        // Returns the fragment to display for that page
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return mFragmentList[position]
        }



        fun addFragment(
                fragment: androidx.fragment.app.Fragment
        ) {
            mFragmentList.add(fragment)
        }


    }
    /**
     * Swaps the text colors and background drawables of the two buttons between paired resources,
     * so their look follows selectedTabPosition. Any value other than 0 or 1 leaves them
     * unchanged.
     */
    fun SelectedCategory(){
        when(selectedTabPosition){
            0->{
                requireView().findViewById<Button>(R.id.btnPackageServices).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorListHeaderText))
                requireView().findViewById<Button>(R.id.btnProducts).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorWhite))
                requireView().findViewById<Button>(R.id.btnPackageServices).setBackgroundResource(R.drawable.button_curve_right_white)
                requireView().findViewById<Button>(R.id.btnProducts).setBackgroundResource(R.drawable.button_curve_left)
            }
            1->{
                requireView().findViewById<Button>(R.id.btnPackageServices).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorWhite))
                requireView().findViewById<Button>(R.id.btnProducts).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorListHeaderText))
                requireView().findViewById<Button>(R.id.btnPackageServices).setBackgroundResource(R.drawable.button_curve_right)
                requireView().findViewById<Button>(R.id.btnProducts).setBackgroundResource(R.drawable.button_curve_left_white)
            }
        }
    }


}
