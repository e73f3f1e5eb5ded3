/*
 * Shows a searchable list of countries and returns the one the user taps to the calling activity.
 * onCreate sets up the toolbar, then FirstLoad loads the full list once into countryDataList,
 * builds the adapter over it, and attaches a text watcher to the search field. Each edit either
 * restores the full list (empty text) or runs getFilterData, which hands a new list to the adapter
 * through bindFilterList. Tapping a row puts that country's code, icon and English name into a
 * result intent and leaves through onBackPressed, which also runs the exit animation.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.controller.EmptyRecyclerView
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.CountryData
import com.garlador.mall.utils.COUNTRY_CODE
import com.garlador.mall.utils.COUNTRY_NAME
import com.garlador.mall.utils.COUNTRY_REGION
import com.garlador.mall.utils.DivideCell
import com.garlador.mall.utils.GetAllCountries
import com.garlador.mall.utils.LoadResImageSquare
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.REQUEST_COUNTRY_CODE
import com.garlador.mall.utils.getAssetsRes

class CountryActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var context: Context
    lateinit var adapter: CountryRecyclerAdapter
    /**
     * Full, unfiltered list set in FirstLoad; filtering only reads it and never replaces it, so
     * clearing the search can bring every country back.
     */
    lateinit var countryDataList: List<CountryData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.country_activity)
        context = this@CountryActivity

        //setup toolbar
        val toolbar: CenterTitleToolbar = findViewById(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(getString(R.string.country_and_region))//set title
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        // Must run after setContentView, because FirstLoad looks up its views by id.
        FirstLoad()
        // Keeps the soft keyboard hidden when the screen opens, so the list is shown first instead
        // of the search field taking input.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun FirstLoad() {
        countryDataList = GetAllCountries(this@CountryActivity)

        findViewById<EmptyRecyclerView>(R.id.listCountryData).apply {
            DivideCell(this@CountryActivity, this, LinearLayoutManager(this@CountryActivity.context))
            // The adapter starts with the same list reference as countryDataList, so every country
            // is shown before any search.
            this@CountryActivity.adapter = CountryRecyclerAdapter(this@CountryActivity.context, countryDataList)
        }

        // Attached after the apply block because the adapter field is only assigned inside it.
        findViewById<EmptyRecyclerView>(R.id.listCountryData).setAdapter(adapter)

        //Click Listener
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgClearSearch).setOnClickListener(this)

        findViewById<EditText>(R.id.txtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(search: Editable?) {
                // Reached when the user deletes the last character: the clear icon is hidden and
                // the full list is rebound.
                if (TextUtils.isEmpty(search.toString())) {
                    findViewById<ImageView>(R.id.imgClearSearch).visibility = View.GONE
                    adapter.bindFilterList(countryDataList)
                    adapter.notifyDataSetChanged()
                } else {
                    // Any non-empty text filters the list and shows the clear icon.
                    getFilterData(search.toString())
                    findViewById<ImageView>(R.id.imgClearSearch).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.imgClearSearch -> {
                // setText("") also fires afterTextChanged above, which hides this icon and rebinds
                // the full list as well.
                findViewById<EditText>(R.id.txtSearch).clearFocus()
                findViewById<EditText>(R.id.txtSearch).setText("")
                adapter.bindFilterList(countryDataList)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Declared inner so row clicks can call the activity's onBackPressed directly.
     */
    inner class CountryRecyclerAdapter(var context: Context, var dataList: List<CountryData>) : RecyclerView.Adapter<CountryRecyclerAdapter.ViewHolder>() {

        /**
         * Swaps in the given list reference as-is rather than copying it, then redraws all rows.
         */
        fun bindFilterList(filterdNames: List<CountryData>) {
            this.dataList = filterdNames
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.country_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = dataList.size

        inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgCountryIcon: SquareImageView = itemView.findViewById(R.id.imgCountryIcon)
            var lblCountryName: TextView = itemView.findViewById(R.id.lblCountryName)
            var lblCountryCode: TextView = itemView.findViewById(R.id.lblCountryCode)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The lowercased icon string is used as the asset name for the row's square flag
            // image.
            val bitmap = getAssetsRes(dataList[position].icon.toLowerCase())
            LoadResImageSquare(this@CountryActivity, bitmap, holder.imgCountryIcon)

            // A code of "91" is shown as "+91".
            holder.lblCountryCode.text = "+" + dataList[position].code
            holder.lblCountryName.text = dataList[position].en

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The result carries code, icon and English name under the shared keys, and
                    // REQUEST_COUNTRY_CODE is passed to setResult as the result code before the
                    // screen closes.
                    val intent = Intent()
                    intent.putExtra(COUNTRY_CODE, dataList[position].code)
                    intent.putExtra(COUNTRY_REGION, dataList[position].icon)
                    intent.putExtra(COUNTRY_NAME, dataList[position].en)
                    (context as Activity).setResult(REQUEST_COUNTRY_CODE, intent)
                    onBackPressed()
                }
            })
        }
    }

    /**
     * Keeps each country whose code, English name or icon contains the query, with case ignored
     * because both sides are uppercased. For example, "in" becomes "IN" and matches any name
     * containing those letters. Matches stay in the order of countryDataList. An empty query never
     * reaches here because the watcher handles it.
     */
    private fun getFilterData(userFilterText: String) {
        val filteredModelList: MutableList<CountryData> = ArrayList()
        for (model in countryDataList) {
            val text: String = model.code.toLowerCase().toUpperCase()
            val text2: String = userFilterText.toLowerCase().toUpperCase()
            val text3: String = model.en.toLowerCase().toUpperCase()
            val text4: String = userFilterText.toLowerCase().toUpperCase()
            val text5: String = model.icon.toLowerCase().toUpperCase()
            val text6: String = userFilterText.toLowerCase().toUpperCase()
            if (text.contains(text2) || text3.contains(text4) || text5.contains(text6)) {
                filteredModelList.add(model)
            }
        }
        val filterdNames: MutableList<CountryData> = filteredModelList
        // bindFilterList already notifies the adapter, so no separate refresh is needed here.
        adapter.bindFilterList(filterdNames)
    }

    /**
     * super.onBackPressed closes the screen first; the animation call follows so it applies to
     * this exit, including exits from the toolbar back button and row taps.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this@CountryActivity, false, true)

    }
}
