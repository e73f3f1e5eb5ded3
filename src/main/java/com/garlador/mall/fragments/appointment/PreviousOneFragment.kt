/*
 * Shows the week at index 1 of CreateAppointment.weekModels as a grid of date cells that ignores
 * taps. onViewCreated wraps that week's WeekData list in a ListGridAdapter, and getView draws each
 * cell from weekModels. A selected day gets white text, other days gray, and a dot appears when
 * isData is set. Taps change nothing, so the selection shown here changes only when other code
 * updates weekModels and the grid redraws, as onResume does.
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

class PreviousOneFragment : Fragment() {
    /**
     * Index 1 requires weekModels to hold at least two weeks before the view is created.
     */
    var my_position = 1
    var myAdpter: ListGridAdapter? = null

    fun newInstance(position: Int): PreviousOneFragment {
        val f = PreviousOneFragment()
        val args = Bundle()
        args.putInt("Type", position)
        f.arguments = args
        return f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_previous_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the soft keyboard hidden; activity!! throws if the fragment is detached.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val list = CreateAppointment.weekModels[my_position].week
        myAdpter = ListGridAdapter(list)
        val mGridView = requireView().findViewById<GridView>(R.id.mGridView)
        mGridView.adapter = myAdpter
        myAdpter!!.notifyDataSetChanged()

    }

    /**
     * Picks up isSelected changes made in weekModels while this page was not showing.
     */
    override fun onResume() {
        super.onResume()
        if (myAdpter != null) {
            myAdpter!!.notifyDataSetChanged()
        }
    }

    inner class ListGridAdapter(list: List<WeekData>) : BaseAdapter() {
        internal var AdapterList: List<WeekData>
        override fun getCount(): Int {
            return AdapterList.size
        }

        override fun getItem(i: Int): Any? {
            return AdapterList[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Reuses convertView when one is given. For example, a day with isSelected false and
         * isData true shows gray text on the week_border_view background with the dot visible.
         */
        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val layoutInflater = LayoutInflater.from(context).inflate(R.layout.week_date_cell, viewGroup, false)
                convertView = layoutInflater
            }
            val divDate = convertView!!.findViewById<LinearLayout>(R.id.divDate)
            val dot = convertView.findViewById<View>(R.id.dotView)
            val txtWeekDayDate = convertView.findViewById<TextView>(R.id.txtWeekDate)

            txtWeekDayDate.text = CreateAppointment.weekModels[my_position]!!.week[i].date
            txtWeekDayDate.setTextColor(
                if (CreateAppointment.weekModels[my_position]!!.week[i].isSelected) ContextCompat.getColor(viewGroup.context, R.color.colorWhite) else
                    ContextCompat.getColor(viewGroup.context, R.color.colorGray)
            )
            dot.visibility =
                if (CreateAppointment.weekModels[my_position]!!.week[i].isData
                ) View.VISIBLE else View.GONE
            if (CreateAppointment.weekModels[my_position]!!.week[i].isSelected) {
                divDate.setBackgroundResource(R.drawable.selected_item)
            } else {
                divDate.setBackgroundResource(R.drawable.week_border_view)
            }

            // Clicks are consumed without changing the selection
            convertView.setOnClickListener {
            }
            return convertView
        }

        /**
         * AdapterList sets only the cell count and getItem; each cell's text and flags are read
         * from weekModels[my_position].
         */
        init {
            AdapterList = list
        }
    }
}
