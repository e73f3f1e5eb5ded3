/*
 * Shows the week at index 3 of CreateAppointment.weekModels in a grid, like the current-week
 * fragment, but with no past-date rule. Every cell is bold, white when selected and black
 * otherwise, and any day can be clicked. Clicking clears isSelected across all weeks and marks the
 * clicked day. It then refreshes the activity's menu, passes the day to the callback set through
 * setOnDateChangeListener and redraws. Unlike the current-week fragment, creating the view does
 * not report an already selected day.
 */
package com.garlador.mall.fragments.appointment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.garlador.mall.R
import com.garlador.mall.activities.CreateAppointment
import com.garlador.mall.model.WeekData
import com.garlador.mall.views.DateSelectedView

class NextOneFragment : Fragment() {
    /**
     * Index into CreateAppointment.weekModels for the week this fragment shows.
     */
    var my_position = 3
    var myAdpter: ListGridAdapter? = null

    internal var callback: DateSelectedView? = null

    /**
     * Builds a separate fragment carrying the given value under "Type"; it is called on an
     * existing instance.
     */
    fun newInstance(Type: Int): NextOneFragment {
        val bundle = Bundle()
        bundle.putInt("Type", Type)
        val fragment = NextOneFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_next_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // The adapter is given the week list at my_position once, when the view is created; count
        // and items come from that reference.
        myAdpter = ListGridAdapter( CreateAppointment.weekModels[my_position].week)

        val mGridview = requireView().findViewById<GridView>(R.id.mGridView)
        mGridview.adapter = myAdpter
        myAdpter!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return so selection made in another week's grid is reflected.
        if (myAdpter != null) myAdpter!!.notifyDataSetChanged()
    }

    /**
     * AdapterList supplies count and items, while getView reads cell state through
     * weekModels[my_position] by position, so both must hold the same days in the same order.
     */
    inner class ListGridAdapter(internal var AdapterList: List<WeekData>) : BaseAdapter() {

        override fun getCount(): Int {

            return AdapterList.size
        }

        override fun getItem(position: Int): Any {

            return AdapterList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null)
                convertView = LayoutInflater.from(this@NextOneFragment.requireContext())
                    .inflate(R.layout.week_date_cell, parent, false)

            val divDate = convertView!!.findViewById<LinearLayout>(R.id.divDate)
            val dotView = convertView.findViewById<View>(R.id.dotView)
            val txtWeekDate = convertView.findViewById<TextView>(R.id.txtWeekDate)

            txtWeekDate.text = CreateAppointment.weekModels[my_position].week[position].date
            // Every cell is bold; only the color changes with selection.
            txtWeekDate.typeface =
                ResourcesCompat.getFont(this@NextOneFragment.requireContext(), R.font.lato_bold)

            txtWeekDate.setTextColor(
                if (CreateAppointment.weekModels[my_position].week[position].isSelected)
                    ContextCompat.getColor(parent.context, R.color.colorWhite)
                else ContextCompat.getColor(parent.context, R.color.colorBlack)
            )

            // The dot marks days whose entry has isData set.
            dotView.visibility = if (CreateAppointment.weekModels[my_position].week[position].isData) View.VISIBLE else View.GONE

            divDate.setBackgroundResource(
                if (CreateAppointment.weekModels[my_position].week[position].isSelected) R.drawable.selected_item
                else R.drawable.week_border_view
            )


            convertView.setOnClickListener {
                // Clears selection in all weeks so only one day stays selected across the whole
                // list.
                for (i in 0 until CreateAppointment.weekModels.size) {
                    for (j in 0 until CreateAppointment.weekModels[i].week.size)
                        CreateAppointment.weekModels[i].week[j].isSelected = false
                }

                CreateAppointment.weekModels[my_position].week[position].isSelected = true
                // The flag is also set on the adapter's entry, which is what the callback
                // receives.
                AdapterList[position].isSelected = true
                (activity as CreateAppointment).RefreshMenu()
                // A null callback throws here, so setOnDateChangeListener must be called before
                // any click.
                callback!!.onDateChange(AdapterList[position])
                // Redraws so the previous highlight is removed.
                notifyDataSetChanged()
            }
            return convertView
        }
    }

    /**
     * Stores the listener that cell clicks report the chosen day to.
     */
    fun setOnDateChangeListener( mcallback: DateSelectedView){
        callback = mcallback
    }
}
