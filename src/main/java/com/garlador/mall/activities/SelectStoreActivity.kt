/*
 * Lets the user pick one store from a paged list before going on to confirm a transaction. The
 * cart items and a product flag arrive in the launching intent's data map. Store pages come from
 * StoreListPresenter, which calls back into the StoreListView methods here, and the inner adapter
 * draws the rows and tracks the selection. dataList and the adapter's AdapterList are the same
 * list instance, so appends through either one show in both, and load-more offsets come from its
 * size. The chosen store is kept as JSON in storeDetails and sent on with the cart when Next is
 * pressed.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.StoreListResponse
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.presenter.StoreListPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.StoreListView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.activity_select_store.*

class SelectStoreActivity : AppCompatActivity(), View.OnClickListener, StoreListView, OnLoadmoreListener, SwipeRefreshLayout.OnRefreshListener   {

    // Shared with the adapter as its AdapterList. It must be assigned in FirstLoad before any
    // presenter callback or load-more event reads it.
    lateinit var dataList: ArrayList<StoreListResponse>
    lateinit var storeListPresenter: StoreListPresenter
    var orderList: ArrayList<CartListData>? = null
    private var context: Context? = null
    // JSON of the selected store. It stays empty until a non-empty page arrives or the user taps a
    // row, and a refresh does not clear it.
    var storeDetails = ""
    // Index of the first store to request: 0 for the first page, otherwise the number of stores
    // already held.
    var offset = 0
    var storeListAdapter: StoreListAdpater? = null
    var isProductCart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_store)
        context = this
      var mToolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.title = getString(R.string.select_store)

        // The intent map is optional. When present, JSON_DATA holds the cart as a JSON string,
        // which Gson turns back into a list (Gson builds an ArrayList for a List target). If the
        // IS_PRODUCT key exists, it must map to a non-null Boolean.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val dataIntent = intent.getSerializableExtra(INTENT_DATA)
            val data = dataIntent as HashMap<String, Any>
            if (data.containsKey("JSON_DATA")) {
                this.orderList = Gson().fromJson<List<CartListData>>(data["JSON_DATA"].toString(), object : TypeToken<List<CartListData>>() {}.type) as ArrayList<CartListData>
            }
            if (data.containsKey("IS_PRODUCT")) {
                isProductCart = (data["IS_PRODUCT"] as Boolean?)!!
            }

        }
        FirstLoad()
    }

    /**
     * get Data Store List
     */
    private fun FirstLoad() {

        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE

        dataList = ArrayList()
        storeListAdapter = StoreListAdpater(context!!, dataList)
        setLinearLayoutManager(context as Activity, rvStoreList, RecyclerView.VERTICAL)
        rvStoreList.adapter = storeListAdapter

        // The smart refresh layout is used only for load-more, and pull-to-refresh is left to
        // swipeRefreshLayout, so one gesture does not start two reloads.
        RefreshLayoutHelper.initToLoadMoreStyle(smartRefresh, this)
        smartRefresh.setEnableRefresh(false)

        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)

        //Api call to get store list
        offset = 0
        // The presenter is created here, so onLoadmore and onRefresh depend on FirstLoad having
        // run first.
        storeListPresenter = StoreListPresenter(this.context!!, this)
        storeListPresenter.getStoreList(offset.toString())


        imgBack.setOnClickListener(this)
        btnNext.setOnClickListener(this)

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onTwiceClick(v)
                onBackPressed()
            }
            R.id.btnNext -> {
                onTwiceClick(v)
                val data = HashMap<String, Any>()
                // Gson writes a null orderList as the text null, so the next screen gets that
                // string when no cart was passed in.
                data["JSON_DATA"] = Gson().toJson(orderList).toString()
                data["STORE_DETAILS"] = storeDetails
                data["IS_STORE"] = true
                data["IS_PRODUCT"] = isProductCart
                data["CHECk_FROM_BUY"] = "Product"
                NewIntentWithData(this, ConfirmTransaction::class.java, data, false, false)
            }
        }
    }


    override fun showProgress() {
    }

    // Stops whichever indicator started the request: the swipe spinner after a refresh, or the
    // smart layout's footer after a load-more.
    override fun hideProgress() {
        swipeRefreshLayout.isRefreshing = false
        if (smartRefresh.isLoading) {
            smartRefresh.finishLoadmore()
        }
    }

    override fun successStoreListResponse(data: List<StoreListResponse>) {
        rvStoreList.isNestedScrollingEnabled = true

        // An empty list marks a first page, which happens on first load and after onRefresh clears
        // the list. For example, a first page of 10 stores marks store 0 as selected and stores
        // its JSON. A later load-more then asks from offset 10 and appends the next page through
        // the adapter.
        if (dataList.isEmpty()) {
            if (data.isNotEmpty()) {
                data[0].isSelect = true
                storeDetails = Gson().toJson(data[0]).toString()
            }
            dataList.addAll(data)
            // A new adapter is attached around the same dataList instance, so AdapterList and
            // dataList remain one list.
            storeListAdapter = StoreListAdpater(context!!, dataList)
            rvStoreList.adapter = storeListAdapter
        } else {
            storeListAdapter!!.AddAdapterList(data as ArrayList<StoreListResponse>)
        }

    }

    override fun errorStoreThrowable(e: Throwable) {
        // Casts the throwable to ANError before passing it to onError. When nothing has loaded
        // yet, an empty adapter is attached again so the list shows no rows.
        onError(context!!, e as ANError)
        if (dataList.isEmpty()) {
            storeListAdapter = StoreListAdpater(context!!, dataList)
            rvStoreList.adapter = storeListAdapter
        }
    }

    //store list adapter
    inner class StoreListAdpater(private val context: Context, list: ArrayList<StoreListResponse>) : RecyclerView.Adapter<StoreListAdpater.ViewHolder>() {
        /**
         * Keeps the reference passed in, not a copy, so additions here also grow the activity's
         * dataList.
         */
        val AdapterList: ArrayList<StoreListResponse> = list

        fun AddAdapterList(list: ArrayList<StoreListResponse>) {
            AdapterList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.item_store_cell, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {

            holder.lblStoreName.text = AdapterList[i].name

            holder.lblStoreAddress.text = AdapterList[i].address
            holder.lblStoreCall.text = AdapterList[i].mobile_no

            val fontCall = ResourcesCompat.getFont(context, R.font.lato_bold)
            val fontMap = ResourcesCompat.getFont(context, R.font.lato_regular)
            holder.lblStoreCall.typeface = fontCall
            holder.imgMapDirection.typeface = fontMap

            if (AdapterList[i].isSelect) {
                holder.imgSelector.visibility = View.VISIBLE
            } else {
                holder.imgSelector.visibility = View.GONE
            }
            // The map direction control is always hidden, and its click listener below does
            // nothing.
            holder.imgMapDirection.visibility = View.GONE

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Selection is single-choice. Every row is cleared, the row at the position
                    // captured when it was bound is marked, its JSON replaces storeDetails, and a
                    // full redraw moves the selector icon.
                    for (storeID in AdapterList) {
                        storeID.isSelect = false
                    }
                    AdapterList[i].isSelect = true
                    storeDetails = Gson().toJson(AdapterList[i]).toString()
                    notifyDataSetChanged()
                }
            })

            holder.imgMapDirection.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                }
            })
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblStoreName: TextView = view.findViewById<TextView>(R.id.lblStoreName)!!
            var lblStoreAddress: TextViewDrawableSize = view.findViewById<TextViewDrawableSize>(R.id.lblStoreAddress)!!
            var lblStoreCall: TextViewDrawableSize = view.findViewById<TextViewDrawableSize>(R.id.lblStoreCall)!!
            var imgMapDirection: TextViewDrawableSize = view.findViewById<TextViewDrawableSize>(R.id.imgMapDirection)!!
            var imgSelector: ImageView = view.findViewById<ImageView>(R.id.imgSelector)!!
        }
    }

    /**
     * loadmore method call
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Uses the number of stores held as the next offset. For example, with 20 stores loaded
        // the request asks for offset 20.
        offset = dataList.size
        storeListPresenter.getStoreList(offset.toString())
    }

    /**
     * refresh method call, reloads the store list from the first page
     */
    override fun onRefresh() {
        // Clearing dataList first makes the next successful response take the first-page path in
        // successStoreListResponse, which selects the first store again.
        offset = 0
        dataList.clear()
        storeListAdapter?.notifyDataSetChanged()
        storeListPresenter.getStoreList(offset.toString())
    }

}
