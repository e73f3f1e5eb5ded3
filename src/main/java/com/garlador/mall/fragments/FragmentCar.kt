/*
 * Shows used cars loaded through CarListPresenter as a list, a grid or a gallery, and lets the
 * user switch layout, filter results and open a car's details. onViewCreated calls FirstLoad,
 * which creates the presenter, wires the buttons and calls onRefresh. onRefresh passes the saved
 * userFilter JSON to callAPI, which turns it into range and id-list arguments for getCarList. The
 * presenter answers through successCarListResponse or one of the error callbacks, and the results
 * land in dataList. setAdapter then rebuilds the adapter for the layout mode stored through
 * setAdsView/getAdsView, which every redraw reads back.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.activities.authentication.SignNewActivity
import com.garlador.mall.activities.car.CarDetailsActivity
import com.garlador.mall.activities.car.FilterActivity
import com.garlador.mall.activities.user.carpos.SaleCarListActivity
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CarListData
import com.garlador.mall.model.car_sale.UsedCarResponse
import com.garlador.mall.model.car_sale.UserFilterData
import com.garlador.mall.presenter.CarListPresenter
import com.garlador.mall.utils.GALLERY
import com.garlador.mall.utils.GRID
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LIST
import com.garlador.mall.utils.HideSwipeBottomLoading
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.CurrencyFormat
import com.garlador.mall.utils.NewIntentWithAnimation
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.utils.getAdsView
import com.garlador.mall.utils.setAdsView
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getIsLoginSuccess
import com.garlador.mall.views.CarListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

class FragmentCar : Fragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CarListView {
    /**
     * Created in FirstLoad before the first onRefresh, because callAPI uses it right away.
     */
    lateinit var carListPresenter: CarListPresenter
    /**
     * Replaced with a new instance on every setAdapter call, since each adapter picks its cell
     * layout when it is built.
     */
    private var carListAdapter: CarListAdspter? = null
    /**
     * Only set and cleared inside initPopupWindowView and its listeners.
     */
    internal var popupWindow: PopupWindow? = null
    /**
     * Request code for FilterActivity; onActivityResult only reacts to results carrying this code.
     */
    val REQUEST_FILTER = 111
    /**
     * JSON array of UserFilterData returned by the filter screen; sent back to that screen when it
     * reopens and parsed by callAPI on every refresh.
     */
    var userFilter = ""
    /**
     * Stays uninitialized until the first successful response; setAdapter checks isInitialized
     * before reading it.
     */
    lateinit var dataList: List<CarListData>
    companion object {
        @JvmStatic
        fun newInstance() = FragmentCar().apply { arguments = Bundle().apply {} }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_car, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.used_car)
        FirstLoad()
    }

    /**
     * Must run after the view exists, since every step looks up views through requireView.
     */
    fun FirstLoad() {
        // Creates the presenter first, because onRefresh a few lines below can call callAPI, which
        // uses carListPresenter.
        carListPresenter = CarListPresenter(requireContext(), this)
        // imgMenu is hidden here, but onResume runs after onViewCreated and makes it visible with
        // the post-list label, so that label is what the user ends up seeing.
        requireView().findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.GONE
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).text = getString(R.string.sale)
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car, 0, 0, 0)
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).initCompoundDrawableSize()
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).initCompoundDrawablePadding()

        // Checked once here; the result decides which panel shows after the listeners are
        // attached.
        val isNetworkAvailable = isNetworkConnectionAvailable(context as Activity)
        // Pull-to-refresh is left to swipeRefreshLayout; smartRefresh is only handed to
        // HideSwipeBottomLoading to stop its loading state.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableRefresh(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorTitle)
        // Setting isRefreshing from code does not fire the refresh listener, so onRefresh is
        // called by hand on the next line to start the first load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        onRefresh()
        // Highlights the button for the saved layout mode; the !! requires getAdsView to return a
        // stored mode.
        SelectedView(getAdsView(requireContext())!!)

        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).setOnClickListener(this)
        requireView().findViewById<TextViewDrawableSize>(R.id.imgFilter).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnList).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnGrid).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnGallery).setOnClickListener(this)

        // Online, the recycler is shown even before data arrives. Offline, the no-data panel is
        // shown and onRefresh has already stopped the spinner.
        if (isNetworkAvailable)
            isDataFound(true)
        else
            isDataFound(false)
    }

    /**
     * Runs on every return to this screen, so the menu button is reset to visible with the
     * post-list text and the car icon each time.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.VISIBLE
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).text = getString(R.string.your_post_list)
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car, 0, 0, 0)
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).initCompoundDrawableSize()
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).initCompoundDrawablePadding()
    }

    /**
     * Every branch checks the network first and does nothing when offline.
     */
    override fun onClick(v: View?) {
        val isNetworkAvailable = isNetworkConnectionAvailable(context as Activity)
        when (v!!.id) {
            // All three layout buttons work the same way: store the mode, highlight its button,
            // then rebuild the adapter so the new cell layout takes effect.
            R.id.btnList -> {
                if (isNetworkAvailable) {
                    setAdsView(requireContext(), LIST)
                    SelectedView(getAdsView(requireContext())!!)
                    setAdapter()
                }
            }
            R.id.btnGrid -> {
                if (isNetworkAvailable) {
                    setAdsView(requireContext(), GRID)
                    SelectedView(getAdsView(requireContext())!!)
                    setAdapter()
                }
            }
            R.id.btnGallery -> {
                if (isNetworkAvailable) {
                    setAdsView(requireContext(), GALLERY)
                    SelectedView(getAdsView(requireContext())!!)
                    setAdapter()
                }
            }

            // A logged-in user goes to their own sale list; anyone else goes to the sign-in
            // screen.
            R.id.imgMenu -> {
                if (isNetworkAvailable) {
                    if (getIsLoginSuccess(requireContext())) {
                        NewIntentWithData(context as Activity, SaleCarListActivity::class.java, true, false)
                    } else {
                        NewIntentWithAnimation(context as Activity, SignNewActivity::class.java, true, false)
                    }
                }
            }
            // Passes the current userFilter so the filter screen can show what is already
            // selected; the answer comes back through onActivityResult.
            R.id.imgFilter -> {
                if (isNetworkAvailable) {
                    startActivityforResultWithData(context as Activity, FilterActivity::class.java, REQUEST_FILTER, userFilter, false)
                }
            }
        }
    }

    /**
     * Called by a pull-down and from FirstLoad. Offline, it only hides the loading indicators, so
     * the list on screen stays as it was.
     */
    override fun onRefresh() {
        if (isNetworkConnectionAvailable(context as Activity))
            callAPI(userFilter)
        else
            HideSwipeBottomLoading(requireContext(), requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh))

    }

    /**
     * Picks the layout manager from the stored mode: GRID gets two columns, while LIST and GALLERY
     * both use a linear manager and differ only in the cell layout the adapter inflates.
     */
    private fun setAdapter() {
        // An uninitialized or empty dataList switches to the no-data panel and leaves the old
        // adapter in place.
        if (::dataList.isInitialized && dataList.isNotEmpty()) {
            when (getAdsView(requireContext())!!) {
                GRID -> setGridLayoutManager(requireContext(), requireView().findViewById(R.id.recyclerView), true, 2)
                else -> setLinearLayoutManager(requireContext(), requireView().findViewById(R.id.recyclerView), 0)
            }
            carListAdapter = CarListAdspter(requireContext(), dataList, getAdsView(requireContext())!!)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = carListAdapter
            isDataFound(true)
        } else
            isDataFound(false)
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * The view check guards against a response arriving after the view is gone, where requireView
     * would throw.
     */
    override fun successCarListResponse(response: UsedCarResponse) {
        if (view == null) return
        HideSwipeBottomLoading(requireContext(), requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh))
        // dataList is reset before the null check, so a response without data leaves an empty list
        // for any later setAdapter call.
        dataList = ArrayList()
        carListAdapter?.notifyDataSetChanged()

        if (response.data != null) {
            dataList = response.data!!
            // The header shows the server total, not the size of this page; for example, a
            // recordsTotal of 25 shows "25 Ads".
            requireView().findViewById<TextView>(R.id.tvAdsCount).text = "${response.recordsTotal} Ads"
            setAdapter()
        } else
            isDataFound(false)
    }

    /**
     * Shows the no-data panel, reports the error through onError and stops both loading
     * indicators. The cast requires the presenter to deliver an ANError.
     */
    override fun error(e: Throwable) {
        if (view == null) return
        isDataFound(false)
        onError(requireContext(), e as ANError)
        HideSwipeBottomLoading(requireContext(), requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh))
    }

    /**
     * Handled exactly like error.
     */
    override fun errorTrendingCar(e: Throwable) {
        if (view == null) return
        isDataFound(false)
        onError(requireContext(), e as ANError)
        HideSwipeBottomLoading(requireContext(), requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh))
    }

    /**
     * The show mode is fixed for the adapter's lifetime, which is why setAdapter builds a new
     * adapter whenever the mode changes.
     */
    inner class CarListAdspter(var context: Context, private val AdapterList: List<CarListData>, private val show: Int) : RecyclerView.Adapter<CarListAdspter.ViewHolder>() {
        /**
         * show must be GALLERY, LIST or GRID; any other value leaves cellView null, and the !!
         * below throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            var cellView: View? = null
            when (show) {
                GALLERY -> cellView = LayoutInflater.from(parent.context).inflate(R.layout.item_car_cell_gallery, parent, false)
                LIST -> cellView = LayoutInflater.from(parent.context).inflate(R.layout.item_car_cell_list, parent, false)
                GRID -> cellView = LayoutInflater.from(parent.context).inflate(R.layout.item_car_cell_grid, parent, false)
            }

            return ViewHolder(cellView!!)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = AdapterList[position]

            // Only the first image is shown. If img is empty, the failure is logged and LoadImage is
            // not called.
            try {
                val imgPath = data.img[0].imagename
                LoadImage(context, imgPath, holder.imgCar)
            } catch (e: Exception) {
                holder.imgCar.setImageDrawable(null)
                Log.d("ImageNotFound", e.toString())
            }

            // The price is the currency symbol followed by CurrencyFormat's text, and the
            // kilometres use the same formatter with a km suffix.
            holder.tvSellPrice.text = "${getCurrencySymbol(this.context)} ${CurrencyFormat(data.sell_price)}"
            holder.tvYear.text = "${data.year}"
            holder.tvKMS.text = "${CurrencyFormat(data.kms_driven)} km"
            holder.tvTitle.text = data.ad_title

            // Opens the detail screen for this ad, passing its id and first image name in a map
            // that travels as a single Serializable extra under INTENT_DATA.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val map = HashMap<String, Any?>()
                    map["PREVIEW_ID"] = data.ad_id
                    map["IS_PREVIEW"] = false
                    // Falls back to empty text when the ad has no images, so the click still works
                    // where the image load above failed.
                    map["CAR_IMAGE_PREVIEWS"] = data.img.firstOrNull()?.imagename ?: ""
                    val transitionName = "carDetailsViewPager"
                    val transitionHolder = holder.imgCar
                    val intent = Intent(context, CarDetailsActivity::class.java)
                    intent.putExtra(INTENT_DATA, map as Serializable)
                    // A shared-element transition from this row's image; the detail screen must
                    // give its target view the same transition name for the two to be paired.
                    val options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionHolder, transitionName)

                    startActivity(intent, options.toBundle())
                }
            })
        }

        /**
         * Each child view is looked up once per inflated cell and reused across binds.
         */
        inner class ViewHolder(cellView: View) : RecyclerView.ViewHolder(cellView) {
            var imgCar = cellView.findViewById<ImageView>(R.id.imgCar)
            var tvSellPrice = cellView.findViewById<TextView>(R.id.tvSellPrice)
            var tvYear = cellView.findViewById<TextView>(R.id.tvYear)
            var tvKMS = cellView.findViewById<TextView>(R.id.tvKMS)
            var tvTitle = cellView.findViewById<TextView>(R.id.tvTitle)
            var llCarList = cellView.findViewById<LinearLayout>(R.id.llCarList)
        }
    }

    /**
     * Toggles between the no-data panel and the recycler; exactly one of the two is visible after
     * each call.
     */
    fun isDataFound(isDataFound: Boolean) {
        if (isDataFound) {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
    }

    /**
     * Only the active mode's button gets white text and a filled background; the other two get
     * header-coloured text and white backgrounds. A value outside the three modes changes nothing.
     */
    fun SelectedView(show: Int) {
        if (show == LIST) {
            requireView().findViewById<Button>(R.id.btnList).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            requireView().findViewById<Button>(R.id.btnGrid).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorListHeaderText))
            requireView().findViewById<Button>(R.id.btnGallery).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorListHeaderText))

            requireView().findViewById<Button>(R.id.btnList).setBackgroundResource(R.drawable.button_curve_left)
            requireView().findViewById<Button>(R.id.btnGrid).setBackgroundResource(R.drawable.button_curve_both_white)
            requireView().findViewById<Button>(R.id.btnGallery).setBackgroundResource(R.drawable.button_curve_right_white)

        } else if (show == GRID) {
            requireView().findViewById<Button>(R.id.btnList).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorListHeaderText))
            requireView().findViewById<Button>(R.id.btnGrid).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            requireView().findViewById<Button>(R.id.btnGallery).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorListHeaderText))

            requireView().findViewById<Button>(R.id.btnList).setBackgroundResource(R.drawable.button_curve_left_white)
            requireView().findViewById<Button>(R.id.btnGrid).setBackgroundResource(R.drawable.button_curve_both)
            requireView().findViewById<Button>(R.id.btnGallery).setBackgroundResource(R.drawable.button_curve_right_white)

        } else if (show == GALLERY) {
            requireView().findViewById<Button>(R.id.btnList).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorListHeaderText))
            requireView().findViewById<Button>(R.id.btnGrid).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorListHeaderText))
            requireView().findViewById<Button>(R.id.btnGallery).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))

            requireView().findViewById<Button>(R.id.btnList).setBackgroundResource(R.drawable.button_curve_left_white)
            requireView().findViewById<Button>(R.id.btnGrid).setBackgroundResource(R.drawable.button_curve_both_white)
            requireView().findViewById<Button>(R.id.btnGallery).setBackgroundResource(R.drawable.button_curve_right)

        }
    }

    /**
     * Builds and shows a dropdown offering filter and the three layout modes, anchored under
     * imgFilter.
     */
    fun initPopupWindowView() {
        val inflater = layoutInflater
        val customView = inflater.inflate(R.layout.layout_popup, null, false)
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The size follows the screen; for example, a 1080x1920 display gives a 540 px wide and
        // 426 px high popup, since 1920 / 4.5 = 426.67 is truncated.
        val width = displayMetrics.widthPixels / 2
        val height = displayMetrics.heightPixels / 4.5

        popupWindow = PopupWindow(customView, width, height.toInt())
        popupWindow!!.isOutsideTouchable = true

        val imgFilter = requireView().findViewById<TextViewDrawableSize>(R.id.imgFilter).height / 2
        val txtBottom = requireView().findViewById<TextViewDrawableSize>(R.id.imgFilter).height / 2
        // Both halves come from the same height, so the vertical offset is always 0.
        val y = imgFilter - txtBottom
        popupWindow!!.showAsDropDown(requireView().findViewById<TextViewDrawableSize>(R.id.imgFilter), 0, y)

        // Any touch that reaches the popup's root dismisses it and clears popupWindow. Returning
        // false leaves the event unconsumed.
        customView.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (popupWindow != null && popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                    popupWindow = null
                }
                return false
            }
        })

        // Each option dismisses the popup first. The layout options store the new mode and rebuild
        // the adapter, but unlike the toolbar buttons they do not call SelectedView.
        customView.findViewById<LinearLayout>(R.id.llFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
                startActivityforResultWithData(context as Activity, FilterActivity::class.java, REQUEST_FILTER, userFilter, false)
            }
        })
        customView.findViewById<LinearLayout>(R.id.llList).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
                setAdsView(requireContext(), LIST)
                setAdapter()
            }
        })
        customView.findViewById<LinearLayout>(R.id.llGrid).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
                setAdsView(requireContext(), GRID)
                setAdapter()
            }
        })
        customView.findViewById<LinearLayout>(R.id.llGallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
                setAdsView(requireContext(), GALLERY)
                setAdapter()
            }
        })
        popupWindow!!.showAsDropDown(customView)
    }

    /**
     * Only an OK result for REQUEST_FILTER counts; a cancelled filter screen keeps the previous
     * userFilter and list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_FILTER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is missing, toString on the null value stores the four-letter
                    // text null. The new filter is kept for later refreshes and the list is
                    // requested again right away.
                    userFilter = data?.getStringExtra("USER_FILTER").toString()
                    callAPI(userFilter)
                }
            }
        }
    }

    /**
     * Each argument starts as an empty string and stays empty when its filter type is absent or
     * the JSON parses to null, so getCarList always receives all twelve values.
     */
    private fun callAPI(userFilter: String) {
        var minYear: String = ""
        var maxYear: String = ""
        var minPrice: String = ""
        var maxPrice: String = ""
        var minKms: String = ""
        var maxKms: String = ""
        var brandArray: String = ""
        var modelArray: String = ""
        var featuresArray: String = ""
        var fuelArray: String = ""
        var typeoffuelArray: String = ""
        var colorArray: String = ""

        // TypeToken keeps the generic element type, so Gson builds UserFilterData objects instead
        // of plain maps.
        val json = Gson().fromJson<ArrayList<UserFilterData>>(userFilter, object : TypeToken<ArrayList<UserFilterData>>() {}.type)
        if (json != null) {
            // Type codes map to arguments as follows: 5 is kilometres, 4 is price and 6 is year,
            // each a min/max range; 7, 9, 8, 2, 3 and 1 are brand, model, features, fuel, type of
            // fuel and colour id lists.
            val kmData = json.filter { it.type == 5 }
            // For range types only the first matching entry is used; later duplicates are ignored.
            if (kmData.isNotEmpty()) {
                minKms = "${kmData[0].min_value}"
                maxKms = "${kmData[0].max_value}"
            }

            val priceData = json.filter { it.type == 4 }
            if (priceData.isNotEmpty()) {
                minPrice = "${priceData[0].min_value}"
                maxPrice = "${priceData[0].max_value}"
            }

            val yearData = json.filter { it.type == 6 }
            if (yearData.isNotEmpty()) {
                minYear = "${yearData[0].min_value}"
                maxYear = "${yearData[0].max_value}"
            }

            // Multi-select filters are sent as a comma-separated list of quoted ids
            val brandData = json.filter { it.type == 7 }
            if (brandData.isNotEmpty()) {
                brandArray = ""
                // Each id is quoted and appended after a comma, except the first. For example,
                // brand ids 3 and 8 give '3','8', and a single id 5 gives '5'.
                for (pos in 0 until brandData.size) {
                    var id = "'${brandData[pos].id}'"
                    if (pos != 0)
                        id = "$brandArray,${id}"
                    brandArray = id
                }
            }
            // Same quoting and joining as brands, for type 9.
            val modelData = json.filter { it.type == 9 }
            if (modelData.isNotEmpty()) {
                modelArray = ""
                for (pos in 0 until modelData.size) {
                    var id = "'${modelData[pos].id}'"
                    if (pos != 0)
                        id = "$modelArray,${id}"
                    modelArray = id
                }
            }
            // Same quoting and joining as brands, for type 8.
            val featuresData = json.filter { it.type == 8 }
            if (featuresData.isNotEmpty()) {
                featuresArray = ""
                for (pos in 0 until featuresData.size) {
                    var id = "'${featuresData[pos].id}'"
                    if (pos != 0)
                        id = "$featuresArray,${id}"
                    featuresArray = id
                }
            }
            // Same quoting and joining as brands, for type 2.
            val fuelData = json.filter { it.type == 2 }
            if (fuelData.isNotEmpty()) {
                fuelArray = ""
                for (pos in 0 until fuelData.size) {
                    var id = "'${fuelData[pos].id}'"
                    if (pos != 0)
                        id = "$fuelArray,${id}"
                    fuelArray = id
                }
            }

            // Same quoting and joining as brands, for type 3.
            val typeoffuelData = json.filter { it.type == 3 }
            if (typeoffuelData.isNotEmpty()) {
                typeoffuelArray = ""
                for (pos in 0 until typeoffuelData.size) {
                    var id = "'${typeoffuelData[pos].id}'"
                    if (pos != 0)
                        id = "$typeoffuelArray,${id}"
                    typeoffuelArray = id
                }
            }


            // Same quoting and joining as brands, for type 1.
            val colorData = json.filter { it.type == 1 }
            if (colorData.isNotEmpty()) {
                colorArray = ""
                for (pos in 0 until colorData.size) {
                    var id = "'${colorData[pos].id}'"
                    if (pos != 0)
                        id = "$colorArray,${id}"
                    colorArray = id
                }
            }
        }
        // The argument order must match getCarList's parameters: kilometres, price, year, then the
        // six id lists.
        carListPresenter.getCarList(minKms, maxKms, minPrice, maxPrice, minYear, maxYear, brandArray, modelArray, featuresArray, fuelArray, typeoffuelArray, colorArray)
    }

}
