/*
 * Lets the user pick filters for the car listing and hands them back when Done is tapped. onCreate
 * restores earlier picks, opens the first tab, then asks the presenter for the districts of each
 * city, for brands, and for fuel, body and transmission types one after another. Each success
 * callback marks arriving items as picked from userFilterArrayList, appends them to the shared
 * lists and notifies an adapter if a tab has built one. After onCreate, setUserFilterData is the
 * one place here that edits the picks. Filter types 1 to 9 are district, brand, model, price,
 * year, km, fuel, body and transmission.
 */
package com.garlador.mall.activities.car

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.android.material.slider.RangeSlider
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.model.car_sale.CarSellPreviewResponse
import com.garlador.mall.model.car_sale.CarTrimData
import com.garlador.mall.model.car_sale.CarTypeData
import com.garlador.mall.model.car_sale.CarYearData
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.model.car_sale.StateData
import com.garlador.mall.model.car_sale.UserFilterData
import com.garlador.mall.presenter.user.carpos.sale.SaleCarPresenter
import com.garlador.mall.utils.CurrencyFormat
import com.garlador.mall.utils.GALLERY
import com.garlador.mall.utils.GRID
import com.garlador.mall.utils.HONGKONG_ID
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LIST
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setAdsView
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.carpos.sale.SaleCarView

/**
 * Used-car filter screen: one tab per filter (the order FilterTabClickListener expects); returns the
 * picked UserFilterData list as JSON under USER_FILTER.
 */
class FilterActivity : AppCompatActivity(), SaleCarView {
    /**
     * Keys passed to presenter.getCarType; successCarType also uses them to tell which list a
     * reply belongs to.
     */
    val INFO_TYPE_FUEL = "fuel"
    val INFO_TYPE_TRANS = "trans"
    val INFO_TYPE_BODY = "body"

    /**
     * Created in onCreate only after the first tab has been opened.
     */
    lateinit var presenter: SaleCarPresenter
    /**
     * -1 until the first tab is opened in onCreate, so that tab's listener does not skip it.
     */
    var selectedFilter = -1
    /**
     * The only record of picks. It is replaced in onCreate, and Done returns it as JSON.
     */
    var userFilterArrayList = ArrayList<UserFilterData>()
    /**
     * Backing lists shared with the adapters. Callbacks only append to them, so an adapter built
     * over one of them shows new rows after a notify.
     */
    val districtArrayList = ArrayList<DistrictData>()
    val brandArrayList = ArrayList<CarBrandData>()
    val modelArrayList = ArrayList<CarModelData>()
    val fuelArrayList = ArrayList<CarTypeData>()
    val bodyArrayList = ArrayList<CarTypeData>()
    val transmissionArrayList = ArrayList<CarTypeData>()
    /**
     * Null until a tab builds them, so data arriving earlier is stored and the ?. notify is
     * skipped.
     */
    var districtListAdapter: DistrictListAdapter? = null
    var carBrandListAdapter: CarBrandListAdapter? = null
    var modelListAdapter: ModelListAdapter? = null
    var typeListAdapter: TypeListAdapter? = null
    /**
     * The car types load one after another, because successCarType does not say which list it got.
     */
    private var infoType = INFO_TYPE_FUEL
    /**
     * Filter type and id of the range tab last opened by initRangPrice; they default to price.
     */
    private var rangType = 4
    private var rangName = "price"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        supportActionBar!!.title = "Filter"
        findViewById<View>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<View>(R.id.imgBack).setOnClickListener { onBackPressed() }

        // The filters applied last time come back as the JSON FragmentCar holds ("" or "null" at first).
        userFilterArrayList = Gson().fromJson(intent.getStringExtra(INTENT_DATA), UserFilterListType().type) ?: ArrayList()

