/*
 * Shows one week of dates from the shared CreateAppointment.weekModels list, at index my_position,
 * in a grid. Each cell is styled by whether it is selected, whether it is past, today or future,
 * and whether it has data. Clicking today or a future day clears isSelected on every day of every
 * week, then marks the clicked day. It then asks the activity to refresh its menu, passes the day
 * to the callback and redraws. The callback must be set through setOnDateChangeListener before the
 * view is created, because onViewCreated reports the already selected day through it.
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
import com.garlador.mall.activities.CreateAppointment.Companion.weekModels
import com.garlador.mall.utils.GetCurrentDate
import com.garlador.mall.utils.GetDateFromString
import com.garlador.mall.views.DateSelectedView

import java.util.Date

class CurrentFragment : Fragment() {
    /**
     * Index into CreateAppointment.weekModels that picks which week this fragment shows; every
     * adapter call reads that list again through this index.
     */
    var my_position = 2
    var myAdpter: ListGridAdapter? = null

    internal var callback: DateSelectedView? = null
    /**
     * Builds a separate fragment with the given value stored under "Type" in its arguments; it is
     * called on an existing instance.
     */
    fun newInstance(Type: Int): CurrentFragment {
        val bundle = Bundle()
        bundle.putInt("Type", Type)
        val fragment = CurrentFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {

        return inflater.inflate(R.layout.fragment_current, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the soft keyboard hidden while this week grid is on screen.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        myAdpter = ListGridAdapter()
        val mGridview = requireView().findViewById<GridView>(R.id.mGridView)
        mGridview.adapter = myAdpter
        myAdpter!!.notifyDataSetChanged()

        // Reports each selected day of this week to the callback; since a click clears all weeks
        // before selecting, at most one is found after a click. A null callback throws here.
        for (i in 0 until weekModels[my_position].week.size) {
            if (weekModels[my_position].week[i].isSelected) {
                callback!!.onDateChange(weekModels[my_position].week[i])
            }
        }
    }

    /**
     * Redraws on return so selection changes made while away from this fragment show up.
     */
    override fun onResume() {
        super.onResume()
        if (myAdpter != null) myAdpter!!.notifyDataSetChanged()
    }

    /**
     * Has no list of its own; count, items and cell state all come from weekModels[my_position] on
     * each call, so changes there show after notifyDataSetChanged.
     */
    inner class ListGridAdapter : BaseAdapter() {

        override fun getCount(): Int {

            return weekModels[my_position].week.size
        }

        override fun getItem(position: Int): Any {

            return weekModels[my_position].week[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null)
                convertView = LayoutInflater.from(this@CurrentFragment.requireContext())
                    .inflate(R.layout.week_date_cell, parent, false)

            val divDate = convertView!!.findViewById<LinearLayout>(R.id.divDate)
            val dotView = convertView.findViewById<View>(R.id.dotView)
            val txtWeekDate = convertView.findViewById<TextView>(R.id.txtWeekDate)

            txtWeekDate.text = weekModels[my_position].week[position].date

            //custom designe for current date
            val date = weekModels[my_position].week[position].date
            // currentDate is compared with the cell's date string, while d is compared with the
            // present moment.
            val currentDate = GetCurrentDate()
            val d = GetDateFromString(date)

            if (weekModels[my_position].week[position].isSelected) {
                txtWeekDate.setTextColor(
                    ContextCompat.getColor(parent.context, R.color.colorWhite)
                )
            }else{
                // A day parsed to an instant earlier than now is gray, unless its string equals
                // the current date, which stays black and bold like a future day; e.g. yesterday
                // is gray, while today and tomorrow are black bold.
                if (Date().after(d)) {
                    if (currentDate != date) {
                        txtWeekDate.setTextColor(
                            ContextCompat.getColor(parent.context, R.color.colorGray)
                        )
                    } else {
                        txtWeekDate.setTextColor(
                            ContextCompat.getColor(parent.context, R.color.colorBlack)
                        )
                        txtWeekDate.typeface = ResourcesCompat.getFont(
                            this@CurrentFragment.requireContext(),
                            R.font.lato_bold
                        )
                    }
                } else {
                    txtWeekDate.setTextColor(
                        ContextCompat.getColor(parent.context, R.color.colorBlack)
                    )
                    txtWeekDate.typeface = ResourcesCompat.getFont(
                        this@CurrentFragment.requireContext(),
                        R.font.lato_bold
                    )
                }
            }

            // The dot marks days whose entry has isData set.
            dotView.visibility = if (weekModels[my_position].week[position].isData) View.VISIBLE else View.GONE

            divDate.setBackgroundResource(
                if (weekModels[my_position].week[position].isSelected) R.drawable.selected_item
                else R.drawable.week_border_view
            )

            // Binding the selected cell also stores its date in CreateAppointment.selectedDate, so
            // the activity's value follows the highlighted day.
            if(weekModels[my_position].week[position].isSelected)
                CreateAppointment.selectedDate= weekModels[my_position].week[position].date

            convertView.setOnClickListener {
                // only today and future dates can be selected
                val clickDate = weekModels[my_position].week[position].date
                val today = GetCurrentDate()
                val clickDay = GetDateFromString(clickDate)
                // Only today and later days pass: a day whose instant is not before now, or whose
                // string matches today's.
                if (!Date().after(clickDay) || today == clickDate) {

                    // Clears the flag across all weeks, not just this one, so only one day is
                    // selected in the whole list.
                    for (i in 0 until weekModels.size) {
                        for (j in 0 until weekModels[i].week.size)
                            weekModels[i].week[j].isSelected = false
                    }

                    weekModels[my_position].week[position].isSelected = true
                    weekModels[my_position].week[position].isSelected = true
                    (activity as CreateAppointment).RefreshMenu()
                    // Passes the new day to the callback, which must already be set or this
                    // throws.
                    callback!!.onDateChange(weekModels[my_position].week[position])
                    // Redraws so the old selected cell loses its highlight and the new one gains
                    // it.
                    notifyDataSetChanged()
                }
            }
            return convertView
        }
    }

    /**
     * Stores the listener that onViewCreated and cell clicks report selected days to.
     */
    fun setOnDateChangeListener( mcallback: DateSelectedView){
        callback = mcallback
    }
}
