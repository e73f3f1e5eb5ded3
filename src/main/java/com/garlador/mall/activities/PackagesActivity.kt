/*
 * Shows a searchable two-column grid of trending packages, loaded page by page through
 * PackagesPresenter, which calls back into this activity as its PackagesView. Refresh, clearing
 * the search and search-text changes reset listPackageData to a new empty list, so the next
 * request uses offset "0". Scrolling to the bottom requests the next page, using the current list
 * size as the offset. Responses either install a fresh adapter over listPackageData or append to
 * the current adapter, and tapping a cell opens PackageDetails with that item serialized by Gson.
 */
package com.garlador.mall.activities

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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.presenter.PackagesPresenter
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowHideKeyBoard
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.views.PackagesView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.packages_activity.*

class PackagesActivity : AppCompatActivity(), View.OnClickListener, PackagesView,
    OnLoadmoreListener,
    SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {
    lateinit var context: Context
    lateinit var packagesPresenter: PackagesPresenter
    // Current search term, sent with every page request; empty until the user types.
    var package_name: String = ""
    // Reassigned to a new list on every reset; after the first page it is the same object the
    // adapter holds, so its size tracks how many items are loaded.
    lateinit var listPackageData: ArrayList<PackagesResponse>
    lateinit var packageAdapter: PackagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.packages_activity)
        setSupportActionBar(centerTitleToolbar)
        supportActionBar?.setTitle(R.string.trending_packages)
        context = this
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        FirstLoad()
    }

    fun FirstLoad() {
        //region init
        imgBack.setOnClickListener(this)
        imgClearSearch.setOnClickListener(this)
        // Pull-down refresh is turned off here so that swipeRefreshLayout owns refreshing and
        // smartRefresh only drives load-more.
        smartRefresh.isEnableRefresh = false
        smartRefresh.setEnableOverScrollBounce(true)
        RefreshLayoutHelper.initToLoadMoreStyle(smartRefresh, this)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTitle)
        packageAdapter = PackagesAdapter(context, ArrayList<PackagesResponse>())
        setGridLayoutManager(this, listPackagesData, true, 2)
        listPackagesData.setEmptyView(divNoData)
        listPackagesData.adapter = packageAdapter
        // The presenter must exist before onRefresh runs below, since onRefresh calls it straight
        // away.
        packagesPresenter = PackagesPresenter(context, this)
        //endregion init
        //region firstLoad
        swipeRefreshLayout.isRefreshing = true
        // This is the first place listPackageData is assigned, so it has to run before any
        // load-more or response callback reads it.
        onRefresh()
        //endregion firstLoad
        //region textwatcher
        txtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(search: Editable?) {
                if (TextUtils.isEmpty(search.toString()))
                    imgClearSearch.visibility = View.GONE
                else
                    imgClearSearch.visibility = View.VISIBLE
                val trim = search.toString().trim()
                // Only a change in the trimmed text triggers a request; for example, typing "tea "
                // after "tea" trims to "tea" and sends nothing.
                if (package_name != trim) {
                    package_name = trim.trim()
                    listPackageData = ArrayList<PackagesResponse>()
                    packagesPresenter.getTrendingPackageList(
                        package_name,
                        listPackageData.size.toString()
                    )
                }
            }

            override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //endregion textwatcher
    }

    //region functions
    override fun onRefresh() {
        // A new empty list makes the offset "0"; the grid keeps showing the old adapter's items
        // until the response replaces it.
        listPackageData = ArrayList<PackagesResponse>()
        packagesPresenter.getTrendingPackageList(package_name, listPackageData.size.toString())
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // The offset is the number of items loaded so far; for example, after 20 items the
        // presenter is asked for offset "20".
        packagesPresenter.getTrendingPackageList(package_name, listPackageData.size.toString())
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack -> onBackPressed()
            R.id.imgClearSearch -> {
                // Setting empty text also fires the text watcher, which may already start a
                // request; onRefresh below requests again with the cleared term.
                txtSearch.clearFocus()
                txtSearch.setText("")
                package_name = ""
                ShowHideKeyBoard(this, imgClearSearch, false)
                onRefresh()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Empty text returns without a request, so clearing through this listener never reloads
        // the list.
        if (TextUtils.isEmpty(newText)) {
            return false
        }
        package_name = newText.toString()
        listPackageData = ArrayList<PackagesResponse>()
        packagesPresenter.getTrendingPackageList(package_name, listPackageData.size.toString())
        return false
    }
    //endregion functions

    //region AdapterInterface
    override fun showProgress() {
    }

    override fun hideProgress() {
        // Stops whichever indicator is active: the swipe spinner for a reset, or the load-more
        // footer for paging.
        swipeRefreshLayout.isRefreshing = false
        if (smartRefresh.isLoading)
            smartRefresh.finishLoadmore()
    }

    override fun successPackageResponse(data: List<PackagesResponse>) {
        // An empty list marks the first page after a reset; the new adapter wraps listPackageData
        // itself, so later appends also grow the offset used by onLoadmore.
        if (listPackageData.isEmpty()) {
            listPackageData.addAll(data)
            packageAdapter = PackagesAdapter(context, listPackageData)
            listPackagesData.adapter = packageAdapter
        } else {
            // Later pages are appended through the adapter into the shared list rather than
            // replacing it.
            packageAdapter.AddAdapterList(data as ArrayList<PackagesResponse>)
        }
    }

    override fun errorPackageThrowable(e: Throwable) {
        onError(this, e as ANError)
        // With nothing loaded, an adapter over the empty list replaces the one from the previous
        // search, so stale items stop showing.
        if (listPackageData.isEmpty()) {
            packageAdapter = PackagesAdapter(context, listPackageData)
            listPackagesData.adapter = packageAdapter
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the activity has started finishing, to play the back transition.
        NextPreviousAnimation(this, false, true)
    }
    //endregion AdapterInterface

    inner class PackagesAdapter(
        internal var context: Context,
        internal var AdapterList: ArrayList<PackagesResponse>
    ) :
        RecyclerView.Adapter<PackagesAdapter.ViewHolder>() {


        /**
         * Appends in order and skips any item the list already contains by equals, so an item
         * repeated across pages shows once.
         */
        fun AddAdapterList(list: ArrayList<PackagesResponse>) {
            for (design in list) {
                if (!AdapterList.contains(design)) {
                    AdapterList.add(design)
                }
            }
            // Redraws every cell, not only the new ones.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_package_service_product_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Images that fail to load, including an empty image list where index 0 throws, are
            // logged and the drawable is cleared so a recycled cell does not keep the previous
            // picture.
            try {
                context.LoadImage(
                    AdapterList[position].image[0],
                    holder.imgProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList[position].name
            holder.lblServiceCode.text = AdapterList[position].code
            // The price is shown as the currency symbol, a space, then the price's toString, e.g.
            // symbol plus " 150.0" for a Double 150.0.
            val s = context.getCurrencySymbol() + " "
            holder.lblServicePrice.text = s + AdapterList[position].price.toString()
            //region onclick
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                // Uses the position captured at bind time and the adapter's context cast to
                // Activity to start the details screen.
                override fun onClick(v: View?) {
                    (context as Activity).NewIntentWithData(
                        PackageDetails::class.java,
                        Gson().toJson(AdapterList[position]).toString(),
                        false
                    )
                }
            })
            //endregion onclick
        }

        /**
         * Looks up the four views once per inflated cell so that binding does not search the
         * layout again.
         */
        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            var lblServiceName = view.findViewById<TextView>(R.id.lblServiceName)
            var lblServiceCode = view.findViewById<TextView>(R.id.lblServiceCode)
            var lblServicePrice = view.findViewById<TextView>(R.id.lblServicePrice)
            var imgProductImage = view.findViewById<SquareImageView>(R.id.imgProductImage)
        }
    }
}
