/*
 * Switches the filter screen to another tab when a tab row is tapped. The tapped position becomes
 * the activity's selectedFilter and picks the screen title. Tabs 0–2 and 6–8 then attach a newly
 * built list adapter, made from the activity's matching array, to the shared recycler view. Tabs
 * 3–5 open a range picker seeded from any saved filter of type 4, 5 or 6, and tab 9 shows the ad
 * view instead. Tapping the tab that is already selected does nothing.
 */
package com.garlador.mall.activities.car

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.utils.getAdsView
import com.garlador.mall.utils.setLinearLayoutManager

internal class FilterTabClickListener(
    private val adapter: FilterActivity.FilterListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Skips all work when the current tab is tapped again, so its list or range is not
        // rebuilt.
        if(position != adapter.activity.selectedFilter){
            val activity = adapter.activity
            activity.selectedFilter = position
            // Rebinds the tab list after selectedFilter changes.
            adapter.notifyDataSetChanged()
            val textView = activity.findViewById<TextView>(R.id.tvTitle)
            // The title is the label at the same position, so AdapterList needs an entry for every
            // tab position handled below.
            textView.text = adapter.AdapterList[position]
            when (position) {
                0 -> {
                    // Each list tab runs initList first and then builds a fresh adapter rather
                    // than reusing the previous one.
                    activity.initList()
                    activity.districtListAdapter =
                        activity.DistrictListAdapter(activity.districtArrayList)
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
                    setLinearLayoutManager(activity, recyclerView, 0)
                    recyclerView.adapter = activity.districtListAdapter
                }
                1 -> {
                    activity.initList()
                    // With no brands loaded, initList has still run but the recycler view keeps
                    // whatever adapter it had.
                    if (activity.brandArrayList.size > 0) {
                        activity.carBrandListAdapter =
                            activity.CarBrandListAdapter(activity.brandArrayList)
                        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
                        setLinearLayoutManager(activity, recyclerView, 0)
                        recyclerView.adapter = activity.carBrandListAdapter
                    }
                }
                2 -> {
                    activity.initList()
                    activity.modelListAdapter =
                        activity.ModelListAdapter(activity.modelArrayList)
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
                    setLinearLayoutManager(activity, recyclerView, 0)
                    recyclerView.adapter = activity.modelListAdapter
                }
                3 -> {
                    // The first saved entry of type 4 supplies min_value and max_value; without
                    // one, the 0 to 1,000,000 span starts at 0 to 500,000.
                    val list = activity.userFilterArrayList.filter { e -> e.type == 4 }
                    if(list.size != 0)
                        activity.initRangPrice(0,1000000,list[0].min_value,list[0].max_value,"price")
                    else
                        activity.initRangPrice(0,1000000,0,500000,"price")
                }
                4 -> {
                    // Type 5 is the saved year filter; the span is 1990 to 2020 and defaults to
                    // 2000 to 2020.
                    val list = activity.userFilterArrayList.filter { e -> e.type == 5 }
                    if(list.size != 0)
                        activity.initRangPrice(1990,2020,list[0].min_value,list[0].max_value,"year")
                    else
                        activity.initRangPrice(1990,2020,2000,2020,"year")
                }
                5 -> {
                    // Type 6 is the saved km filter; the span is 0 to 200,000 and defaults to 0 to
                    // 80,000.
                    val list = activity.userFilterArrayList.filter { e -> e.type == 6 }
                    if(list.size != 0)
                        activity.initRangPrice(0,200000,list[0].min_value,list[0].max_value,"km")
                    else
                        activity.initRangPrice(0,200000,0,80000,"km")
                }
                6 -> {
                    activity.initList()
                    // Fuel, body and transmission share TypeListAdapter; the INFO_TYPE constant
                    // passed here is what TypeClickListener maps to filter types 7, 8 and 9.
                    activity.typeListAdapter =
                        activity.TypeListAdapter(activity.fuelArrayList, activity.INFO_TYPE_FUEL)
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
                    setLinearLayoutManager(activity, recyclerView, 0)
                    recyclerView.adapter = activity.typeListAdapter
                }
                7 -> {
                    activity.initList()
                    activity.typeListAdapter =
                        activity.TypeListAdapter(activity.bodyArrayList, activity.INFO_TYPE_BODY)
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
                    setLinearLayoutManager(activity, recyclerView, 0)
                    recyclerView.adapter = activity.typeListAdapter
                }
                8 -> {
                    activity.initList()
                    activity.typeListAdapter =
                        activity.TypeListAdapter(activity.transmissionArrayList, activity.INFO_TYPE_TRANS)
                    val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
                    setLinearLayoutManager(activity, recyclerView, 0)
                    recyclerView.adapter = activity.typeListAdapter
                }
                9 -> {
                    // Tab 9 sets visibility itself rather than calling initList: llView is shown
                    // while llRang and llList are hidden.
                    val llView = activity.findViewById<LinearLayout>(R.id.llView)
                    llView.visibility = View.VISIBLE
                    val llRang = activity.findViewById<LinearLayout>(R.id.llRang)
                    llRang.visibility = View.GONE
                    val llList = activity.findViewById<LinearLayout>(R.id.llList)
                    llList.visibility = View.GONE
                    // The !! throws if getAdsView returns null.
                    val adView = getAdsView(activity)!!
                    activity.initView(
                        adView
                    )
                }
            }
        }
    }
}
