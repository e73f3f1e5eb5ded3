/*
 * Routes a tap on a home menu row to a screen chosen by the row's MenuData action string.
 * TextUtils.equals compares exactly and accepts null, so a null or unknown action does nothing.
 * Some branches pass a map of extras, others only the row's name, and the car branch calls the
 * fragment's listener instead of starting an activity.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.garlador.mall.activities.Categories
import com.garlador.mall.activities.StoreActivity
import com.garlador.mall.activities.insurance.InsuranceActivity
import com.garlador.mall.activities.offer.OfferActivity
import com.garlador.mall.activities.roadside.RoadSideAssistant
import com.garlador.mall.fragments.FragmentHome.MenuListAdapter
import com.garlador.mall.model.home.MenuData
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NewIntentWithDataModel

class MenuClickListener(private val adapter: MenuListAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The row at position must be a MenuData, and each branch that starts an activity needs
        // adapter.context to be an Activity.
        val action = (adapter.AdapterList[position] as MenuData).action
        if (TextUtils.equals(action, "pkgsrc")) {
            val data = HashMap<String,Any>()
            // For example, with category 2 selected and a row id of 5, Categories gets
            // SelectedTabPosition 2 and SelectedFilter 5.
            data["SelectedTabPosition"] = adapter.fragment!!.selectedCategory
            data["SelectedFilter"] = (adapter.AdapterList[position] as MenuData).id
            NewIntentWithData((adapter.context as Activity), Categories::class.java,
                    data, false, false)
        } else if (TextUtils.equals(action, "store")) {
            NewIntentWithData((adapter.context as Activity), StoreActivity::class.java, false, false)
        } else if (TextUtils.equals(action, "insurance")) {
            NewIntentWithDataModel((adapter.context as Activity), InsuranceActivity::class.java,
                    (adapter.AdapterList[position] as MenuData).name, true)
        } else if (TextUtils.equals(action, "road")) {
            NewIntentWithDataModel((adapter.context as Activity), RoadSideAssistant::class.java,
                    (adapter.AdapterList[position] as MenuData).name, true)
        } else if (TextUtils.equals(action, "car")) {
            // If no listener is attached to the fragment, the tap is ignored.
            if (adapter.fragment!!.listener != null)
                adapter.fragment!!.listener!!.openCar()
        } else if (TextUtils.equals(action, "car")) {
            if (adapter.fragment!!.listener != null)
                adapter.fragment!!.listener!!.openCar()
        }else if (TextUtils.equals(action, "offer")) {
            NewIntentWithDataModel((adapter.context as Activity), OfferActivity::class.java,
                    (adapter.AdapterList[position] as MenuData).name, true)
        }
    }
}
