/*
 * Appointment booking screen that takes a branch and its opening hours from the launching intent,
 * shows three week pages in a ViewPager, and lists hourly time slots for the chosen date in a
 * three-column grid. Each fragment page reports a picked date through onDateChange, which stores
 * it in the shared companion selectedDate and rebuilds the slot list via setUpRecyclerView.
 * Tapping a slot writes selectedTime and selectPosition on the activity. The Next button forwards
 * to VehicleActivity only once both a date and a time are set. The slot range comes from the
 * OpeningHour entry whose day matches the weekday name of the selected date.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.user.vehicle.VehicleActivity
import com.garlador.mall.controller.MyCalenderWeek
import com.garlador.mall.controller.toolbarview.BaseToolbar
import com.garlador.mall.fragments.appointment.CurrentFragment
import com.garlador.mall.fragments.appointment.NextOneFragment
import com.garlador.mall.fragments.appointment.NextTwoFragment
import com.garlador.mall.model.WeekData
import com.garlador.mall.model.WeekModel
import com.garlador.mall.model.store_detils.OpeningHour
import com.garlador.mall.utils.GetCurrentDate
import com.garlador.mall.utils.GetDateFormat
import com.garlador.mall.utils.GetHourFromTwoTime
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.views.DateSelectedView
import kotlinx.android.synthetic.main.create_appointment.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CreateAppointment : AppCompatActivity(), View.OnClickListener, BaseToolbar.OnOptionItemClickListener,
DateSelectedView {

    var context: Context? = null

    /**
     * Built in FirstLoad; the week list it returns is stored in the companion weekModels.
     */
    var myCalenderWeek: MyCalenderWeek? = null
    var timeBookingAdpater: TimeBookingAdpater? = null
    /**
     * Hourly slot labels for the selected date; rebuilt from scratch on every date change and
     * emptied when the store counts as closed.
     */
    var openingHourTimeList: ArrayList<String>? = null

    var adapter: ViewPagerPagerAdapter? = null
    var fragments: List<Fragment>? = null

    /**
     * Opening hours parsed from the intent JSON; stays empty without the extra, in which case
     * setUpRecyclerView uses its 06:00 AM to 09:00 PM defaults.
     */
    private var listOpeningHour: List<OpeningHour> = ArrayList()

    /**
     * Label of the tapped slot; reset to empty on each date change, so Next asks for a time again
     * after a new date is picked.
     */
    var selectedTime: String = ""

    var branchId: String = ""
    var branchName: String = ""
    var branchAddress: String = ""

    /**
     * Compared as a plain string with selectedDate to tell whether the selected date is today.
     */
    var currentDate: String = ""
    /**
     * Index of the highlighted slot, -1 when none; read by the adapter while binding rows.
     */
    var selectPosition: Int = -1

    /**
     * Companion values are shared by every instance of this activity and are not reset in
     * onCreate, so selectedDate keeps the last picked date until onDateChange replaces it.
     */
    companion object {
        var selectedDate: String = ""
        var weekModels: List<WeekModel> = ArrayList()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_appointment)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.book_appointment)

        // Without this extra the branch fields stay empty strings and listOpeningHour stays empty.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val data = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>

            branchId = data["BRANCH_ID"].toString()
            branchName = data["BRANCH_NAME"].toString()
            branchAddress = data["BRANCH_ADDRESS"].toString()

            val json = data["JSON"].toString()
            // The TypeToken keeps the generic element type so Gson builds OpeningHour objects
            // rather than plain maps.
            listOpeningHour = Gson().fromJson(json, object : TypeToken<List<OpeningHour>>() {}.type) as ArrayList<OpeningHour>
        }

        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE

        myCalenderWeek = MyCalenderWeek()
        weekModels = myCalenderWeek!!.MainWeekData()
        btnNext.setOnClickListener(this)
        currentDate = GetCurrentDate()

        // The order of adds here is the page order in the pager; the numbers passed to newInstance
        // are used as they stand.
        fragments = ArrayList()
        (fragments as ArrayList<Fragment>).add(CurrentFragment().newInstance(2))
        (fragments as ArrayList<Fragment>).add(NextOneFragment().newInstance(3))
        (fragments as ArrayList<Fragment>).add(NextTwoFragment().newInstance(4))

        adapter = ViewPagerPagerAdapter(supportFragmentManager, fragments!!)
        mViewPager.adapter = adapter
        mViewPager.currentItem = 0
        // With the limit equal to the page count, all three fragments stay alive at once, so each
        // one is attached and receives its listener in onAttachFragment.
        mViewPager.offscreenPageLimit = fragments!!.size

        imgBack.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> {
                onTwiceClick(view)
                onBackPressed()
            }
            R.id.btnNext -> {
                onTwiceClick(view)

                // The date is checked before the time, so with neither set only the date message
                // appears.
                if (TextUtils.isEmpty(selectedDate)) {
                    ToastMessage(this, getString(R.string.select_date))
                    return
                }

                if (TextUtils.isEmpty(selectedTime)) {
                    ToastMessage(this, getString(R.string.select_time))
                    return
                }

                // Carries the branch values read in onCreate, plus an appointment flag and the
                // chosen date and slot, on to VehicleActivity.
                val hashMap: HashMap<String, Any> = HashMap()
                hashMap["IS_APPOINTMENT"] = true
                hashMap["BRANCH_ID"] = branchId
                hashMap["BRANCH_NAME"] = branchName
                hashMap["BRANCH_ADDRESS"] = branchAddress
                hashMap["SELECTED_DATE"] = selectedDate
                hashMap["SELECTED_TIME"] = selectedTime

                NewIntentWithData(
                    this,
                    VehicleActivity::class.java,
                    hashMap,
                    false,
                    false
                )
            }
        }
    }

    override fun onOptionItemClick(view: View?) {
        when (view!!.id) {
            R.id.back -> {
                onBackPressed()
            }
        }
    }

    /**
     * The transition animation is applied after the back navigation has been started.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    /**
     * All three page types get this activity as their date listener, so a pick on any page lands
     * in onDateChange.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is CurrentFragment) {
            fragment.setOnDateChangeListener(this)
        } else if (fragment is NextOneFragment) {
            fragment.setOnDateChangeListener(this)
        } else if (fragment is NextTwoFragment) {
            fragment.setOnDateChangeListener(this)
        }
    }

    override fun onDateChange(data: WeekData) {
        selectedDate = data.date
        setUpRecyclerView()
    }

    /**
     * Rebuilds the slot grid for selectedDate: finds the weekday's OpeningHour, picks the first
     * and last slot, steps one hour at a time, then clears any earlier selection.
     */
    fun setUpRecyclerView() {
        val simpleDateFormat = GetDateFormat()
        // Locale.US yields English weekday names such as Monday, which are compared exactly with
        // OpeningHour.day.
        val dayFormat = SimpleDateFormat("EEEE", Locale.US)
        val parsedDate = simpleDateFormat.parse(selectedDate)

        Log.e("date", parsedDate.toString())

        val date2 = dayFormat.format(parsedDate)

        var openingHour: OpeningHour? = null
        for (i in listOpeningHour.indices) {
            if (listOpeningHour[i].day == date2) {
                openingHour = listOpeningHour[i]
                break
            }
        }

        // Used when no entry matches the weekday; storeClosed then stays false.
        var startingTimeWithAmPm = "06:00 AM"
        var endingTimeWithAmPm = "09:00 PM"

        var storeClosed = false
        if (openingHour != null) {

            // The time string is split on its dash; with no dash the whole string becomes the
            // opening time and the closing time below keeps its default.
            val openingTime = openingHour.time.split("-")[0].trim()

            // On today's date the first slot is the later of the next whole hour and the opening
            // time, so past hours are not offered.
            if (TextUtils.isEmpty(selectedDate)) {
                startingTimeWithAmPm = laterOf(getCurrentHourWithAmPmNew(), openingTime)
            } else if (currentDate == selectedDate) {
                startingTimeWithAmPm = laterOf(getCurrentHourWithAmPmNew(), openingTime)
            }else{
                startingTimeWithAmPm = openingTime
            }

            try {
                endingTimeWithAmPm = openingHour.time.split("-")[1].trim()
            } catch (ignored: IndexOutOfBoundsException) {
            }

            // No slots remain once the first slot reaches the closing time, nor today after
            // 11 PM, when the next whole hour is tomorrow's "12:00 AM".
            val df = SimpleDateFormat("hh:mm a", Locale.US)
            val closing = df.parse(endingTimeWithAmPm)
            // Example: hours 09:00 AM - 06:00 PM viewed today at 6:20 PM give a first slot of
            // 07:00 PM, which is not before 06:00 PM, so the list is emptied. The after check
            // leaves out ranges whose closing time is not later than the opening time.
            storeClosed = (closing.after(df.parse(openingTime)) &&
                    !df.parse(startingTimeWithAmPm).before(closing)) ||
                    ((TextUtils.isEmpty(selectedDate) || currentDate == selectedDate) &&
                            getCurrentHourWithAmPmNew() == "12:00 AM")
        }

        val simpleFormat = SimpleDateFormat("hh:mm a", Locale.US)

        val hoursSelected = GetHourFromTwoTime(startingTimeWithAmPm, endingTimeWithAmPm)
        var  dateAdd = simpleFormat.parse(startingTimeWithAmPm)

        // One slot per hour, starting at the opening (or next full) hour
        openingHourTimeList = ArrayList()
        openingHourTimeList!!.add(startingTimeWithAmPm)
        // The first slot is already added, so the loop adds hoursSelected minus one more, and a
        // value of one or less leaves only the starting slot. From 04:00 PM with hoursSelected 3
        // the list becomes 04:00 PM, 05:00 PM, 06:00 PM; each step reparses the formatted label
        // before adding the next hour.
        for (i in 0 until hoursSelected - 1) {
            val result = Calendar.getInstance()
            result.time = dateAdd
            result.add(Calendar.HOUR, 1)
            val hourAdded = simpleFormat.format(result.time)
            Log.e("hourAdded", hourAdded)
            openingHourTimeList!!.add(hourAdded)
            dateAdd = simpleFormat.parse(hourAdded)
            Log.d("Hours", " :: $hourAdded")
        }
        // The slots are built first and cleared here, so the grid is shown empty rather than
        // skipped.
        if (storeClosed) {
            openingHourTimeList!!.clear()
        }


        // A new date drops any earlier slot choice before the adapter is replaced.
        selectPosition = -1
        selectedTime = ""
        timeBookingAdpater = TimeBookingAdpater(openingHourTimeList as ArrayList<String>)
        setGridLayoutManager(context as Activity, listTimeBooking, true, 3)
        listTimeBooking.adapter = timeBookingAdpater
    }

    /**
     * Returns whichever hh:mm a time is later, and the first argument on a tie; laterOf("10:00
     * AM", "09:00 AM") gives "10:00 AM".
     */
    private fun laterOf(first: String, second: String): String {
        val df = SimpleDateFormat("hh:mm a", Locale.US)
        return if (df.parse(first).before(df.parse(second))) second else first
    }

    /**
     * Builds the hour after the current one with the current AM/PM marker; a parse error is
     * printed and an empty string returned.
     */
    fun GetCurrentHourWithAMPM(): String {
        val df = SimpleDateFormat("hh:mm a", Locale.US)
        var d: Date? = null
        try {
            val calendar = Calendar.getInstance()
            val min = calendar[Calendar.HOUR] + 1
            val amPM = calendar[Calendar.AM_PM]
            d = if (amPM == Calendar.PM) {
                df.parse("$min:00 PM")
            } else {
                df.parse("$min:00 AM")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        d?.let {
            Log.e("currentTime", it.toString())
            return df.format(it)
        }
        return ""
    }

    /**
     * Returns the next whole hour as hh:mm a. Calendar.HOUR runs 0 to 11, so adding one gives 1 to
     * 12, and setting 12 on cal2 rolls into the other half of the day: 3:15 PM gives 04:00 PM,
     * 11:30 AM gives 12:00 PM, 11:30 PM gives 12:00 AM.
     */
    private fun getCurrentHourWithAmPmNew(): String {
        val df = SimpleDateFormat("hh:mm a", Locale.US)
        var hour = Calendar.getInstance().get(Calendar.HOUR) +1

        val cal2: Calendar = Calendar.getInstance()
        cal2.set(Calendar.HOUR, hour)

        val amPm: String = if (cal2.get(Calendar.AM_PM) == Calendar.AM) {
            "AM"
        } else if (cal2.get(Calendar.AM_PM) == Calendar.PM) {
            "PM"
        } else {
            ""
        }

        // Calendar.HOUR reports noon and midnight as 0, while the label keeps 12.
        if (cal2.get(Calendar.HOUR) == 0) {
            hour = 12
        }

        return df.parse("$hour:00 $amPm")?.let {
            Log.e("currentTime", df.format(it))
            df.format(it)
        } ?: ""
    }

    /**
     * Grid adapter for slot labels; it reads and writes the activity's selectPosition and
     * selectedTime directly.
     */
    inner class TimeBookingAdpater(var AdapterList: ArrayList<String>) :
        RecyclerView.Adapter<TimeBookingAdpater.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.item_booking_cell, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList[position]

            // Every row is restyled on bind, either selected or unselected, because recycled views
            // keep the colours of their previous row.
            if (selectPosition == position) {
                holder.tvData.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorWhite
                    )
                )
                holder.tvData.setBackgroundResource(R.drawable.time_booking_selected)
            } else {
                holder.tvData.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.colorBlue
                    )
                )
                holder.tvData.setBackgroundResource(R.drawable.time_booking_unselected)
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // notifyDataSetChanged rebinds every row, which clears the old highlight and
                    // draws the tapped row as selected.
                    selectPosition = position
                    selectedTime = AdapterList[position]
                    notifyDataSetChanged()
                }
            })
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById(R.id.tvData)
        }
    }

    fun RefreshMenu() {}

    /**
     * Serves the fixed fragment list; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible
     * page reaches RESUMED while the others stay STARTED.
     */
    class ViewPagerPagerAdapter(manager: FragmentManager, private val mFragmentList: List<Fragment>) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

    }

}
