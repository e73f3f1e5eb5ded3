/*
 * Lists car sale ads in a two-column grid and lets the user start a new ad or edit an existing
 * one. SaleCarListPresenter does the loading and calls back through the SaleCarListView methods:
 * successCarSalePost fills the grid, error stops the loading indicators and reports the failure,
 * and successCarSaleDetails passes one ad's details on. Editing takes two steps: the row menu
 * stores the ad id in postAdsId and asks the presenter for details, and the details callback reads
 * that id back, so postAdsId must be set before that callback runs. The CHECk_FROM extra decides
 * where back navigation leads.
 */
package com.garlador.mall.activities.user.carpos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.activities.SaleCarActivity1
import com.garlador.mall.activities.user.carpos.sale.ChooseWorkWithNtiActivity
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CarDetailsResponse
import com.garlador.mall.model.car_sale.PostAdsData
import com.garlador.mall.presenter.user.carpos.SaleCarListPresenter
import com.garlador.mall.utils.CurrencyFormat
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithDataModelStaticKey
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.views.user.carpos.SaleCarListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_sale_car_list.*

class SaleCarListActivity : AppCompatActivity(), SaleCarListView, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    // Set to this activity in onCreate; the adapter uses it for the currency symbol and popup
    // menus, and onBackPressed casts it to Activity.
    lateinit var context: Context
    var presenter: SaleCarListPresenter? = null
    // Stays empty unless the launching intent carries CHECk_FROM; any non-empty value sends back
    // navigation to MainActivity instead of simply finishing.
    private var openActivityHome = ""
    // Written only by the row menu's edit action, just before getCarDetails; successCarSaleDetails
    // reads it, and reading it before any edit would throw UninitializedPropertyAccessException.
    lateinit var postAdsId: String

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_car_list)
        context = this
        val toolbarTitle = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbarTitle)
        val actionbar = supportActionBar
        actionbar!!.title = getString(R.string.your_post_list)
        FirstLoad()
    }

    // Uses the synthetic layout views, so it must run after setContentView.
    private fun FirstLoad() {

        //Initialize Top Bar
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.VISIBLE
        imgMenu.text = getString(R.string.sale)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car, 0, 0, 0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()

        //Create Intent for Open From
        val bundle = intent
        if (bundle != null && bundle.hasExtra("CHECk_FROM")) {
            // getStringExtra returns String?, and toString on a null value yields the text "null",
            // which is non-empty and so still routes back to MainActivity.
            openActivityHome = bundle.getStringExtra("CHECk_FROM").toString()
        }

        //Initialize All VAriable
        presenter = SaleCarListPresenter(this, this)
        presenter!!.getSaleCarList()
        // SmartRefreshLayout's own pull is switched off so that a pull reaches swipeRefreshLayout,
        // which calls onRefresh.
        smartRefresh.setEnableRefresh(false)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTabSelected)

        //Click Listener init
        imgBack.setOnClickListener(this)
        imgMenu.setOnClickListener(this)
        btnCreate.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        val id = vi.id
        if (id == R.id.imgBack) {
            onBackPressed()
        } else if (id == R.id.btnCreate || id == R.id.imgMenu) {
            // The create button and the top-bar sale action lead to the same screen.
            NewIntentWithAnimation(this, ChooseWorkWithNtiActivity::class.java, false, false)
        }
    }

    override fun onBackPressed() {
        if (TextUtils.isEmpty(openActivityHome)) {
            NextPreviousAnimation(this, false, true)
            finish()
        } else {
            // The "Car" key goes along with the intent to MainActivity.
            NewIntentWithDataModelStaticKey(
                context as Activity,
                MainActivity::class.java,
                "Car",
                false,
                true
            )
        }
    }

    override fun onRefresh() {
        // Fetches the whole list again; the result replaces the adapter rather than merging into
        // it.
        presenter!!.getSaleCarList()
    }

    override fun showProgress() {}
    override fun hideProgress() {}
    // A fresh adapter is built on every result, so a refresh fully replaces the shown ads; for
    // example, five ads fill three rows of two columns.
    override fun successCarSalePost(data: List<PostAdsData>) {
        if (data.isNotEmpty()) {
            val carSaleAdapter = PostAdsListAdapter(data)
            setGridLayoutManager(this, recyclerView, true, 2)
            recyclerView.adapter = (carSaleAdapter)
            isDataFound(true)
        } else {
            isDataFound(false)
        }
        // Runs on both branches so the refresh indicators stop whether or not ads came back.
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
    }

    // Sends the fetched details back to the caller as JSON under "EDIT", with the id under
    // "EDIT_ID", then closes this screen. Unless the caller is the sale form itself, the form is
    // opened with them, to edit the ad.
    override fun successCarSaleDetails(data: CarDetailsResponse) {
        val intent = Intent()
        intent.putExtra("EDIT", Gson().toJson(data).toString())
        intent.putExtra("EDIT_ID",postAdsId)
        setResult(Activity.RESULT_OK,intent)
        // callingActivity is null when this screen was opened with plain startActivity, so the
        // check passes and the sale form opens with the same extras; when the sale form started it
        // for a result, only the result is delivered.
        if (callingActivity?.className != SaleCarActivity1::class.java.name) startActivity(Intent(this, SaleCarActivity1::class.java).putExtras(intent))
        finish()
    }

    override fun error(e: Throwable) {
        // Only while no ad has been listed does a failure show the no-data view.
        if (recyclerView.adapter == null) isDataFound(false)
        HideSwipeBottomLoading(this, swipeRefreshLayout, smartRefresh)
        onError(this, e as ANError)
    }

    // Switches between the grid and the no-ads view; the sale action in the top bar is visible
    // only together with the grid.
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            llNoAds.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            imgMenu.visibility = View.VISIBLE
        } else {
            llNoAds.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            imgMenu.visibility = View.GONE
        }
    }

    // An inner class, so the row handlers can reach the activity's context, presenter and
    // postAdsId.
    inner class PostAdsListAdapter(private val AdapterList: List<PostAdsData>) : RecyclerView.Adapter<PostAdsListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_post_ads_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]
            holder.tvTitle.text = data.ad_title
            holder.tvPrice.text =
                getCurrencySymbol(context) + " " + CurrencyFormat(data.sell_price.toInt())
            // When img is null, no image load is started for this row.
            if (data.img != null) {
                LoadImage(this@SaleCarListActivity, data.img, holder.img)
            }
            holder.tvPostStatus.text = data.status
            // color_code has to be a string Color.parseColor accepts, such as "#RRGGBB", or it
            // throws IllegalArgumentException.
            holder.tvPostStatus.setTextColor(Color.parseColor(data.color_code))
            holder.itemView.setOnClickListener {
            }
            holder.imgOption.setOnClickListener {
                val popup = PopupMenu(context, holder.imgOption)
                //inflating menu from xml resource
                popup.menuInflater.inflate(R.menu.pos_ads_menu, popup.menu)
                //adding click listener
                popup.setOnMenuItemClickListener { item ->
                    val id_item = item.itemId
                    if (id_item == R.id.edit) {
                        // Stored on the activity because the presenter's details callback does not
                        // carry the id.
                        postAdsId = data.id
                        // The answer arrives in successCarSaleDetails, or in error if the request
                        // fails.
                        presenter!!.getCarDetails(postAdsId)

                    } else if (id_item == R.id.remove) {
                        ToastMessage(this@SaleCarListActivity, getString(R.string.remove))
                    }
                    // Returning true marks the menu click as handled.
                    true
                }
                //displaying the popup
                popup.show()
            }
        }

        /**
         * Looks up each row's views once, when the row view is created, so binding only sets their
         * content.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvTitle: TextView = view.findViewById(R.id.tvTitle)
            var tvPrice: TextView = view.findViewById(R.id.tvPrice)
            var img: SquareImageView = view.findViewById(R.id.img)
            var imgOption: SquareImageView = view.findViewById(R.id.imgOption)
            var tvPostStatus: TextView = view.findViewById(R.id.tvPostStatus)
        }
    }
}
