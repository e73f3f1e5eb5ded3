/*
 * Shows one store branch's details: it reads the branch id, name, address, coordinates and type
 * from the launching intent's map, asks StoreDetailPresenter for the store detail, and fills the
 * views when the presenter calls back success, or hides the detail layout on error. The
 * opening-hour list from that callback is shared: TimeListAdpater reads it directly to draw the
 * week's timings, and the Next button turns it into JSON for CreateAppointment. The chat area
 * opens a Freshchat conversation tagged "autocare" and sends a one-time inquiry naming the branch.
 * onResume and onBackPressed save the Freshchat restore id and hand it to the presenter when none
 * is stored yet. Users who are not signed in go to SignNewActivity instead of booking or chatting.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatMessage
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.controller.EmptyRecyclerView
import com.garlador.mall.model.store_detils.Amenities
import com.garlador.mall.model.store_detils.OpeningHour
import com.garlador.mall.model.store_detils.StoreDetailData
import com.garlador.mall.presenter.StoreDetailPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.convertStringToList
import com.garlador.mall.utils.CheckResponseCode
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.StartTimer
import com.garlador.mall.utils.StopTimer
import com.garlador.mall.utils.freshchatUser
import com.garlador.mall.utils.getFreshchatInstance
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.utils.getLoginToken
import com.garlador.mall.utils.getSocialToken
import com.garlador.mall.utils.getRestoreId
import com.garlador.mall.utils.setRestoreID
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.getCountryCode
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getproduct
import com.garlador.mall.utils.setproduct
import com.garlador.mall.views.StoreDetailView
import java.util.Locale

class StoreDetail : AppCompatActivity(), View.OnClickListener, StoreDetailView {

    /**
     * Coordinates come from the intent map and stay 0.0 when no map is passed; onClick builds the
     * geo URI from them.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var storeType: Int = 0
    private var bundle: Bundle? = null
    /**
     * Store name for the collapsed toolbar title; it stays null until success runs, so collapsing
     * before the data arrives shows no name.
     */
    private var collapsingString: String? = null
    private var presenter: StoreDetailPresenter? = null
    private var context: Context? = null
    private var timeListAdpater: TimeListAdpater? = null

    /**
     * Set in success and read by TimeListAdpater and the Next button, so both see the same list;
     * it is empty until the presenter answers.
     */
    private var listOpeningHour: List<OpeningHour> = ArrayList()
    private var branchId:String = ""
    private var branchName:String = ""
    private var branchAddress:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.store_detail)
        context = this
        FirstLoad()
    }

    /**
     * Routes the toolbar Up arrow through onBackPressed so it gets the same restore-id sync and
     * exit animation as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Wires views and listeners first, then reads the intent and asks the presenter for data, so
     * the callbacks find the adapter and views already set up.
     */
    private fun FirstLoad() {
        setRecyclerView()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar!!)
        findViewById<ImageView>(R.id.imgMapDirection).setOnClickListener(this)
        findViewById<TextView>(R.id.btnNext).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.divChat).setOnClickListener(this)

        if (supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        if (intent.getSerializableExtra(INTENT_DATA)!=null) {
            // The map must hold LAT and LONG as Double and STORE_TYPE as Int, or these casts
            // throw; a missing name or address key becomes the text "null" through toString.
            val map = intent.getSerializableExtra(INTENT_DATA) as HashMap<*, *>
            branchId = map["BRANCH_ID"].toString()
            branchName = map["BRANCH_NAME"] .toString()
            branchAddress = map["BRANCH_ADDRESS"] .toString()
            latitude = map["LAT"] as Double
            longitude = map["LONG"] as Double
            storeType = map["STORE_TYPE"] as Int
        }
        // Without the INTENT_DATA extra, branchId is still "" when the store detail is requested.
        presenter = StoreDetailPresenter(this, this)
        (presenter as StoreDetailPresenter).getStoreDetail(branchId)
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // The value -1 marks the scroll range as not yet read, so the first offset callback
            // fills it from totalScrollRange.
            var scrollRange: Int = -1
            var isShow = true
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // Show the store name only while the toolbar is fully collapsed
                if (scrollRange + verticalOffset == 0) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = collapsingString
                    isShow = true
                } else if (isShow) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "
                    isShow = false
                }
            }
        })
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTextAppearance(R.style.collapsedtoolbar)
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setExpandedTitleTextAppearance(R.style.expandedtoolbar)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgMapDirection -> {
                onTwiceClick(view)
                // Locale.ENGLISH keeps a dot as the decimal separator; latitude 12.5 and longitude
                // 77.25 give "geo:12.500000,77.250000", which any map app that handles geo URIs
                // can open.
                val mapRequest = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mapRequest)))
            }
            R.id.btnNext -> {
                onTwiceClick(view)
                // Booking needs either a login token or a social token; with both empty the user
                // is sent to sign in.
                if(TextUtils.isEmpty(getLoginToken(this)) && TextUtils.isEmpty(getSocialToken(this)))
                {
                    NewIntentWithAnimation(context as Activity, SignNewActivity::class.java, true, false)
                }else {
                    // The opening hours travel as a JSON string under "JSON", next to the same
                    // branch keys this screen received.
                    val json = Gson().toJson(listOpeningHour)
                    val map = HashMap<String, Any>()
                    map["BRANCH_ID"] = branchId
                    map["BRANCH_NAME"] = branchName
                    map["BRANCH_ADDRESS"] = branchAddress
                    map["JSON"] = json
                    NewIntentWithData(this, CreateAppointment::class.java, map, false, false)
                }
            }
            R.id.divChat -> {
                // Chat checks getIsLoginSuccess rather than the tokens the booking button checks.
                if (getIsLoginSuccess(this)) {
                    SetFreshChat()
                } else {
                    NewIntentWithAnimation(this, SignNewActivity::class.java, true, false)
                }
            }
        }
    }

    /**
     * A new adapter is built each time this runs; because it reads listOpeningHour from the
     * activity, the call in success shows the list that has just arrived.
     */
    private fun setRecyclerView() {
        timeListAdpater = TimeListAdpater(context!!)
        // The third argument is passed as 0 to the shared helper that sets the layout manager on
        // the timing list.
        setLinearLayoutManager(this, findViewById(R.id.listStoreTiming), 0)
        findViewById<EmptyRecyclerView>(R.id.listStoreTiming).adapter = timeListAdpater
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Fills the header, texts and image, then the timing list, franchise name and amenities grid,
     * and only then makes the detail layout visible.
     */
    override fun success(data: StoreDetailData) {
        collapsingString = data.name
        findViewById<TextView>(R.id.lblStoreName).text = data.name
        findViewById<TextView>(R.id.lblTiming).text = data.current_time
        findViewById<TextView>(R.id.lblDetail).text = data.description
        findViewById<TextView>(R.id.lblAddress).text = data.address
        listOpeningHour=data.opening_hours;
        val ImageUrl = data.image_path
        val imgStoreImage = findViewById<ImageView>(R.id.imgStoreImage)
        LoadImage(this@StoreDetail, ImageUrl, imgStoreImage)

        setRecyclerView();
        // franchise must not be null here or this throws; when it is empty the franchise label
        // keeps its layout text, and otherwise only the first entry's name is shown.
        val franchise = data.franchise!!
        if (franchise.isNotEmpty()) {
            findViewById<TextView>(R.id.lblFranchise).text = franchise[0].name
        }
        val list: List<Amenities>? = data.amenities;
        // With a null or empty amenities list no adapter or grid manager is set, so the grid shows
        // nothing.
        if(list!=null && list.isNotEmpty()) {
            val adapter = AmenitiesListAdapter(list);
            // Lays the amenities out in three columns.
            setGridLayoutManager(this, findViewById(R.id.listAmenities), true, 3);
            findViewById<RecyclerView>(R.id.listAmenities).adapter = adapter;
        }
        visibleGone(true)
    }

    /**
     * A thrown error hides the whole detail layout and reports code 0; errorResponse instead
     * passes the server code and leaves the layout as it is.
     */
    override fun error(e: Throwable) {
        visibleGone(false)
        CheckResponseCode(this, 0)
    }

    override fun errorResponse(response: Int) {
        CheckResponseCode(this, response)
    }

    /**
     * When the user is signed in but no restore id is stored, the current Freshchat user's restore
     * id is saved and sent to the presenter with the "autocare" tag before the exit animation
     * runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (getIsLoginSuccess(this) && getRestoreId(this)=="") {
            val restoreId = getFreshchatInstance(this).user.restoreId
            setRestoreID(this, restoreId)
            presenter?.addChatId(getRestoreId(this), "autocare")
        }
        NextPreviousAnimation(this, false, true)
    }

    /**
     * Fills the Freshchat user's name and phone, identifies them by mobile number, sends the
     * branch inquiry if needed, and opens the conversation list filtered to "autocare".
     */
    private fun SetFreshChat() {
        freshchatUser = getFreshchatInstance(this).user
        freshchatUser.setFirstName(getUserName(this).toString())
        freshchatUser.setPhone(getCountryCode(this),getMobileNo(this))
        // Identify the user, restoring the earlier conversation if a restore id is stored
        if(getRestoreId(this)=="")
        {
            getFreshchatInstance(this).identifyUser(getMobileNo(this), null)
        }else {
            val identifyUser = getFreshchatInstance(this).identifyUser(getMobileNo(this), getRestoreId(this))
            identifyUser.user
        }
        try {
            // If setUser throws MethodNotAllowedException it is caught and printed, so the
            // conversation screen still opens.
            getFreshchatInstance(this).setUser(freshchatUser)
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }
        val list: List<String> = convertStringToList("autocare", ",")
        val conversationOptions = ConversationOptions()
        // Conversations are filtered to the tag list built from "autocare", and the filtered view
        // is titled "autocare".
        conversationOptions.filterByTags(list, "autocare")
        // Both branches run the same steps, and in each the inquiry is sent only when the stored
        // product differs from branchName; storing branchName first keeps a second chat open for
        // the same branch from sending the inquiry again.
        if (getproduct(this) == "") {
            if (getproduct(this) != branchName) {
                StopTimer(this)
                setproduct(this, branchName.toString())
                // Example: for branch "Downtown" the message is the product_inquiry_supportText
                // string, a space, "Downtown" and a question mark.
                val message = getString(R.string.product_inquiry_supportText) + " " + branchName + "?"
                Freshchat.sendMessage(this, FreshchatMessage().setTag("autocare").setMessage(message))
                // Store the restore id of the current conversation
               val restoreId = getFreshchatInstance(this).user.restoreId
               setRestoreID(this, restoreId)
               presenter?.addChatId(getRestoreId(this), "autocare")
                StartTimer(this)
            }
        } else {
            if (getproduct(this) != branchName) {
                StopTimer(this)
                setproduct(this, branchName.toString())
                val message = getString(R.string.product_inquiry_supportText) + " " + branchName + "?"
                Freshchat.sendMessage(this, FreshchatMessage().setTag("autocare").setMessage(message))
                // Store the restore id of the current conversation
                val restoreId = getFreshchatInstance(this).user.restoreId
                setRestoreID(this, restoreId)
                presenter?.addChatId(getRestoreId(this), "autocare")
                StartTimer(this)
            }
        }
        // The conversation screen is opened with the application context rather than the activity.
        val context = applicationContext!!
        Freshchat.showConversations(context, conversationOptions)
    }

    /**
     * Binds each opening-hour row as the day and ": " plus its time, drawing the current day in
     * colorBlue.
     */
    inner class TimeListAdpater(private var context: Context) : RecyclerView.Adapter<TimeListAdpater.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_time_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.txtWeekDay.text = listOpeningHour[position].day
            holder.txtWeekTime.text = ":  " + listOpeningHour[position].time
            // current_day is compared with true, so a null value counts as not today.
            if(listOpeningHour[position].current_day==true)
            {
                holder.txtWeekDay.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
                holder.txtWeekTime.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
            } else {
                // Recycled rows may have been coloured blue, so other days are reset to the
                // colours the row had when first inflated.
                holder.txtWeekDay.setTextColor(holder.weekDayColors)
                holder.txtWeekTime.setTextColor(holder.weekTimeColors)
            }
        }

        override fun getItemCount(): Int {
            return listOpeningHour.size
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var txtWeekTime: TextView = view.findViewById(R.id.lblWeekTime)
            var txtWeekDay: TextView = view.findViewById(R.id.lblWeekDay)
            /**
             * Holds the inflated row's original text colours so onBindViewHolder can restore them.
             */
            val weekDayColors = txtWeekDay.textColors
            val weekTimeColors = txtWeekTime.textColors
        }
    }


    /**
     * Binds each amenity's name and icon and gives each cell one of six text colour and background
     * pairs.
     */
    inner class AmenitiesListAdapter(private val arrayList: List<Amenities>) : RecyclerView.Adapter<AmenitiesListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_amenities_cell, parent, false)
            return ViewHolder(view)
        }


        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj: Amenities = arrayList.get(position)
            holder.tvAmenities.text = obj.amenities_name;
            LoadImage(this@StoreDetail, obj.image_path, holder.imgAmenities)

            // Cycle through six colour styles
            val value = position % 6;

            if (value == 0) {
                // context is the activity's field, set in onCreate before any adapter exists.
                holder.tvAmenities.setTextColor(ContextCompat.getColor(context!!, R.color.colorAmenityText1));
                holder.tvAmenities.setBackgroundResource(R.drawable.amenity_bg1);
            } else if (value == 1) {
                holder.tvAmenities.setTextColor(ContextCompat.getColor(context!!, R.color.colorAmenityText2));
                holder.tvAmenities.setBackgroundResource(R.drawable.amenity_bg2);
            } else if (value == 2) {
                holder.tvAmenities.setTextColor(ContextCompat.getColor(context!!, R.color.colorAmenityText3));
                holder.tvAmenities.setBackgroundResource(R.drawable.amenity_bg3);
            } else if (value == 3) {
                holder.tvAmenities.setTextColor(ContextCompat.getColor(context!!, R.color.colorAmenityText4));
                holder.tvAmenities.setBackgroundResource(R.drawable.amenity_bg4);
            } else if (value == 4) {
                holder.tvAmenities.setTextColor(ContextCompat.getColor(context!!, R.color.colorAmenityText5));
                holder.tvAmenities.setBackgroundResource(R.drawable.amenity_bg5);
            } else if (value == 5) {
                holder.tvAmenities.setTextColor(ContextCompat.getColor(context!!, R.color.colorAmenityText6));
                holder.tvAmenities.setBackgroundResource(R.drawable.amenity_bg6);
            }


        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgAmenities: ImageView = view.findViewById(R.id.imgAmenities);
            var tvAmenities: TextView = view.findViewById(R.id.tvAmenities);
        }


    }

    /**
     * Repeats the restore-id sync from onBackPressed so an id that Freshchat issued during a chat
     * visit is saved when the user returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        if (getIsLoginSuccess(this) && getRestoreId(this)=="") {
            val restoreId = getFreshchatInstance(this).user.restoreId
            setRestoreID(this, restoreId)
            presenter?.addChatId(getRestoreId(this), "autocare")
        }
    }

    /**
     * True shows the store detail layout and false removes it from the layout with GONE.
     */
    fun visibleGone(check: Boolean) {
        if (check) findViewById<LinearLayout>(R.id.llStoreDetails).visibility = View.VISIBLE else findViewById<LinearLayout>(R.id.llStoreDetails).visibility = View.GONE
    }

    override fun successTopic(data: String) {

    }
}
