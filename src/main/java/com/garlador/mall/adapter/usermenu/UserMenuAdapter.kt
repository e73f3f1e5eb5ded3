/*
 * Shows user menu entries in a RecyclerView, each row with a name and an icon. Rows are inflated
 * in onCreateViewHolder, their views are cached by ViewHolder, and onBindViewHolder fills them and
 * sets a tap handler on the row container. A tap passes the matching UserMenuList to the
 * ClickMenuItem last given to registerInterface. With none registered, the tap is ignored.
 */
package com.garlador.mall.adapter.usermenu

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlador.mall.R
import com.garlador.mall.model.usermenu.UserMenuList

import java.util.ArrayList

class UserMenuAdapter  constructor(private val context: Activity, private val AdapterList: ArrayList<UserMenuList>) : RecyclerView.Adapter<UserMenuAdapter.ViewHolder>() {


    private var clickMenuItem: ClickMenuItem? = null

    fun registerInterface(clickMenuItem: ClickMenuItem){
        this.clickMenuItem = clickMenuItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_user_new_ui, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvMenuName.text = AdapterList[position].menuName
        // menuIcon is used as a drawable resource id, not as a loaded image.
        holder.ivMenuLogo.setImageResource(AdapterList[position].menuIcon)
        holder.llMenuMain.setOnClickListener {
            if (clickMenuItem != null) {
                // The item is fetched again at tap time by the position bound here, so the list
                // must still hold that index when the row is tapped.
                clickMenuItem!!.clickMenuItemData(AdapterList[position])
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llMenuMain: LinearLayout
        var tvMenuName: TextView
        var ivMenuLogo: ImageView
        init {
            llMenuMain = view.findViewById(R.id.llMenuMain)
            tvMenuName = view.findViewById(R.id.tvMenuName)
            ivMenuLogo = view.findViewById(R.id.ivMenuLogo)
        }
    }

    interface ClickMenuItem{
        fun clickMenuItemData(countryCodeModel: UserMenuList)
    }
}
