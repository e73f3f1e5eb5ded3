/*
 * Shows one notification group list that arrives in the intent as a serialized map holding a type
 * string and a JSON array of groups. FirstLoad sets up the toolbar, parses the JSON with Gson,
 * fills a reversed RecyclerView and passes the type to the presenter's readNotification. Each
 * RecyclerView row gets its own DataListViewAdapter for that group's single notifications, and
 * that adapter parses each notification's notification_stuff JSON into a category label, a total
 * quantity and a total price. The presenter reports back through showProgress, hideProgress, error
 * and successNotificationDetails. Both the toolbar back view and the system back key run
 * onBackPressed, which plays the exit animation.
 */
package com.garlador.mall.activities.user.notification

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.notification.NotificationData
import com.garlador.mall.model.notification.NotificationMainData
import com.garlador.mall.presenter.user.notification.NotificationDetailsPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.views.user.notification.NotificationDetailsView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the details of a notification group passed in through the intent.
 */
class NotificationDetailsActivity : AppCompatActivity(), View.OnClickListener, NotificationDetailsView {

    /**
     * Set to this activity in onCreate before FirstLoad runs; the adapters and getCurrencySymbol
     * dereference it with !!, so it must be assigned before any list is bound.
     */
    @SuppressLint("StaticFieldLeak")
    var context: Context? = null
    /**
     * Initialized only when the intent carries INTENT_DATA; any access without that extra throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: NotificationDetailsPresenter

    /**
     * Starts as an empty list in FirstLoad and is replaced by the Gson result when intent data is
     * present.
     */
    var arrayList : ArrayList<NotificationMainData>? = null

