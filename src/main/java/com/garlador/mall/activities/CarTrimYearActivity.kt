/*
 * Shows the trim variants for a brand and model taken from the launching intent, grouped by year
 * in a horizontal list, and hands the trim the user picks back to the caller. onCreate sets up the
 * toolbar, then FirstLoad reads the ids and asks the presenter for data. The presenter answers
 * through showProgress, hideProgress, successCarTrimYear or error. Each year card holds a nested
 * list of trims. Tapping a trim sets RESULT_OK with that trim as JSON and closes the screen with
 * the exit animation.
 */
package com.garlador.mall.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CarTrimYearWise
import com.garlador.mall.model.car_sale.CarTrimYearWiseData
import com.garlador.mall.presenter.CarTrimYearPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.CarTrimYearView

class CarTrimYearActivity : AppCompatActivity(), View.OnClickListener, CarTrimYearView {
    /**
     * These default to empty strings, so without INTENT_DATA the presenter is still called, with
     * empty ids.
     */
    var brandId = ""
    var modelId = ""
    var modelName = ""
    lateinit var context: Context
    private var presenter: CarTrimYearPresenter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_trim_year)
        context = this
        val toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = this.getString(R.string.series_variant)
        FirstLoad()
    }

    private fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE

        // The extra is expected to be a HashMap keyed BRAND_ID, MODEL_ID and MODEL_NAME. If the
        // map lacks a key, toString on the null value stores the text "null" rather than an empty
        // string.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val hashMap =
                intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            brandId = hashMap["BRAND_ID"].toString()
            modelId = hashMap["MODEL_ID"].toString()
            modelName = hashMap["MODEL_NAME"].toString()
        }

        // The request is made only after the ids are read, because it takes them as arguments.
        presenter = CarTrimYearPresenter(this, this)
        presenter!!.getCarTrimYearWiseList(brandId, modelId)

        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    /**
     * Clears the empty state before building the list, so a success that follows an error shows
     * the list again.
     */
    override fun successCarTrimYear(data: List<CarTrimYearWise>) {
        hideShowEmptyData(false)

        // A new adapter and layout manager are set on every success, replacing whatever the list
        // showed before.
        val listAdapter = CarTrimYearListAdapter(data)
        setLinearLayoutManager(
            this,
            findViewById(R.id.recyclerView),
            RecyclerView.HORIZONTAL
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = listAdapter
    }

    override fun error(e: Throwable) {
        onError(this, e as ANError)
        // The empty-state panel takes the place of the list after the error is reported.
        hideShowEmptyData(true)
    }

    /**
     * True shows the no-data panel and hides the list, and false does the reverse, so exactly one
     * of the two is visible after either outcome.
     */
    private fun hideShowEmptyData(isError: Boolean) {
        if (isError) {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed has finished the activity. The back button and trim
        // selection both pass through here, so both get the exit animation.
        NextPreviousAnimation(this, false, true) //Exit animation
    }

    inner class CarTrimYearListAdapter(var adapterList: List<CarTrimYearWise>) :
        RecyclerView.Adapter<CarTrimYearListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_car_trim_year_cell, parent, false)
            return ViewHolder(v)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var tvYear: TextView = view.findViewById(R.id.tvYear)
            var list: ExpandableHeightListView = view.findViewById(R.id.list)
            var llList: LinearLayout = view.findViewById(R.id.llList)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val yearGroup = adapterList[position]

            // Year 0 is labelled "Other", and any other value is shown as is. For example, 2019
            // shows "2019" and 0 shows "Other".
            val year = if (yearGroup.year.toString() == "0") "Other" else yearGroup.year.toString()
            holder.tvYear.text = year

            // When a year has null or empty trim data, the list container is hidden and only the
            // year label remains.
            if (yearGroup.data == null || yearGroup.data!!.isEmpty()) {
                holder.llList.visibility = View.GONE
            } else {
                holder.llList.visibility = View.VISIBLE
                // Expanded mode makes the nested list lay out every trim row at full height inside
                // the card.
                holder.list.isExpanded = true
                val dataAdapter = DataListViewAdapter(yearGroup.data!!)
                holder.list.adapter = dataAdapter
            }

            holder.itemView.setOnClickListener {

            }
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }
    }

    inner class DataListViewAdapter(private val arrayList: List<CarTrimYearWiseData>) :
        BaseAdapter() {
        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            // A recycled row is reused when one is offered, and a new row is inflated only when
            // convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_car_trim_year_expand_list_cell, parent, false)
            }

            val tvCarTrim = convertView!!.findViewById<TextView>(R.id.tvCarTrim)
            val itemLayout = convertView.findViewById<LinearLayout>(R.id.itemLayout)

            val data = arrayList[position]
            tvCarTrim.text = data.car_trim

            // The whole CarTrimYearWiseData is serialised with Gson into the CAR_TRIM extra.
            // onBackPressed then finishes the screen, so the caller receives the extra with
            // RESULT_OK.
            itemLayout.setOnClickListener {
                val resultIntent = Intent()
                resultIntent.putExtra("CAR_TRIM", Gson().toJson(data).toString())
                setResult(RESULT_OK, resultIntent)
                onBackPressed()
            }
            return convertView
        }
    }
}
