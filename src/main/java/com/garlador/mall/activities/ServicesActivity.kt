/*
 * Shows a searchable two-column grid of trending services fetched page by page through
 * ServicesPresenter, which answers through the ServicesView callbacks. Every request sends the
 * current search term and the size of servicesList as the offset, so refresh and new searches
 * first swap in an empty list to ask from offset 0. The first successful page becomes the list the
 * adapter holds, and later pages are appended to that same list through the adapter, which is what
 * makes the next load-more offset grow. Pull-to-refresh comes from the SwipeRefreshLayout, paging
 * from the SmartRefreshLayout, and hideProgress stops both indicators.
 */
package com.garlador.mall.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.EmptyRecyclerView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.presenter.ServicesPresenter
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowHideKeyBoard
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.views.ServicesView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener

class ServicesActivity : AppCompatActivity(), ServicesView, OnLoadmoreListener,
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener,
    SearchView.OnQueryTextListener {

    lateinit var context: Context
    lateinit var servicesPresenter: ServicesPresenter
    lateinit var serviceListAdapter: ServiceListAdpater
    /**
     * Rows of the current query; once the first page arrives the adapter keeps this same object,
     * so its size is the offset for the next page, e.g. 20 loaded rows sends offset "20".
     */
    lateinit var servicesList: ArrayList<ServicesResponse>
    /**
     * Search term sent with every request; stays "" until text is entered.
     */
    var services_name: String = ""


    /**
     * Grid adapter over a list it shares with the activity rather than copying, since init stores
     * the passed reference.
     */
    @SuppressLint("NotifyDataSetChanged")
    inner class ServiceListAdpater(
            var context: Context,
            AdapterList: ArrayList<ServicesResponse>
    ) : RecyclerView.Adapter<ServiceListAdpater.ViewHolder>() {
        val AdapterList: ArrayList<ServicesResponse>

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_package_service_product_cell, parent, false)
            return ViewHolder(view)
        }

        /**
         * Appends a later page, skipping any item the list already contains, then redraws the
         * whole grid. Because AdapterList is the activity's servicesList, this also advances the
         * load-more offset.
         */
        fun AddAdapterList(response: ArrayList<ServicesResponse>) {
            for (c in response) {
                if (!AdapterList.contains(c)) {
                    AdapterList.add(c)
                }
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // image[0] throws when a service has no images; the catch then clears the view so a
            // recycled cell does not keep the previous service's picture.
            try {
                LoadImage(context, AdapterList[position].image[0], holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", "" + e)
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList[position].name
            holder.lblServiceCode.text = AdapterList[position].code
            holder.lblServicePrice.text =
                    getCurrencySymbol(context) + " " + AdapterList[position].price
            // Opens ServiceDetails with the item serialised to JSON under "Service" and IsPackage
            // set to false, using the position captured when this cell was bound.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val extras: HashMap<String, Any> = HashMap<String, Any>()
                    extras["IsPackage"] = false
                    extras["Service"] = Gson().toJson(AdapterList[position]).toString()
                    // The adapters here are always built with the activity as context, so this
                    // cast holds for them.
                    NewIntentWithData(
                            context as Activity,
                            ServiceDetails::class.java,
                            extras, false, false
                    )
                }
            })
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView
            var lblServiceCode: TextView
            var lblServicePrice: TextView
            var imgProductImage: SquareImageView

            init {
                lblServiceName = view.findViewById(R.id.lblServiceName)
                lblServiceCode = view.findViewById(R.id.lblServiceCode)
                lblServicePrice = view.findViewById(R.id.lblServicePrice)
                imgProductImage = view.findViewById(R.id.imgProductImage)
            }
        }

        init {
            this.AdapterList = AdapterList
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.garlador.mall.R.layout.service_activity)
        setSupportActionBar(findViewById<CenterTitleToolbar>(com.garlador.mall.R.id.centerTitleToolbar))
        val actionBar = supportActionBar
        actionBar?.setTitle(com.garlador.mall.R.string.trending_services)
        context = this

        val imgBack = findViewById<TextViewDrawableSize>(com.garlador.mall.R.id.imgBack)
        imgBack.visibility = View.VISIBLE
        val imgMenu = findViewById<TextViewDrawableSize>(com.garlador.mall.R.id.imgMenu)
        imgMenu.visibility = View.GONE
        FirstLoad()
    }

    /**
     * Wires listeners and views, then starts the first load; servicesPresenter must exist before
     * onRefresh runs because onRefresh calls it.
     */
    fun FirstLoad() {

        // Implementing Click Event
        findViewById<TextViewDrawableSize>(com.garlador.mall.R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(com.garlador.mall.R.id.imgClearSearch).setOnClickListener(this)

        val refreshLayout = findViewById<SmartRefreshLayout>(com.garlador.mall.R.id.smartRefresh)
        // Pull-to-refresh is left to the SwipeRefreshLayout; the SmartRefreshLayout only supplies
        // load-more, with this activity as its OnLoadmoreListener.
        refreshLayout.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(com.garlador.mall.R.id.smartRefresh).setEnableOverScrollBounce(
                true
        )
        RefreshLayoutHelper.initToLoadMoreStyle(
                findViewById<SmartRefreshLayout>(com.garlador.mall.R.id.smartRefresh),
                this
        )
        findViewById<SwipeRefreshLayout>(com.garlador.mall.R.id.swipeRefreshLayout).setOnRefreshListener(
                this
        )
        findViewById<SwipeRefreshLayout>(com.garlador.mall.R.id.swipeRefreshLayout).setColorSchemeResources(
                com.garlador.mall.R.color.colorTitle
        );
        // Placeholder adapter over an empty list so the grid and its empty view work before the
        // first reply; successServiceResponse replaces it.
        serviceListAdapter = ServiceListAdpater(context, ArrayList())
        setGridLayoutManager(
                this,
                findViewById(com.garlador.mall.R.id.listServices),
                true,
                2
        ) // RecyclerView Layout Binding Type
        findViewById<EmptyRecyclerView>(com.garlador.mall.R.id.listServices).emptyView =
                findViewById<RelativeLayout>(com.garlador.mall.R.id.divNoData)
        findViewById<EmptyRecyclerView>(com.garlador.mall.R.id.listServices).adapter = serviceListAdapter
        servicesPresenter = ServicesPresenter(context, this)
        // Set by hand because calling onRefresh directly does not start the SwipeRefreshLayout
        // spinner.
        findViewById<SwipeRefreshLayout>(com.garlador.mall.R.id.swipeRefreshLayout).isRefreshing = true
        onRefresh()

        findViewById<EditText>(com.garlador.mall.R.id.txtSearch).addTextChangedListener(object :
                TextWatcher {
            override fun onTextChanged(
                    binder: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }

            override fun beforeTextChanged(
                    binder: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun afterTextChanged(binder: Editable?) {
                // Clear icon shows only while the box has text.
                if (TextUtils.isEmpty(binder.toString())) {
                    findViewById<ImageView>(com.garlador.mall.R.id.imgClearSearch).visibility =
                            View.GONE
                } else {
                    findViewById<ImageView>(com.garlador.mall.R.id.imgClearSearch).visibility =
                            View.VISIBLE
                }
                // Compares the trimmed text with the stored term, so trailing spaces alone send
                // nothing: with term "tea", typing "tea " trims back to "tea" and no request goes
                // out, while "teas" stores the new term, resets the list and asks from offset "0".
                if (services_name != binder.toString().trim { it <= ' ' }) {
                    services_name = binder.toString()
                    servicesList = ArrayList()
                    servicesPresenter.getTrendingServiceList(
                            services_name,
                            servicesList.size.toString()
                    )
                }
            }
        })
    }

    // On Refresh
    override fun onRefresh() {
        // A fresh list makes the offset "0"; the old adapter keeps showing the previous rows until
        // a reply rebinds the grid.
        servicesList = ArrayList()
        servicesPresenter.getTrendingServiceList(services_name, servicesList.size.toString())
    }

    // On Load More
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Offset is the number of rows loaded so far, read from the list the adapter appends to.
        servicesPresenter.getTrendingServiceList(services_name, servicesList.size.toString())
    }

    // On Change Search View
    override fun onQueryTextChange(newText: String?): Boolean {
        // Empty text is ignored, so clearing the query here keeps the old term; otherwise the term
        // is replaced and loading restarts from offset 0. Returning false leaves the SearchView's
        // default handling in place.
        return if (TextUtils.isEmpty(newText)) {
            false
        } else {
            services_name = newText.toString()
            servicesList = ArrayList()
            servicesPresenter.getTrendingServiceList(
                    services_name,
                    servicesList.size.toString()
            )
            false
        }
    }

    // Click Event
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        when (v.id) {
            // setText("") fires afterTextChanged, which already resets the term and reloads when
            // it was not empty; services_name is then set to "" again and onRefresh reloads from
            // offset 0.
            com.garlador.mall.R.id.imgClearSearch -> {
                findViewById<EditText>(com.garlador.mall.R.id.txtSearch).clearFocus()
                findViewById<EditText>(com.garlador.mall.R.id.txtSearch).setText("")
                services_name = ""
                ShowHideKeyBoard(
                        this,
                        findViewById<ImageView>(com.garlador.mall.R.id.imgClearSearch),
                        false
                )
                onRefresh()
            }
            com.garlador.mall.R.id.imgBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    /**
     * Empty because the first load sets the SwipeRefreshLayout spinner itself and load-more shows
     * its own indicator.
     */
    override fun showProgress() {}
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun successServiceResponse(data: List<ServicesResponse>) {
        // An empty servicesList means offset 0 was requested, so this reply starts a new result
        // set: the page goes into servicesList and a new adapter over that list replaces the old
        // one, dropping the previous query's rows. If that first page is empty the list stays
        // empty, and the next reply is again treated as a first page.
        if (servicesList.isEmpty()) {
            servicesList.addAll(data)
            serviceListAdapter = ServiceListAdpater(context, servicesList)
            findViewById<EmptyRecyclerView>(com.garlador.mall.R.id.listServices).adapter =
                    serviceListAdapter
        } else {
            // Later pages are merged through the adapter, which also grows servicesList.
            serviceListAdapter.AddAdapterList(data as ArrayList<ServicesResponse>)
        }
    }

    override fun hideProgress() {
        // Stops both indicators, since either a pull-to-refresh or a load-more may have started
        // the request; finishLoadmore runs only while a load-more is in progress.
        findViewById<SwipeRefreshLayout>(com.garlador.mall.R.id.swipeRefreshLayout).isRefreshing = false
        if (findViewById<SmartRefreshLayout>(com.garlador.mall.R.id.smartRefresh).isLoading) {
            findViewById<SmartRefreshLayout>(com.garlador.mall.R.id.smartRefresh).finishLoadmore()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun errorServicesThrowable(t: Throwable) {
        onError(this, t as ANError)
        // After a failed fresh load the old adapter still holds the previous query's rows, so
        // binding an adapter over the empty list clears them and lets the grid show its empty
        // state.
        if (servicesList.isEmpty()) {
            serviceListAdapter = ServiceListAdpater(context, servicesList)
            findViewById<EmptyRecyclerView>(com.garlador.mall.R.id.listServices).adapter =
                    serviceListAdapter
        }
    }
}