        // The label follows every change, including setValues in initRangPrice, but only drags by
        // the user store a filter. Dragging price to 1000–5000 stores (4, "price", "price", 0,
        // 1000, 5000) in place of any earlier type-4 entry.
        findViewById<RangeSlider>(R.id.rangeSlider).addOnChangeListener(RangeSlider.OnChangeListener { slider, _, fromUser ->
            showRang(slider.values[0].toInt(), slider.values[1].toInt())
            if (fromUser)
                setUserFilterData(rangType, rangName, rangName, 0, slider.values[0].toInt(), slider.values[1].toInt(), true)
        })
        // Returns the whole list, even if it is empty; leaving by back sets no result, so the
        // caller gets RESULT_CANCELED.
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("USER_FILTER", Gson().toJson(userFilterArrayList)))
            finish()
        }

        // Tab positions 0 to 9 follow this order, so each filter type here is its tab position
        // plus one, and position 9 is the view mode.
        val filterListAdapter = FilterListAdapter(listOf(getString(R.string.city_district), getString(R.string.brand), "Model", "Price",
            getString(R.string.year), getString(R.string.kms), getString(R.string.fuel_type), getString(R.string.body_type), "Transmission", "View"))
        setLinearLayoutManager(this, findViewById(R.id.rvFilter), 0)
        findViewById<RecyclerView>(R.id.rvFilter).adapter = filterListAdapter
        // Calls tab 0's listener by hand, with no view, so the screen opens on the first tab
        // without a tap.
        FilterTabClickListener(filterListAdapter, 0).onClick(null)

        // The three requests start together; the car-type requests continue one by one in
        // successCarType.
        presenter = SaleCarPresenter(this, this)
        presenter.getCity(HONGKONG_ID)
        presenter.getCarBrandList()
        presenter.getCarType(infoType)
    }

    /**
     * Lets freshly loaded items show earlier picks as selected by matching both type and id.
     */
    private fun isPicked(type: Int, id: String) = userFilterArrayList.any { it.type == type && it.id == id }

    /**
     * Adds (selected) or removes one filter entry. Range types 4 to 6 keep a single entry each, and
     * a brand change drops the model picks and reloads the models of the picked brands.
     */
    fun setUserFilterData(type: Int, id: String, name: String, position: Int, min: Int, max: Int, selected: Boolean) {
        // Range types 4 to 6 drop every entry of that type whatever its id, so one range per type
        // remains. Other types drop only the same id, so picking the same one twice does not
        // duplicate it.
        userFilterArrayList.removeAll { it.type == type && (type in 4..6 || it.id == id) }
        if (selected)
            userFilterArrayList.add(UserFilterData(type, id, name, position, min, max))
        // Runs on any brand change, pick or unpick. With brands A and B picked, unpicking B clears
        // all model picks and the model list, then requests A's models only.
        if (type == 2) {
            userFilterArrayList.removeAll { it.type == 3 }
            modelArrayList.clear()
            modelListAdapter?.notifyDataSetChanged()
            userFilterArrayList.filter { it.type == 2 }.forEach { presenter.getCarModelList(it.id, "") }
        }
    }

    /**
     * Shows the list panel and hides the range and view panels.
     */
    fun initList() {
        showPanel(R.id.llList)
    }

    /**
     * Shows the range panel for "price", "year" or "km" (filter types 4, 5 and 6).
     */
    fun initRangPrice(min: Int, max: Int, selectedMin: Int, selectedMax: Int, rang: String) {
        // rangType is set before setValues because the change listener this fires formats the
        // label by rangType. The bounds are set before the values so the values are checked
        // against the new range.
        showPanel(R.id.llRang)
        rangName = rang
        // Any name other than "price" or "year" is treated as km.
        rangType = when (rang) {
            "price" -> 4
            "year" -> 5
            else -> 6
        }
        val slider = findViewById<RangeSlider>(R.id.rangeSlider)
        slider.valueFrom = min.toFloat()
        slider.valueTo = max.toFloat()
        slider.setValues(selectedMin.toFloat(), selectedMax.toFloat())
        showRang(selectedMin, selectedMax)
    }

    /**
     * Years show plain, for example "2010 - 2020"; price and km go through CurrencyFormat.
     */
    private fun showRang(min: Int, max: Int) {
        findViewById<TextView>(R.id.tvRangValue).text =
            if (rangType == 5) "$min - $max" else "${CurrencyFormat(min)} - ${CurrencyFormat(max)}"
    }

    /**
     * Exactly one of the three panels stays visible; an id outside the three hides all of them.
     */
    private fun showPanel(panel: Int) {
        for (id in listOf(R.id.llList, R.id.llRang, R.id.llView))
            findViewById<LinearLayout>(id).visibility = if (id == panel) View.VISIBLE else View.GONE
    }

    /**
     * Marks the stored list view mode (LIST, GRID or GALLERY) that FragmentCar lays its ads out in;
     * a tap stores another.
     */
    fun initView(show: Int) {
        // Each call repaints all three buttons and rebinds their listeners, so a tap stores the
        // mode and repaints with that mode highlighted.
        for ((id, mode) in listOf(R.id.btnList to LIST, R.id.btnGrid to GRID, R.id.btnGallery to GALLERY)) {
            val button = findViewById<Button>(id)
            button.setTextColor(ContextCompat.getColor(this, if (mode == show) R.color.colorWhite else R.color.colorListHeaderText))
            button.setBackgroundColor(ContextCompat.getColor(this, if (mode == show) R.color.colorBlue else R.color.colorWhite))
            button.setOnClickListener {
                setAdsView(this, mode)
                initView(mode)
            }
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Sends one district request per city; successDistrict appends each reply, so all cities'
     * districts end up in one list in the order the replies arrive.
     */
    override fun successCity(data: List<CityData>) {
        for (city in data)
            presenter.getDistrict(HONGKONG_ID, city.id)
    }

    override fun successDistrict(data: List<DistrictData>) {
        // Type 1 is the district filter.
        data.forEach { it.isFilter = isPicked(1, it.id) }
        districtArrayList.addAll(data)
        districtListAdapter?.notifyDataSetChanged()
    }

    override fun successCarBrand(data: List<CarBrandData>) {
        // Type 2 is the brand filter; it is matched on brand_id.
        data.forEach { it.isFilter = isPicked(2, it.brand_id) }
        brandArrayList.addAll(data)
        // The brand tab builds no adapter while the list is empty, so an open brand tab gets one now.
        if (selectedFilter == 1) {
            carBrandListAdapter = CarBrandListAdapter(brandArrayList)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = carBrandListAdapter
        }
        // Loads models for brands already picked when the screen opened; setUserFilterData does
        // the same on later brand changes.
        userFilterArrayList.filter { it.type == 2 }.forEach { presenter.getCarModelList(it.id, "") }
    }

    /**
     * Replies for several brands are appended one after another into the single model list.
     */
    override fun successCarModel(data: List<CarModelData>) {
        data.forEach { it.isFilter = isPicked(3, it.id) }
        modelArrayList.addAll(data)
        modelListAdapter?.notifyDataSetChanged()
    }

    /**
     * infoType says which list this reply fills. The chain runs fuel (type 7), then body (8), then
     * transmission (9); at transmission next is "" and no further request is sent.
     */
    override fun successCarType(data: List<CarTypeData>) {
        val (list, type, next) = when (infoType) {
            INFO_TYPE_FUEL -> Triple(fuelArrayList, 7, INFO_TYPE_BODY)
            INFO_TYPE_BODY -> Triple(bodyArrayList, 8, INFO_TYPE_TRANS)
            else -> Triple(transmissionArrayList, 9, "")
        }
        data.forEach { it.isFilter = isPicked(type, it.id) }
        list.addAll(data)
        typeListAdapter?.notifyDataSetChanged()
        if (next.isNotEmpty()) {
            infoType = next
            presenter.getCarType(infoType)
        }
    }

    override fun successCarYear(data: List<CarYearData>) {}
    override fun successCarTrim(data: List<CarTrimData>) {}
    override fun successState(data: List<StateData>) {}
    override fun successCarSalePreview(data: CarSellPreviewResponse) {}
    override fun successCarSalePostUpdate(data: String) {}

    override fun error(e: Throwable) {
        onError(this, e as ANError)
    }

    /**
     * Holds the one text view of item_dialog_list_cell.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvData: TextView = view.findViewById(R.id.tvData)
    }

    /**
     * One text row per item, drawn blue when picked (or, for tabs, when open).
     */
    abstract inner class FilterRowAdapter<T>(val AdapterList: List<T>) : RecyclerView.Adapter<RowHolder>() {
        val activity = this@FilterActivity
        /**
         * Returns the row's label and whether to draw it blue.
         */
        abstract fun row(item: T, position: Int): Pair<String, Boolean>
        abstract fun click(item: T, position: Int): View.OnClickListener

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list_cell, parent, false))

        override fun getItemCount() = AdapterList.size

        /**
         * The click listener is rebuilt on each bind with the current item and position.
         */
        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val (name, picked) = row(AdapterList[position], position)
            holder.tvData.text = name
            holder.tvData.setTextColor(ContextCompat.getColor(activity, if (picked) R.color.colorBlue else R.color.colorListHeaderText))
            holder.itemView.setOnClickListener(click(AdapterList[position], position))
        }
    }

    inner class FilterListAdapter(list: List<String>) : FilterRowAdapter<String>(list) {
        /**
         * A tab is drawn blue when its position equals selectedFilter.
         */
        override fun row(item: String, position: Int) = item to (position == selectedFilter)
        override fun click(item: String, position: Int): View.OnClickListener = FilterTabClickListener(this, position)
    }

    inner class CityListAdapter(list: List<CityData>) : FilterRowAdapter<CityData>(list) {
        override fun row(item: CityData, position: Int) = item.city_name to item.isFilter
        override fun click(item: CityData, position: Int): View.OnClickListener = CityClickListener(this, item, position)
    }

    inner class DistrictListAdapter(list: List<DistrictData>) : FilterRowAdapter<DistrictData>(list) {
        override fun row(item: DistrictData, position: Int) = item.area_name to item.isFilter
        override fun click(item: DistrictData, position: Int): View.OnClickListener = DistrictClickListener(this, item, position)
    }

    inner class CarBrandListAdapter(list: List<CarBrandData>) : FilterRowAdapter<CarBrandData>(list) {
        override fun row(item: CarBrandData, position: Int) = item.brand_name to item.isFilter
        override fun click(item: CarBrandData, position: Int): View.OnClickListener = CarBrandClickListener(this, item, position)
    }

    inner class ModelListAdapter(list: List<CarModelData>) : FilterRowAdapter<CarModelData>(list) {
        override fun row(item: CarModelData, position: Int) = item.model_name to item.isFilter
        override fun click(item: CarModelData, position: Int): View.OnClickListener = ModelClickListener(this, item, position)
    }

    /**
     * info is INFO_TYPE_FUEL, INFO_TYPE_BODY or INFO_TYPE_TRANS; TypeClickListener maps it to filter type 7, 8 or 9.
     */
    inner class TypeListAdapter(list: List<CarTypeData>, val info: String) : FilterRowAdapter<CarTypeData>(list) {
        override fun row(item: CarTypeData, position: Int) = item.name to item.isFilter
        override fun click(item: CarTypeData, position: Int): View.OnClickListener = TypeClickListener(this, item, position)
    }
}