    //--------------------------------------------------------------------------------------------------//
    //----------------------------------- Override Function ---------------------------//
    //--------------------------------------------------------------------------------------------------//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_details)
        // Must come before FirstLoad, because the layout manager and the adapters read this field.
        context = this
        FirstLoad()
    }

    //--------------------------------------------------------------------------------------------------//
    //------------------------------------------- User Define Function ------------------------------------------//
    //--------------------------------------------------------------------------------------------------//

    /**
     * Need to call when open this activity so we set some default toolbar
     * setup and other stuff
     */
    fun FirstLoad() {
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = getString(R.string.notification)

        arrayList = arrayListOf()
        // The extra is read twice, once for the null check and once for use. The unchecked cast on
        // the next lines throws ClassCastException if the extra is not a HashMap.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val extras = intent.getSerializableExtra(INTENT_DATA)
            val map = extras as HashMap<String, Any>
            // In Kotlin, calling toString on a null value gives the text "null", so a missing TYPE
            // key yields the string "null" rather than an exception.
            val type = map["TYPE"].toString()
            supportActionBar!!.title = getString(R.string.deails)
            // The TypeToken keeps the generic element type, so Gson builds NotificationMainData
            // objects instead of generic maps.
            arrayList = Gson().fromJson(
                map["JSON"].toString(),
                object : TypeToken<List<NotificationMainData>>() {}.type
            )

            val adapter = NotificationDetailsAdapter(arrayList!!, type)
            val linearLayoutManager = LinearLayoutManager(context)
            // With reverseLayout, position 0 is drawn at the bottom, so the last group in the JSON
            // appears at the top.
            linearLayoutManager.reverseLayout = true
            val rvNotificationList = findViewById<RecyclerView>(R.id.rvNotificationList)
            rvNotificationList.layoutManager = linearLayoutManager
            rvNotificationList.adapter = adapter

            // The activity is passed for both constructor arguments. The presenter is created only
            // here, after the list is already bound.
            presenter = NotificationDetailsPresenter(this@NotificationDetailsActivity, this@NotificationDetailsActivity)
            presenter.readNotification(type)
        }

        // The back view is shown and routed to onClick, and the menu view is hidden.
        val imgBack = findViewById<TextViewDrawableSize>(R.id.imgBack)
        val imgMenu = findViewById<TextViewDrawableSize>(R.id.imgMenu)
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this@NotificationDetailsActivity)
    }

    //--------------------------------------------------------------------------------------------------//
    //----------------------------------- Basic Override Function ----------------------------------//
    //--------------------------------------------------------------------------------------------------//

    /**
     * This function are called when click on any specific view.
     * like Image, button etc
     *
     * @param v pass view item
     */
    override fun onClick(v: View?) {
        // Only imgBack is handled, and a null view would throw here.
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * This function is called to show Progressbar
     */
    override fun showProgress() {
        ShowProgressDialog(this@NotificationDetailsActivity)
    }

    /**
     * This function is called to hide Progressbar
     */
    override fun hideProgress() {
        HideProgressDialog(this@NotificationDetailsActivity)
    }

    /**
     * This function is called if got any network error or any other before
     * connect to server
     */
    override fun error(e: Throwable) {
        // Expects an ANError; any other Throwable fails this cast with ClassCastException.
        onError(this@NotificationDetailsActivity, e as ANError)
    }

    override fun successNotificationDetails(data: String) {

    }

    //--------------------------------------------------------------------------------------------------//
    //----------------------------------------- All Adapter and Listener  -----------------------------------------//
    //--------------------------------------------------------------------------------------------------//

    /**
     * Shows the single notifications of one group, with a summary of
     * packages, products and services where the notification carries them.
     */
    inner class DataListViewAdapter(private var arrayList : List<NotificationData>,
                                    private var type: String) : BaseAdapter() {

        /**
         * A recycled convertView is reused and inflation happens only when it is null. Every view
         * is still looked up on each call.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_notification_details_expand_list_cell, parent, false)
            }

            val tvMsg = view!!.findViewById<View>(R.id.tvMsg) as TextView
            val tvTime = view.findViewById<View>(R.id.tvTime) as TextView
            val tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
            val llView =  view.findViewById<View>(R.id.llView) as LinearLayout
            val tvAmount =  view.findViewById<View>(R.id.tvAmount) as TextView
            val tvTotal =  view.findViewById<View>(R.id.tvTotal) as TextView
            val tvQty= view.findViewById<View>(R.id.tvQty) as TextView

            val data = arrayList[position]

            tvTitle.text = data.title
            tvMsg.text = data.notification_msg
            tvTime.text = data.created_at

            // Appointment notifications never show the summary block, whatever notification_stuff
            // holds.
            if (type.equals("CUSTOMERAPPOINTMENT")){
                llView.visibility = View.GONE
            } else {
                // A null or empty notification_stuff hides the summary. The explicit GONE in the
                // else branch also resets recycled rows.
                if (!TextUtils.isEmpty(data.notification_stuff)) {
                    llView.visibility = View.VISIBLE

                    // notification_stuff must be a JSON object with package, product and service
                    // arrays. getJSONArray throws JSONException if any of the three keys is
                    // missing, so all three must be present even when empty.
                    val productsJSON = JSONObject(data.notification_stuff)

                    val packageJSON = JSONArray(productsJSON.getJSONArray("package").toString())
                    val productJSON = JSONArray(productsJSON.getJSONArray("product").toString())
                    val serviceListJSON = JSONArray(productsJSON.getJSONArray("service").toString())

                    var totalPrice = 0.0
                    var totalQty = 0
                    var strServiceString: String = ""

                    // The label is built in the fixed order packages, products, service, joined by
                    // ", ". For example, non-empty packages and services with no products give the
                    // packages string, a comma and space, then the service string.
                    if (packageJSON.length() > 0) {
                        strServiceString = getString(R.string.packages)
                    }

                    if (productJSON.length() > 0) {
                        if (TextUtils.isEmpty(strServiceString)) {
                            strServiceString = getString(R.string.products)
                        } else {
                            strServiceString += ", "
                            strServiceString = strServiceString + getString(R.string.products)
                        }
                    }

                    if (serviceListJSON.length() > 0) {
                        if (TextUtils.isEmpty(strServiceString)) {
                            strServiceString = getString(R.string.service)
                        } else {
                            strServiceString += ", "
                            strServiceString = strServiceString + getString(R.string.service)
                        }
                    }

                    // Each entry's price is added once and is not multiplied by qty. For example,
                    // a package {price 10.0, qty 2} and a product {price 5.5, qty 1} give a total
                    // of 15.5 and a quantity of 3.
                    for (i in 0 until packageJSON.length()) {
                        totalPrice += packageJSON.getJSONObject(i).getDouble("price")
                        totalQty = totalQty.plus(packageJSON.getJSONObject(i).getInt("qty"))
                    }

                    for (i in 0 until productJSON.length()) {
                        totalPrice += productJSON.getJSONObject(i).getDouble("price")
                        totalQty = totalQty.plus(productJSON.getJSONObject(i).getInt("qty"))
                    }

                    for (i in 0 until serviceListJSON.length()) {
                        totalPrice += serviceListJSON.getJSONObject(i).getDouble("price")
                        totalQty = totalQty.plus(serviceListJSON.getJSONObject(i).getInt("qty"))
                    }

                    tvQty.text = totalQty.toString()
                    // Double.toString is used, so 15.5 shows as the currency symbol, a space and
                    // "15.5", not "15.50".
                    tvAmount.text = ""+ getCurrencySymbol(context!!) + " "+ totalPrice.toString()

                    tvTitle.text = strServiceString
                } else {
                    llView.visibility = View.GONE
                }

            }



            return view
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        /**
         * The position doubles as the id, so ids are stable only while the list is unchanged.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }
    }


    /**
     * This function is called to display list
     *
     * @param AdapterList notification groups, one per month
     * @param type notification type passed on to each group's list
     */
    inner class NotificationDetailsAdapter(private val AdapterList: List<NotificationMainData>, private val type: String) : RecyclerView.Adapter<NotificationDetailsAdapter.ViewHolder>() {
        /**
         * The list and container views are force-unwrapped, so item_notification_details_cell must
         * contain both, or the holder constructor throws.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvDate: TextView? = view.findViewById(R.id.tvDate)
            var listAppointment: ExpandableHeightListView = view.findViewById<ExpandableHeightListView>(R.id.listAppointment)!!
            var llList: LinearLayout = view.findViewById<LinearLayout>(R.id.llList)!!
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]

            // One row per group, headed by the group's year_month text.
            holder.tvDate!!.text = data.year_month

            // A null or empty data list hides the nested list container, which also resets
            // recycled rows.
            if (data.data != null && data.data!!.isNotEmpty()) {
                holder.llList.visibility = View.VISIBLE

                // Expanded mode lets the nested list size to all its rows inside the RecyclerView
                // row.
                holder.listAppointment.isExpanded = true
                // A new adapter is created on every bind, so scrolling rebuilds the nested list
                // for each row shown.
                val adapter = DataListViewAdapter(data.data!!, type)
                holder.listAppointment.adapter = adapter
            } else {
                holder.llList.visibility = View.GONE
            }

            holder.itemView.setOnClickListener { view ->

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflates with parent.context rather than the context field, so this path does not
            // depend on the field being set.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_details_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

    }

    override fun onBackPressed() {
        // The transition runs after super.onBackPressed, which finishes the activity.
        super.onBackPressed()
        NextPreviousAnimation(this@NotificationDetailsActivity, false, true)
    }
}
