/*
 * Holds app-wide static state and small helpers in a companion object. The state is the login and
 * sign-up responses plus showcase data, which setAllShowCaseViewData stores and the
 * getShowCaseViewData functions search by action. showCaseDetails is lateinit, so
 * setAllShowCaseViewData must run before any lookup, or the read throws
 * UninitializedPropertyAccessException. The remaining helpers build spinner value lists, reformat
 * dates and strings, install RecyclerView layout managers, validate email text and show or hide
 * the soft keyboard.
 */
package com.garlador.mall.common

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlador.mall.model.home.showcase.Bottom_menu_item
import com.garlador.mall.model.home.showcase.See_more_item
import com.garlador.mall.model.home.showcase.Title_bar_item
import com.garlador.mall.model.home.showcase.Top_menu_item
import com.garlador.mall.model.home.showcase.showCaseDetails
import com.garlador.mall.model.sign_up.SignUpResponse
import com.garlador.mall.model.social_sign_in.SocialLoginResponse

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class Constant {

    companion object {
       var signResponseSocial: SocialLoginResponse? = null
        lateinit var showCaseDetails: showCaseDetails
        var signUpResponse: SignUpResponse? = null
        /**
         * emailValidator overwrites these shared fields on every call.
         */
        var pattern: Pattern? = null
        var matcher: Matcher? = null
        var EMAIL_PATTERN: String = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
        var CLICK_CART: String = ""
        var backKey: String = "backKey"

        /**
         * Only single-character input is padded: "7" becomes "07", while "12" or "" comes back
         * unchanged.
         */
        fun ApplayZero(Value: String): String{
            if(Value.length == 1){
                return "0"+Value
            }
            return Value
        }

        /**
         * The range is inclusive, so the list holds 21 year strings, from the current year through
         * the current year plus 20.
         */
        fun GetExpiryYearsArrayList(): ArrayList<String> {
            var calander: Calendar =  Calendar.getInstance()
            val years: ArrayList<String> = ArrayList()
            val thisYear: Int = calander.get(Calendar.YEAR);
            var currentYear = calander.get(Calendar.YEAR)
            for (i in currentYear..currentYear+20){
                    years.add(i.toString())
            }
            return years
        }

        @JvmStatic
        fun GetExpiryMonthArrayList(): ArrayList<String> {
            val months: ArrayList<String> = ArrayList()
            months.add("01")
            months.add("02")
            months.add("03")
            months.add("04")
            months.add("05")
            months.add("06")
            months.add("07")
            months.add("08")
            months.add("09")
            months.add("10")
            months.add("11")
            months.add("12")
            return months;
        }

        fun recyclerViewHorizontalLayout(mContext: Activity, recyclerView: RecyclerView){
            val mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = mLayoutManager
        }

        @Throws(ParseException::class)
        fun convertDate(strDate: String): String? {
            val sdf =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val date: Date = sdf.parse(strDate)
            val format =  SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            return format.format(date)
        }

        fun recycleViewGridlayoutManager(mContext: Activity, recyclerView: RecyclerView){
            // Uses a fixed three-column vertical grid.
            val mLayoutManager = GridLayoutManager(mContext,3,RecyclerView.VERTICAL,false)
            recyclerView.layoutManager = mLayoutManager
        }

        fun recyclerViewHorizontalLayoutWithGrid(mContext: Activity, recyclerView: RecyclerView, count: Int){
            // In a horizontal grid, count is the number of rows.
            val mLayoutManager = GridLayoutManager(mContext,count,LinearLayoutManager.HORIZONTAL,false)
            recyclerView.layoutManager = mLayoutManager
        }

        fun recyclerViewVerticalLayoutLayout(mContext: Activity, recyclerView: RecyclerView){
            val mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = mLayoutManager
        }

        fun recyclerViewVerticalLayoutLayoutReverseLayout(
            mContext: Activity,
            recyclerView: RecyclerView
        ){
            val mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = mLayoutManager
        }

        fun makeSpannableString(value: String): Spannable{
            val fullString = "$value *"
            val spannableString1 = SpannableString(fullString)
            val rr = ForegroundColorSpan(Color.RED)
            // Only the last two characters, the space and the asterisk, are colored: "Name"
            // becomes "Name *", with red from index 4 to 6.
            spannableString1.setSpan(rr, fullString.length-2, fullString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString1
        }

        fun strignToFirstLetterCapital(str: String): String{
            // Empty input gives an empty string, and any other input is returned with its
            // characters unchanged.
            if(TextUtils.isEmpty(str)){
                return ""
            }else{
                return str.toString()
            }
        }

        fun strignToFirstLetterCapitalCart(str: String): String{
            if(TextUtils.isEmpty(str)){
                return ""
            }else{
                // The first character is uppercased and the rest lowercased, so "hELLO" becomes
                // "Hello". A single character such as "a" gives "A", because substring(1) is
                // empty.
                return (str.substring(0,1)).uppercase(Locale.getDefault())+str.substring(1).lowercase(Locale.getDefault())
            }
        }

        /**
         * Gives 12 entries: "0" through "10", then "10+".
         */
        fun getNumberOfOwner(): ArrayList<String> {
            val arrayList = ArrayList<String>()
            for (i in 0..10) {
                arrayList.add(i.toString())
            }
            arrayList.add("10+")
            return arrayList

        }
        fun getNumberOfSeating(): ArrayList<String> {
            val arrayList = ArrayList<String>()
            // Gives 25 entries, "1" through "25".
            for (i in 1..25) {
                arrayList.add(i.toString())
            }
            return arrayList
        }

        fun texViewBasedPriceDisplay(view: TextView){
            // ORs the strike-through flag into the existing paint flags, so other flags stay set.
            // Nothing here clears it, so a recycled view keeps the strike until another call
            // clears it.
            view.paintFlags = (view.paintFlags) or Paint.STRIKE_THRU_TEXT_FLAG
        }

        fun emailValidator(email: String?): Boolean {

            // The pattern is compiled again on each call. matches() requires the whole string to
            // fit, so the domain must end in a dot followed by at least two letters.
            pattern = Pattern.compile(EMAIL_PATTERN)
            matcher = pattern!!.matcher(email!!)
            return matcher!!.matches()
        }

        fun addCommaSeparationValue(): String{
            return ""
        }

        fun getShowCaseViewDataTitleBarMenu(clickAction: String): Title_bar_item? {

            var model: Title_bar_item? = null
            // A linear search returns the first item whose action equals clickAction, or null if
            // none does. TextUtils.equals treats two nulls as equal.
            for(i in showCaseDetails.title_bar_item.indices){
                if(TextUtils.equals(showCaseDetails.title_bar_item[i].action,clickAction)){
                    model = showCaseDetails.title_bar_item[i]
                    break
                }
            }
            return model
        }

        fun getShowCaseViewDataTopMenu(): ArrayList<Top_menu_item> {

            return showCaseDetails.top_menu_item as ArrayList<Top_menu_item>
        }

        fun getShowCaseViewDataSeeMoreObj(clickAction: String): See_more_item? {

            var model: See_more_item? = null
            // Follows the same first-match-or-null rule as the title bar lookup.
            for(i in showCaseDetails.see_more_item.indices){
                if(TextUtils.equals(showCaseDetails.see_more_item[i].action,clickAction)){
                    model = showCaseDetails.see_more_item[i]
                    break
                }
            }
            return model
        }

        fun getShowCaseViewDataBottomMenuObj(clickAction: String): Bottom_menu_item? {

            var model: Bottom_menu_item? = null
            // Follows the same first-match-or-null rule as the title bar lookup.
            for(i in showCaseDetails.bottom_menu_item.indices){
                if(TextUtils.equals(showCaseDetails.bottom_menu_item[i].action,clickAction)){
                    model = showCaseDetails.bottom_menu_item[i]
                    break
                }
            }
            return model
        }

        fun setAllShowCaseViewData(data: showCaseDetails){
            // Replaces the shared data that every showcase lookup reads from.
            showCaseDetails = data
        }
        fun hideKeyboard(activity: Activity, view: EditText) {
            // Any failure, such as a missing input method service, is swallowed, so the call does
            // nothing on error.
            try {
                val imm =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.hideSoftInputFromWindow(view!!.windowToken, 0)
            } catch (e: java.lang.Exception) {
            }
        }

        fun showKeyboard(activity: Activity, view: EditText) {
            // Forces the keyboard to show, using the view's application window token. Errors are
            // swallowed, as in hideKeyboard.
            try {
                val imm =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.toggleSoftInputFromWindow(view!!.applicationWindowToken, 
                    InputMethodManager.SHOW_FORCED,0)
            } catch (e: java.lang.Exception) {
            }
        }
    }
}
