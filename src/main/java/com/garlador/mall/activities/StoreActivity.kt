/*
 * Shows the stores returned page by page by StoreListPresenter as a list, and marks them on a
 * Google map. FirstLoad builds an empty adapter over dataList and asks for offset 0. The presenter
 * answers through successStoreListResponse or errorStoreThrowable, and then hideProgress. The
 * first non-empty page sets a new adapter and requests the map, whose onMapReady adds a marker for
 * every loaded store. Later pages are appended to that same list. Swipe-to-refresh empties
 * dataList and asks for offset 0 again, while load-more asks from the current list size.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garlador.mall.R
import com.garlador.mall.activities.user.notification.NotificationActivity
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.presenter.StoreListPresenter
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.StoreListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.fragment_store.*
import java.util.Locale

/**
 * The activity is its own click, load-more, refresh, presenter-view and map-ready listener, so
 * each of those callbacks below runs on this one instance and shares its fields.
 */
class StoreActivity : AppCompatActivity(), View.OnClickListener, OnLoadmoreListener,
    SwipeRefreshLayout.OnRefreshListener, StoreListView, OnMapReadyCallback {


    lateinit var storeListPresenter: StoreListPresenter
    var storeListAdapter: StoreListAdpater? = null
    /**
     * Sent to the presenter as a string: 0 on first load and on refresh, and otherwise the number
     * of stores already held.
     */
    var offset: Int = 0
    /**
     * The same list object is handed to every StoreListAdpater created here, so the adapter and
     * the activity always see one shared list.
     */
    lateinit var dataList: ArrayList<StoreListResponse>
    private var context: Context? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    var mMap: GoogleMap? = null
    /**
     * Filled from the tapped row just before callPhoneNumber runs, and read again if a permission
     * result arrives later.
     */
    private var callNumber: String = ""
    /**
     * Request code that onRequestPermissionsResult matches before it dials.
     */
    private val CALL_REQUEST = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_store)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.setTitle(getString(R.string.stores))
        FirstLoad()
        initComponent()
    }

    fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        dataList = ArrayList()
        // The adapter wraps dataList itself rather than a copy, so later additions through
        // AddAdapterList also grow dataList.
        storeListAdapter = StoreListAdpater(context!!, dataList)
        (context as Activity).setLinearLayoutManager(rvStoreList, LinearLayoutManager.VERTICAL)
        rvStoreList.adapter = storeListAdapter

        //Pull to load more
        RefreshLayoutHelper.initToLoadMoreStyle(smartRefresh, this)
        // Pull-down refresh is left to swipeRefreshLayout, so smartRefresh serves only as the
        // load-more footer.
        smartRefresh.setEnableRefresh(false)

        //Pull to refresh
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)
        offset = 0

        //Api Call
        storeListPresenter = StoreListPresenter(context!!, this)
        // The result of this request arrives in successStoreListResponse or errorStoreThrowable.
        storeListPresenter.getStoreList(offset.toString())

        fab_directions.setOnClickListener(this)
        imgBack.setOnClickListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_notification -> {
                NewIntentWithAnimation(context as Activity, NotificationActivity::class.java, false, false)
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    private fun initComponent() {
        //Mapview Bottomsheet
        val bottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED

        bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                //showing the different states
                Log.d("BottomSheetBehavior", "onStateChanged :: $newState")
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("BottomSheetBehavior", "onSlide :: $slideOffset")

                // An offset of 0 is the sheet's collapsed position, where the list is scrolled
                // back to its first row.
                if (slideOffset == 0f) {
                    val layoutManager = rvStoreList.layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(0, 0)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.fab_directions -> {
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED

                // This recenters on the first store at zoom 14, matching the view set in
                // onMapReady. It does nothing while no stores are loaded or the map is not ready.
                if (!dataList.isEmpty()) {
                    val lat = dataList[0].latitude
                    val lon = dataList[0].longitude
                    val storeLatLng = LatLng(lat, lon)
                    mMap?.moveCamera(CameraUpdateFactory.newLatLng(storeLatLng))
                    mMap?.animateCamera(CameraUpdateFactory.zoomTo(14F));
                }
            }
        }
    }

    override fun showProgress() {

    }


    override fun hideProgress() {
        swipeRefreshLayout.isRefreshing = false

        if (smartRefresh.isLoading) {
            smartRefresh.finishLoadmore()
        }
    }

    override fun successStoreListResponse(data: List<StoreListResponse>) {
        rvStoreList.setNestedScrollingEnabled(true)
        // The list is empty on the first page and after onRefresh. Only that case rebuilds the
        // adapter and asks for the map, so markers are placed from the first page that was loaded.
        if (dataList.isEmpty()) {
            dataList.addAll(data)
            storeListAdapter = StoreListAdpater(context!!, dataList)
            rvStoreList.adapter = storeListAdapter

            var mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            // onMapReady is called back with the map once it is available, and then reads whatever
            // dataList holds at that time.
            mapFragment.getMapAsync(this)

        } else {
            // Later pages are appended to the shared list, and the whole list is redrawn.
            storeListAdapter!!.AddAdapterList(data as ArrayList<StoreListResponse>)
        }
    }

    override fun errorStoreThrowable(e: Throwable) {
        // The throwable is cast to the networking library's ANError before it is shown to the
        // user.
        context!!.onError(e as ANError)
        // When nothing is loaded, an adapter over the empty list is set again, so the RecyclerView
        // stays attached to dataList.
        if (dataList.isEmpty()) {
            storeListAdapter = StoreListAdpater(context!!, dataList)
            rvStoreList.adapter = storeListAdapter
        }
    }

    override fun onRefresh() {
        // Resetting the offset and clearing dataList makes the next success take the first-page
        // branch again.
        offset = 0
        dataList.clear()
        storeListAdapter?.notifyDataSetChanged()
        storeListPresenter.getStoreList(offset.toString())
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // For example, after one page of 10 stores the next request is sent with offset "10".
        offset = dataList.size
        storeListPresenter.getStoreList(offset.toString())
    }


    //Adapter for Store List
    inner class StoreListAdpater(var context: Context, private val AdapterList: ArrayList<StoreListResponse>) :
        RecyclerView.Adapter<StoreListAdpater.ViewHolder>() {

        /**
         * Because AdapterList is the activity's dataList, adding here also raises dataList.size,
         * which onLoadmore uses as its next offset.
         */
        fun AddAdapterList(list: ArrayList<StoreListResponse>) {
            AdapterList.addAll(list)
            notifyDataSetChanged()
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_store_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            holder.lblStoreName.text = AdapterList[i].name
            holder.lblStoreAddress.text = AdapterList[i].address
            holder.lblStoreCall.text = AdapterList[i].mobile_no

            val mediumBoldFont = ResourcesCompat.getFont(context, R.font.lato_bold)
            val regularFont = ResourcesCompat.getFont(context, R.font.lato_regular)
            holder.lblStoreCall.typeface = mediumBoldFont
            holder.imgMapDirection.typeface = regularFont

            //Call number
            holder.lblStoreCall.setOnClickListener {
                // The click listener keeps the position i it was bound with, and reads that row's
                // number when it is tapped.
                callNumber = AdapterList[i].mobile_no
                callPhoneNumber()
            }

            //Redirect to detail page
            holder.itemView.setOnClickListener {
                // The detail screen receives the branch id as a string, while latitude, longitude
                // and store type keep their own types.
                var map = HashMap<String, Any>()
                map.put("BRANCH_ID", AdapterList[i].branch_id.toString())
                map.put("BRANCH_NAME", AdapterList[i].name)
                map.put("BRANCH_ADDRESS", AdapterList[i].address)
                map.put("LAT", AdapterList[i].latitude)
                map.put("LONG", AdapterList[i].longitude)
                map.put("STORE_TYPE", AdapterList[i].store_type)

                NewIntentWithData(context as Activity, StoreDetail::class.java, map, false, false)
            }

            //Map Direction
            holder.imgMapDirection.setOnClickListener {
                // Locale.ENGLISH keeps a dot as the decimal separator. For latitude 12.97 and
                // longitude 77.59 the URI becomes geo:12.970000,77.590000, since %f prints six
                // decimals.
                val gmnmIntentUri =
                    Uri.parse(java.lang.String.format(Locale.ENGLISH, "geo:%f,%f", AdapterList[i].latitude, AdapterList[i].longitude))
                val mapIntent = Intent(Intent.ACTION_VIEW, gmnmIntentUri)
                context.startActivity(mapIntent)
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblStoreName: TextView = view.findViewById(R.id.lblStoreName)
            var lblStoreAddress: TextViewDrawableSize = view.findViewById(R.id.lblStoreAddress)
            var lblStoreCall: TextViewDrawableSize = view.findViewById(R.id.lblStoreCall)
            var imgMapDirection: TextViewDrawableSize = view.findViewById(R.id.imgMapDirection)
        }
    }

    fun callPhoneNumber() {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL opens the dialer with the number filled in. Any exception from
            // startActivity, such as no app handling the intent, is printed and otherwise ignored.
            intent.data = Uri.parse("tel:$callNumber")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Dials callNumber again only for this request code, and only if the first result is a
        // grant.
        if (requestCode == CALL_REQUEST && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhoneNumber()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Add a marker for each store and move the camera to the first one
        for (i in 0 until dataList.size)
        {
            val lat = dataList[i].latitude
            val lon = dataList[i].longitude
            val storeLatLng = LatLng(lat, lon)

            // Stores of type 0 get the plain marker icon, and every other type gets the brand
            // marker.
            if (dataList[i].store_type == 0)
                mMap!!.addMarker(MarkerOptions().position(storeLatLng))!!
                    .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker))
            else
                mMap!!.addMarker(MarkerOptions().position(storeLatLng))!!
                    .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_brand))

            // The camera is centred only on the store at index 0, while markers are added for all
            // stores.
            if (i == 0)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(storeLatLng))
        }

        // Zoom 14 is applied after the loop, including when dataList is empty and no centre was
        // set.
        mMap!!.animateCamera(CameraUpdateFactory.zoomTo(14F));

    }

    override fun onBackPressed() {
        // The transition animation is started after the default back handling has finished the
        // activity.
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

}
