/*
 * Shows the week at index 4 of the shared CreateAppointment.weekModels list as a grid of date
 * cells and lets the user pick one date. onViewCreated wraps that week's WeekData list in a
 * ListGridAdapter. getView draws each cell from the isSelected and isData flags in weekModels. A
 * tap clears isSelected in every week, marks the tapped day, calls RefreshMenu on the hosting
 * CreateAppointment activity, reports the day to the DateSelectedView callback and redraws.
 * setOnDateChangeListener must be called before the first tap.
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

class NextTwoFragment : Fragment() {
    /**
     * Index into CreateAppointment.weekModels that this page displays.
     */
    var my_position = 4
    var myAdpter: ListGridAdapter? = null

    /**
     * Builds a new fragment with position stored under the "Type" argument key. It is an instance
     * method, so an existing NextTwoFragment is needed to call it.
     */
    fun newInstance(position: Int): NextTwoFragment {
        val f = NextTwoFragment()
        val args = Bundle()
        args.putInt("Type", position)
        f.arguments = args
        return f
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_next_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws if the fragment is not attached.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Index 4 requires weekModels to hold at least five weeks by the time the view is created.
        val list = CreateAppointment.weekModels[my_position].week
        myAdpter = ListGridAdapter(list)
        val mGridView = requireView().findViewById<GridView>(R.id.mGridView)
        mGridView.adapter = myAdpter
        myAdpter!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return so that isSelected flags changed in weekModels while this page was
        // hidden are shown.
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
         * Reuses convertView when the grid supplies one and otherwise inflates week_date_cell. For
         * example, a selected day that has data gets white text, the selected_item background and
         * a visible dot.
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
            // context!! requires the fragment to still be attached when a cell is bound.
            val tf = ResourcesCompat.getFont(context!!, R.font.lato_bold)
            txtWeekDayDate.typeface = tf
            txtWeekDayDate.setTextColor(
                if (CreateAppointment.weekModels[my_position]!!.week[i].isSelected)
                    ContextCompat.getColor(viewGroup.context, R.color.colorWhite) else ContextCompat.getColor(viewGroup.context, R.color.colorBlack)
            )
            dot.visibility =
                if (CreateAppointment.weekModels[my_position]!!.week[i].isData) View.VISIBLE else View.GONE
            if (CreateAppointment.weekModels[my_position]!!.week[i].isSelected) {
                divDate.setBackgroundResource(R.drawable.selected_item)
            } else {
                divDate.setBackgroundResource(R.drawable.week_border_view)
            }
            // The listener is set again on every bind, so a recycled cell always acts on its
            // current position i.
            convertView.setOnClickListener {

                // Only one date may be selected across all weeks
                for (j in CreateAppointment.weekModels.indices) {
                    for (index in CreateAppointment.weekModels.get(j)!!.week.indices) {
                        CreateAppointment.weekModels.get(j)!!.week[index].isSelected = false
                    }
                }

                CreateAppointment.weekModels[my_position]!!.week[i].isSelected = true
                // AdapterList is the same list object taken from weekModels in onViewCreated, so
                // this sets the same flag a second time.
                AdapterList[i].isSelected = true
                (activity as CreateAppointment).RefreshMenu()

                // Throws NullPointerException if setOnDateChangeListener was never called.
                callback!!.onDateChange(
                    AdapterList[i]
                )
                // Redraws only this grid. Other weeks' grids show the cleared flags on their next
                // redraw, such as onResume.
                notifyDataSetChanged()
            }
            return convertView
        }

        init {
            AdapterList = list
        }
    }

    internal var callback: DateSelectedView? = null
    fun setOnDateChangeListener(callback: DateSelectedView) {
        this.callback = callback
    }
}
