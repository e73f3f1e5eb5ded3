/*
 * Shows one week of appointment dates as a grid, taking the week from the shared
 * CreateAppointment.weekModels list at index my_position. onViewCreated builds a ListGridAdapter
 * from that week and binds it to the grid. Each cell redraws from the same shared entry, so
 * onResume only needs notifyDataSetChanged to show changed selection or data flags. my_position
 * must index an existing WeekModel before the view is created, or the lookup throws.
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
import androidx.fragment.app.Fragment
import com.garlador.mall.R
import com.garlador.mall.activities.CreateAppointment
import com.garlador.mall.model.WeekData
import com.garlador.mall.model.WeekModel

class PreviousTwoFragment : Fragment() {

    /**
     * Null until onViewCreated runs, and onResume checks for that, so a resume before the view
     * exists does nothing.
     */
    var myAdpter: ListGridAdapter? = null
    var my_position = 0

    /**
     * Returns a new fragment whose arguments hold the given value under "Type"; the fragment it is
     * called on is left unchanged.
     */
    fun newInstance(type: Int): PreviousTwoFragment {
        val previousTwoFragment: PreviousTwoFragment
        val args = Bundle()
        args.putInt("Type", type)
        previousTwoFragment = PreviousTwoFragment()
        previousTwoFragment.arguments = args
        return previousTwoFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_previous_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // The cast throws a ClassCastException if the stored entry is not a WeekModel.
        val week: List<WeekData> =
            (CreateAppointment.weekModels[my_position] as WeekModel).week
        myAdpter = ListGridAdapter(week)

        val mGridView: GridView = requireView().findViewById<View>(R.id.mGridView) as GridView
        mGridView.adapter = myAdpter
        myAdpter!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        if (myAdpter != null) myAdpter!!.notifyDataSetChanged()
    }

    // Gridview Custom Adapter
    inner class ListGridAdapter(list: List<WeekData>) :
        BaseAdapter() {
        internal var AdapterList: List<WeekData> = list

        override fun getItem(position: Int): Any {
            return AdapterList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView when the grid supplies one and inflates week_date_cell only
         * otherwise. Every call resets text, color, dot and background, so a recycled cell keeps
         * nothing from its previous date.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null)
                convertView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.week_date_cell, parent, false)

            val divWeek = convertView!!.findViewById<View>(R.id.divDate) as LinearLayout
            val dotView = convertView.findViewById<View>(R.id.dotView) as View
            val txtDate: TextView = convertView.findViewById<View>(R.id.txtWeekDate) as TextView

            // Cell content is read from the shared week model at draw time rather than from
            // AdapterList, which only sets the cell count.
            txtDate.text =
                (CreateAppointment.weekModels[my_position] as WeekModel).week[position].date

            // A selected date gets white text and the selected_item background; any other date
            // gets gray text and week_border_view.
            txtDate.setTextColor(
                if ((CreateAppointment.weekModels[my_position] as WeekModel).week[position].isSelected) ContextCompat.getColor(
                    parent.context,
                    R.color.colorWhite
                ) else ContextCompat.getColor(
                    parent.context,
                    R.color.colorGray
                )
            )
            // GONE rather than INVISIBLE, so a date without data leaves no space for the dot.
            dotView.visibility =
                if ((CreateAppointment.weekModels[my_position] as WeekModel).week[position].isData) View.VISIBLE else View.GONE

            divWeek.setBackgroundResource(
                if ((CreateAppointment.weekModels[my_position] as WeekModel).week[position].isSelected) R.drawable.selected_item else R.drawable.week_border_view
            )
            convertView.setOnClickListener {
            }
            return convertView
        }

        //---returns the number of items---
        override fun getCount(): Int {
            return AdapterList.size
        }
    }

}
