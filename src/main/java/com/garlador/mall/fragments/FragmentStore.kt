/*
 * Shows stores as a paged vertical list in a bottom sheet over a map, with a marker for each
 * loaded store. On view creation FirstLoad builds an empty list and adapter, wires the
 * swipe-refresh and load-more layouts, and asks StoreListPresenter for the page at offset 0.
 * Results come back through the StoreListView callbacks. The first successful page fills dataList
 * and requests the map, whose onMapReady places markers and centres on the first store. Later
 * pages append through the adapter, which holds the same ArrayList object as dataList, so both
 * refresh and load-more work out the next offset from that one list.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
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
import com.garlador.mall.activities.DirectionActivity
import com.garlador.mall.activities.StoreDetail
import com.garlador.mall.activities.user.notification.NotificationActivity
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.presenter.StoreListPresenter
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.StoreListView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.fragment_store.*

class FragmentStore : Fragment(), View.OnClickListener, OnLoadmoreListener, SwipeRefreshLayout.OnRefreshListener,
    StoreListView, OnMapReadyCallback {
    // Position of the first record to request, sent as a string: 0 for a first page, otherwise the
    // number of stores already held, so with 10 loaded the next request is for "10".
    var offset: Int = 0
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    // Same list object the adapter reads, so appends made through the adapter show up here. Its
    // emptiness tells a first page from a later one, and onMapReady draws markers from it.
    lateinit var dataList: ArrayList<StoreListResponse>
    var storeListAdapter: StoreListAdpater? = null
    // Stays null until onMapReady, so camera calls elsewhere use safe calls.
    var mMap: GoogleMap? = null
    lateinit var storeListPresenter: StoreListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(centerTitleToolbar)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.stores)
        // Without this, onCreateOptionsMenu is not called and the notification action never
        // appears.
        setHasOptionsMenu(true)
        // FirstLoad sets the LinearLayoutManager that the slide callback from initComponent later
        // casts, and it creates dataList before any presenter callback can read it.
        FirstLoad()
        initComponent()

    }

    fun FirstLoad() {
        imgBack.visibility = View.GONE
        imgMenu.visibility = View.GONE
        dataList = ArrayList()
        // An empty adapter is attached at once, so the RecyclerView has one before the first
        // response arrives.
        storeListAdapter = StoreListAdpater(context!!, dataList)

        setLinearLayoutManager(context as Activity, rvStoreList, RecyclerView.VERTICAL)
        rvStoreList.adapter = storeListAdapter
        RefreshLayoutHelper.initToLoadMoreStyle(smartRefresh, this)
        // Pull-to-refresh on smartRefresh is switched off, leaving refresh to swipeRefreshLayout.
        // smartRefresh's loading state is still read by hideProgress.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)
        offset = 0
        // The presenter gets this fragment as its view; a response ends in
        // successStoreListResponse or errorStoreThrowable.
        storeListPresenter = StoreListPresenter(context!!, this)
        storeListPresenter.getStoreList(offset.toString())
        fab_directions.setOnClickListener(this)
    }


    companion object {
        /**
         * Builds the fragment with an empty arguments bundle; onCreate reads nothing from it.
         */
        @JvmStatic
        fun newInstance() =
            FragmentStore().apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.notification_menu, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The notification action opens NotificationActivity and consumes the event. Any other
            // item goes to the default handling.
            R.id.action_notification -> {
                NewIntentWithAnimation(
                    context as Activity, NotificationActivity::class.java,
                    false,
                    false
                )
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


    private fun initComponent() {
        // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_sheet sits in a
        // CoordinatorLayout with a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet)
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED


        bottomSheetBehavior!!.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.d("BottomSheetBehavior", "onStateChanged :: $newState")
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d("BottomSheetBehavior", "onSlide :: $slideOffset")
                // A slide offset of 0 is the collapsed position, so once the sheet settles
                // collapsed, the list jumps back to its first row and the sheet reopens at the
                // top.
                if (slideOffset == 0.0f)
                    (rvStoreList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0);
            }
        })
    }

    // Collapses the sheet and recentres on the first store at zoom 14. mMap is set only in
    // onMapReady, so before the map is ready the camera stays where it is.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.fab_directions -> {
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                // The emptiness check keeps dataList[0] in range; a null latitude or longitude on
                // that store still throws.
                if (dataList.isNotEmpty()) {
                    val lat: Double = dataList[0].latitude!!
                    val lng: Double = dataList[0].longitude!!
                    val storeLatLng = LatLng(lat, lng)
                    mMap?.moveCamera(CameraUpdateFactory.newLatLng(storeLatLng))

                    // The camera first moves to the store at the current zoom, then animates to
                    // zoom level 14.
                    mMap?.animateCamera(CameraUpdateFactory.zoomTo(14.0f))

                }
            }
        }

    }


    // Inner class, so each adapter holds a reference to the fragment. AdapterList is the list
    // object passed in, not a copy.
    inner class StoreListAdpater(var context: Context, val AdapterList: ArrayList<StoreListResponse>) :
        RecyclerView.Adapter<StoreListAdpater.ViewHolder>() {
        /**
         * Appends a page and redraws every row. Because AdapterList is dataList, this also grows
         * the count that onLoadmore uses as the next offset.
         */
        fun AddAdapterList(list: ArrayList<StoreListResponse>) {
            AdapterList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_store_cell, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            holder.lblStoreName.text = AdapterList[i].name
            holder.lblStoreAddress.text = AdapterList[i].address
            holder.lblStoreCall.text = AdapterList[i].mobile_no
            // Both fonts are fetched on every bind; the phone number is bold and the directions
            // label is regular.
            var boldFont = ResourcesCompat.getFont(context, R.font.lato_bold)
            var regularFont = ResourcesCompat.getFont(context, R.font.lato_regular)
            holder.lblStoreCall.typeface = boldFont
            holder.imgMapDirection.typeface = regularFont
            // Tapping a row packs the branch id, as a string, plus name, address, coordinates and
            // store type into extras under fixed keys and opens StoreDetail through
            // NewIntentWithData.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val mFeedETLoad: MutableMap<String, Any> =
                        HashMap()
                    mFeedETLoad.put("BRANCH_ID", AdapterList[i].branch_id.toString())
                    mFeedETLoad.put("BRANCH_NAME", AdapterList[i].name)
                    mFeedETLoad.put("BRANCH_ADDRESS", AdapterList[i].address)
                    mFeedETLoad.put("LAT", AdapterList[i].latitude)
                    mFeedETLoad.put("LONG", AdapterList[i].longitude)
                    mFeedETLoad.put("STORE_TYPE", AdapterList[i].store_type)
                    NewIntentWithData(
                        context as Activity,
                        StoreDetail::class.java,
                        mFeedETLoad,
                        false,
                        false
                    )
                }

            })
            // The directions label sends only coordinates and store type, under the same keys, to
            // DirectionActivity.
            holder.imgMapDirection.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val mFeedETLoad: MutableMap<String, Any> =
                        HashMap()
                    mFeedETLoad.put("LAT", AdapterList[i].latitude)
                    mFeedETLoad.put("LONG", AdapterList[i].longitude)
                    mFeedETLoad.put("STORE_TYPE", AdapterList[i].store_type)
                    NewIntentWithData(
                        context as Activity,
                        DirectionActivity::class.java,
                        mFeedETLoad,
                        false,
                        false
                    )
                }

            })
        }

        /**
         * Looks up the four row views once for each inflated cell, so binding does not search the
         * layout again.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblStoreName: TextView = view.findViewById(R.id.lblStoreName)
            var lblStoreAddress: TextViewDrawableSize = view.findViewById(R.id.lblStoreAddress)
            var lblStoreCall: TextViewDrawableSize = view.findViewById(R.id.lblStoreCall)
            var imgMapDirection: TextViewDrawableSize = view.findViewById(R.id.imgMapDirection)
        }
    }


    override fun showProgress() {
    }

    // Stops the swipe spinner always, but ends load-more only while smartRefresh reports one in
    // progress.
    override fun hideProgress() {
        swipeRefreshLayout.isRefreshing = false
        if (smartRefresh.isLoading) {
            smartRefresh.finishLoadmore()
        }
    }

    // On an empty list the page becomes the first page: it is copied in, a new adapter is
    // attached, and the map is requested. After onRefresh empties the list, the next page takes
    // this branch again. A non-empty list gets the page appended instead.
    override fun successStoreListResponse(data: List<StoreListResponse>) {
        rvStoreList.isNestedScrollingEnabled = true
        if (dataList.isEmpty()) {
            dataList.addAll(data)
            storeListAdapter = StoreListAdpater(context!!, dataList)
            rvStoreList.adapter = storeListAdapter
            val mapFragment =
                childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
            mapFragment!!.getMapAsync(this)
        } else {
            storeListAdapter!!.AddAdapterList(data as ArrayList<StoreListResponse>)
        }

    }

    override fun errorStoreThrowable(e: Throwable) {
        // The error is handed to onError as an ANError. If nothing has loaded yet, an empty
        // adapter is attached again so the list stays bound.
        onError(context!!, e as ANError)
        if (dataList.isEmpty()) {
            storeListAdapter = StoreListAdpater(context!!, dataList)
            rvStoreList.adapter = storeListAdapter
        }

    }

    // The offset resets to 0 and the list empties, so the first page replaces what was shown.
    override fun onRefresh() {
        offset = 0
        dataList.clear()
        storeListAdapter?.notifyDataSetChanged()
        storeListPresenter.getStoreList(offset.toString())
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Example: with 20 stores held, the request asks for offset "20".
        offset = dataList.size
        storeListPresenter.getStoreList(offset.toString())
    }

    // Adds one marker per loaded store. A store_type of 0 gets ic_map_marker, and any other value
    // gets ic_map_marker_brand. With three stores there are three markers, and the camera moves to
    // index 0. On an empty list no marker is added and the camera does not move; only the zoom
    // runs.
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        for (x in 0 until dataList.size) {
            // A null coordinate on any store throws here, before its marker is added.
            val lat: Double = dataList[x].latitude!!
            val lng: Double = dataList[x].longitude!!
            val storeLatLng = LatLng(lat, lng)
            if (dataList[x].store_type == 0)
                mMap!!.addMarker(MarkerOptions().position(storeLatLng))!!
                    .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker))
            else
                mMap!!.addMarker(MarkerOptions().position(storeLatLng))!!
                    .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_marker_brand))
            // Only the first store sets the camera target. Later stores add markers without moving
            // it.
            if (x == 0)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(storeLatLng))

        }

        // Runs once after the loop, animating to zoom 14 around wherever the camera was last
        // moved.
        mMap!!.animateCamera(CameraUpdateFactory.zoomTo(14.0f))
    }

}
