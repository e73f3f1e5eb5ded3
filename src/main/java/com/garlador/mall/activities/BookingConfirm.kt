/*
 * Shows a summary of a pending booking and submits it as an appointment. FirstLoad reads car,
 * branch, date, time and a JSON service list from a serialized map in the intent, reformats the
 * date-time, sums the service prices and fills a RecyclerView through the inner adapter. The
 * submit button passes these fields to BookingPresenter, which reports back through the
 * BookingView callbacks: the progress methods, then successAddAppointment or error. On success it
 * logs an analytics event and opens MainActivity with clear-top; a 409 error shows an
 * already-booked message.
 */
package com.garlador.mall.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.common.FirebaseAnalyticsLogEvent
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.services.SelectServices
import com.garlador.mall.presenter.BookingPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimationClearTop
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.BookingView
import java.text.ParseException
import java.text.SimpleDateFormat

class BookingConfirm : AppCompatActivity(), View.OnClickListener, BookingView {


    private var context: Context? = null
    var presenter: BookingPresenter? = null
    var carId = 0
    var carNumber = ""
    var branchId = ""
    var branchName = ""
    var branchAddress = ""
    /**
     * After a successful parse this holds "yyyy-MM-dd HH:mm", otherwise the raw "date time" joined
     * from the intent, and that exact string is what postAddAppointment receives.
     */
    var dateTime = ""
    /**
     * Set to an empty list in onCreate so getTotalAmount and the adapter work before the intent
     * data replaces it.
     */
    lateinit var serviceSelectArrayList: ArrayList<SelectServices>
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.booking_confirm)
        context = this
        val toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.booking_confirm)
        serviceSelectArrayList = ArrayList()
        // Must run before any presenter callback, because successAddAppointment reads this
        // lateinit field.
        firebasedAnalyticsInit()
        FirstLoad()
    }

    private fun firebasedAnalyticsInit() {
        firebaseAnalytics = Firebase.analytics
    }

    private fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        presenter = BookingPresenter(this, this)
        // Without this extra every field keeps its default (carId 0, empty strings) and no views
        // are filled, but the click listeners below are still attached.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val map = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            // The ID value must be the text of an integer, since toInt throws on anything else,
            // including the text "null" produced by a missing key.
            carId = map["ID"].toString().toInt()
            carNumber = map["CAR_NUMBER"].toString()
            branchId = map["BRANCH_ID"].toString()
            branchName = map["BRANCH_NAME"].toString()
            branchAddress = map["BRANCH_ADDRESS"].toString()
            val selectedDate = map["SELECTED_DATE"].toString()
            val selectedTime = map["SELECTED_TIME"].toString()
            val service = map["SERVICE"].toString()
            // SERVICE arrives as a JSON array string; the anonymous TypeToken keeps the element
            // type so Gson builds SelectServices objects rather than generic maps.
            val list: ArrayList<SelectServices> = Gson().fromJson(
                service,
                object : TypeToken<ArrayList<SelectServices>>() {}.type
            ) as ArrayList<SelectServices>
            serviceSelectArrayList = list
            dateTime = "$selectedDate $selectedTime"
            // Reformat from "dd-MM-yyyy hh:mm a" to "yyyy-MM-dd HH:mm"; keep the raw value if parsing fails
            val inputFormat = SimpleDateFormat("dd-MM-yyyy hh:mm a")
            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // The hh and a pattern turns a 12-hour time into 24-hour form, e.g. "02:30 PM" becomes
            // "14:30"; the AM/PM marker is matched using the default locale.
            try {
                val inputDateTime = inputFormat.parse(dateTime)
                dateTime = outputFormat.format(inputDateTime!!)
            } catch (E: ParseException) {
                E.printStackTrace()
            }
            findViewById<TextView>(R.id.tvBranchName).text = branchName
            findViewById<TextView>(R.id.tvBranchAddress).text = branchAddress
            findViewById<TextView>(R.id.tvDateTime).text = dateTime
            // Shows the currency symbol, a space and the raw Double sum, e.g. prices 150.0 and
            // 50.5 display as "200.5" after the symbol.
            findViewById<TextView>(R.id.tvTotalAmount).text =
                getCurrencySymbol(this) + " " + getTotalAmount().toString()
            val adapter = ServiceListAdpater(context!!, serviceSelectArrayList)
            setLinearLayoutManager(this, findViewById(R.id.rvServices), RecyclerView.VERTICAL)
            findViewById<RecyclerView>(R.id.rvServices).adapter = adapter
        }
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener(this)

    }

    /**
     * Adds the price of every selected service; an empty list gives 0.0.
     */
    private fun getTotalAmount(): Double {
        var totalAmount = 0.0
        for (i in serviceSelectArrayList.indices) {
            totalAmount += serviceSelectArrayList[i].price
        }
        return totalAmount
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> {
                onTwiceClick(v)
                // The remark is trimmed before sending, and branchId is converted from its stored
                // text to Int only at this point.
                presenter!!.postAddAppointment(
                    carId,
                    dateTime,
                    branchId.toInt(),
                    findViewById<EditText>(R.id.edRemark).text.toString().trim(),
                    serviceSelectArrayList
                )
            }
            R.id.imgBack -> {
                onTwiceClick(v)
                onBackPressed()
            }
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successAddAppointment(data: String) {
        ToastMessage(this, getString(R.string.submit_successfully))
        FirebaseAnalyticsLogEvent.firebaseAnalyticsBookAppointment(
            firebaseAnalytics,
            branchName
        )
        NewIntentWithAnimationClearTop(this, MainActivity::class.java, true)
    }

    /**
     * Errors from the presenter are cast to ANError; a 409 response code gets the already-booked
     * message, and every other code goes to the shared onError handler.
     */
    override fun error(e: Throwable) {
        val error = e as ANError
        if (error.errorCode == 409) {
            ToastMessage(this, getString(R.string.appointment_already_book))
        } else {
            onError(this, error)
        }
    }

    /**
     * Binds each SelectServices to a row. It receives the same ArrayList as
     * serviceSelectArrayList, so AddAdapterList also grows the list the activity submits, while
     * the displayed total is not recomputed.
     */
    inner class ServiceListAdpater(private var context: Context, private val AdapterList: ArrayList<SelectServices>) :
        RecyclerView.Adapter<ServiceListAdpater.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_booking_service_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val singleItem: SelectServices = AdapterList[position]
            try {
                // Only the first image is shown. An empty image list or a non-String element
                // throws, and the exception is logged, leaving the row's image unset.
                val icon = singleItem.image[0] as String
                LoadImage(context, icon, holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
            }
            holder.lblServiceName.setText(singleItem.name)
            // The currency symbol is looked up through the outer activity, matching the total's
            // format.
            holder.lblServicePrice.setText(getCurrencySymbol(this@BookingConfirm) + " " + singleItem.price.toString())
            holder.itemView.setOnClickListener(View.OnClickListener {
            })
        }

        fun AddAdapterList(list: ArrayList<SelectServices>) {
            AdapterList.addAll(list)
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView
            var lblServicePrice: TextView
            var imgProductImage: ImageView

            init {
                imgProductImage = view.findViewById(R.id.imgProductImage)
                lblServiceName = view.findViewById(R.id.lblServiceName)
                lblServicePrice = view.findViewById(R.id.lblServicePrice)
            }
        }

    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the back-transition animation after the default back handling, for both the
        // toolbar back view and the system back button.
        NextPreviousAnimation(this,false,true)
    }
}
