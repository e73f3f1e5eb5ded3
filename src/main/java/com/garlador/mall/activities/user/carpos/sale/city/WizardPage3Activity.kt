/*
 * Lets the user pick a city and then one of its districts, and hands both back to the caller as
 * JSON. On creation the presenter is built with this activity as its view and asked for the cities
 * of stateId, and successCity fills the city list. Tapping a city stores it in cityData, reveals
 * the district panel the first time, and requests that city's districts, which successDistrict
 * shows. Tapping a district stores it, returns both under the extras "CITY" and "DISTRICT" with
 * RESULT_OK, and closes the screen.
 */
package com.garlador.mall.activities.user.carpos.sale.city

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.CityData
import com.garlador.mall.model.car_sale.DistrictData
import com.garlador.mall.presenter.user.carpos.sale.city.WizardPage3Presenter
import com.garlador.mall.utils.HONGKONG_ID
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.carpos.sale.color.WizardPage3View

class WizardPage3Activity : AppCompatActivity(), View.OnClickListener, WizardPage3View {
    lateinit var context: Context
    var cityData: CityData? = null
    var districtData: DistrictData? = null
    /**
     * Sent with both the city and the district requests; nothing in this class changes it from
     * HONGKONG_ID.
     */
    var stateId: String = HONGKONG_ID

    lateinit var presenter: WizardPage3Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard_page3)
        context = this

        /*ToolBar*/
        val toolbar = findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar
        // as the action bar.
        supportActionBar!!.title = "Select City/District"


        FirstLoad()

    }

    private fun FirstLoad() {
        findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.VISIBLE
        findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE


        // Must run before any city row can be tapped, because the city click handler calls the
        // lateinit presenter.
        presenter = WizardPage3Presenter(this, this)
        presenter.getCity(stateId)

        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)

    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }

        }
    }

    override fun showProgress() {
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    override fun successCity(data: List<CityData>) {

        val adapter = CityListAdapter(data )
        setLinearLayoutManager(this, findViewById<RecyclerView>(R.id.recyclerView), 0)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    override fun successDistrict(data: List<DistrictData>) {

        val adapter = DistrictListAdapter(data )
        setLinearLayoutManager(this, findViewById<RecyclerView>(R.id.rvDistrict), 0)
        findViewById<RecyclerView>(R.id.rvDistrict).adapter = adapter

    }

    override fun error(e: Throwable) {
        // The cast assumes every error reaching this callback is an ANError from the networking
        // library; any other Throwable would throw ClassCastException here.
        onError(this, e as ANError)
    }

    // Slides the view in from its right edge to its resting position.
    fun slideToLeft(view: View){

        // The start offset is the view's own width, so a 400 px wide panel starts 400 px to the
        // right and moves to 0 over 800 ms; fillAfter keeps it at the end position.
        val animation = TranslateAnimation(view.width.toFloat(), 0f, 0f, 0f)
        animation.duration = 800
        animation.fillAfter = true
        view.startAnimation(animation)
    }


inner class CityListAdapter(private val AdapterList: List<CityData>) :
RecyclerView.Adapter<CityListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_dialog_list_cell, parent,
            false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: CityListAdapter.ViewHolder, position: Int) {
        holder.tvData.text = AdapterList[position].city_name
        holder.itemView.setOnClickListener{

            // The panel is shown and animated only on the first city tap; later taps leave it
            // visible and just reload the districts.
            if (findViewById<LinearLayout>(R.id.llDistrict).visibility!=View.VISIBLE){
                findViewById<LinearLayout>(R.id.llDistrict).visibility=View.VISIBLE
                slideToLeft(findViewById<LinearLayout>(R.id.llDistrict))
            }

            // Stored before the request so that a later district tap serializes whichever city was
            // tapped most recently.
            cityData=AdapterList[position]

            // cityData was assigned on the line above, so the assertion cannot fail here.
            presenter.getDistrict(stateId,cityData!!.id)


            }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvData: TextView

        init {
            // The assertion requires item_dialog_list_cell to contain a view with id tvData.
            tvData = view.findViewById(R.id.tvData)!!
        }
    }
}


    inner class DistrictListAdapter(val AdapterList: List<DistrictData>) :
RecyclerView.Adapter<WizardPage3Activity.DistrictListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WizardPage3Activity.DistrictListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_model_list_cell, parent,
            false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: WizardPage3Activity.DistrictListAdapter.ViewHolder, position: Int) {
        holder.tvData.text = AdapterList[position].area_name
        holder.itemView.setOnClickListener {
            // A district row exists only after a city tap has loaded the district list, so
            // cityData is already set when both are serialized below.
            districtData= AdapterList[position]

            val intent = Intent()
            intent.putExtra("CITY", Gson().toJson(cityData).toString())
            intent.putExtra("DISTRICT", Gson().toJson(districtData).toString())
            // The result is set before the activity closes, so the caller receives these extras
            // together with RESULT_OK.
            setResult(RESULT_OK, intent)
            onBackPressed()

        }

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvData: TextView

        init {
            // This list inflates item_model_list_cell, whose text view has the id tvText rather
            // than tvData.
            tvData = view.findViewById(R.id.tvText)!!
        }
    }
}


override fun onBackPressed() {
    super.onBackPressed()
    // Runs for both the toolbar back button and a district selection, because both paths end in
    // onBackPressed.
    NextPreviousAnimation(this, false, true)
}
}
