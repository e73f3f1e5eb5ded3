/*
 * Shows one picker screen that can list colours, classes, body types or fuel types, depending on a
 * mode string passed in by the launching activity. initToolBar reads that mode and sets the title,
 * then initComponent asks the presenter for the shared lookup data. The presenter reports back
 * through showProgress, hideProgress, successCommon and error. successCommon uses the same mode to
 * choose which list to show. Tapping a row returns that item as JSON through setResult and closes
 * the screen. The mode must be read before the data request is sent, which is why initToolBar runs
 * before initComponent.
 */
package com.garlador.mall.activities.user.carpos.sale.color

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.car_sale.BodyData
import com.garlador.mall.model.car_sale.ClassData
import com.garlador.mall.model.car_sale.ColourData
import com.garlador.mall.model.car_sale.CommonResponse
import com.garlador.mall.model.car_sale.FuelData
import com.garlador.mall.presenter.user.carpos.sale.color.WizardPage4Presenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.carpos.sale.color.WizardPage4View
import kotlinx.android.synthetic.main.activity_wizard_page4.*

class WizardPage4Activity : AppCompatActivity(), View.OnClickListener,
    WizardPage4View {
    // Set to this activity in onCreate and passed to the progress dialog helpers.
    lateinit var context: Context
    lateinit var presenter: WizardPage4Presenter
    // Mode selector, one of COLOR, CLASS, BODY_TYPE or FUEL_TYPE. If it stays empty or holds any
    // other value, no title is set and successCommon attaches no adapter, so the list stays blank.
    var checkFromCommon = ""

    // The toolbar must be installed as the support action bar before initToolBar, because
    // initToolBar uses supportActionBar!! to set the title.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard_page4)
        this.context = this
        var toolbar: CenterTitleToolbar = findViewById(R.id.centerTitleToolbar)
        setSupportActionBar(toolbar)
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        // The extra must be a HashMap holding a String under CHECK_FROM_COMMON, because the cast
        // below accepts no other type and no null.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            var hashMap = (intent.getSerializableExtra(INTENT_DATA)) as HashMap<String, Any>
            checkFromCommon = hashMap["CHECK_FROM_COMMON"] as String
        }

        val imgBack: TextViewDrawableSize = findViewById(R.id.imgBack)
        imgBack.visibility = View.VISIBLE

        val imgMenu: TextViewDrawableSize = findViewById(R.id.imgMenu)
        imgMenu.visibility = View.GONE

        // Back taps are routed to onClick, which then calls onBackPressed.
        findViewById<TextViewDrawableSize>(R.id.imgBack)!!.setOnClickListener(this)

        // The same four mode strings are checked again in successCommon, so a new mode has to be
        // added in both places.
        if (checkFromCommon.equals("COLOR")) {
            this.supportActionBar!!.title = getString(R.string.select_color)
        } else if (checkFromCommon.equals("CLASS")) {
            this.supportActionBar!!.title = getString(R.string.select_class)
        } else if (checkFromCommon.equals("BODY_TYPE")) {
            this.supportActionBar!!.title = getString(R.string.select_body_type)
        } else if (checkFromCommon.equals("FUEL_TYPE")) {
            this.supportActionBar!!.title = getString(R.string.select_fule_type)
        }
    }

    private fun initComponent() {

        // The presenter receives this activity as both its context and its view, and getCommon
        // leads to the callbacks below.
        presenter = WizardPage4Presenter(this, this)
        presenter.getCommon()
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

    // Picks one list out of the response by mode; for example, FUEL_TYPE shows data.fuel_data in a
    // FuelTypeAdapter. Every branch uses a horizontal layout on the same recyclerView.
    override fun successCommon(data: CommonResponse) {
        /*LinearLayout.HORIZONTAL ---> HORIZONTAL LIST*/
        /*LinearLayout.VERTICAL ---> VERTICAL LIST*/
        if (checkFromCommon.equals("COLOR")) {
            var colourListAdapter = ColourListAdapter(data.colour_data)
            this.setLinearLayoutManager(recyclerView, LinearLayout.HORIZONTAL)
            recyclerView.adapter = colourListAdapter
        } else if (checkFromCommon.equals("CLASS")) {
            var classListAdapter = ClassListAdapter(data.class_data)
            this.setLinearLayoutManager(recyclerView, LinearLayout.HORIZONTAL)
            recyclerView.adapter = classListAdapter
        } else if (checkFromCommon.equals("BODY_TYPE")) {
            var bodyTypeAdapter = BodyTypeAdapter(data.body_data)
            this.setLinearLayoutManager(recyclerView, LinearLayout.HORIZONTAL)
            recyclerView.adapter = bodyTypeAdapter
        } else if (checkFromCommon.equals("FUEL_TYPE")) {
            var fuelTypeAdapter = FuelTypeAdapter(data.fuel_data)
            this.setLinearLayoutManager(recyclerView, LinearLayout.HORIZONTAL)
            recyclerView.adapter = fuelTypeAdapter
        }
    }

    // Expects the presenter to pass an ANError, because the cast accepts no other Throwable.
    override fun error(e: Throwable) {
        this.onError(e as ANError)
    }


    // Each adapter inflates item_dialog_list_cell and shows one text field per item.
    inner class ColourListAdapter(val AdapterList: List<ColourData>) :
        RecyclerView.Adapter<ColourListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Only the colour list capitalizes the first letter through the Constant helper; the
            // other lists show their raw names.
            holder.tvData.text = Constant.strignToFirstLetterCapital(AdapterList.get(position).car_colour)
            // A tap serializes the whole item with Gson and stores it under the key COLOUR, which
            // is spelled differently from the COLOR mode. RESULT_OK is set before onBackPressed
            // finishes the activity, so the caller receives the result.
            holder.itemView.setOnClickListener {

                var intent = Intent()
                intent.putExtra("COLOUR", Gson().toJson(AdapterList.get(position)).toString())
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        }

        /**
         * Looks up tvData once per holder so that each bind does not search the view tree again.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    // Same row layout as the colour list, but the text comes from car_class.
    inner class ClassListAdapter(val AdapterList: List<ClassData>) :
        RecyclerView.Adapter<ClassListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList.get(position).car_class
            holder.itemView.setOnClickListener {

                var intent = Intent()
                // The caller reads the selected class from the CLASS key.
                intent.putExtra("CLASS", Gson().toJson(AdapterList.get(position)).toString())
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var tvData: TextView

            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }


    // Shows the name of each body type without changing its case.
    inner class BodyTypeAdapter(val AdapterList: List<BodyData>) :
        RecyclerView.Adapter<BodyTypeAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList.get(position).name
            holder.itemView.setOnClickListener {

                var intent = Intent()
                // The selected body type is returned under the BODY_TYPE key, which matches its
                // mode string.
                intent.putExtra("BODY_TYPE", Gson().toJson(AdapterList.get(position)).toString())
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var tvData: TextView
            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }

    // Shows the name of each fuel type without changing its case.
    inner class FuelTypeAdapter(val AdapterList: List<FuelData>) :
        RecyclerView.Adapter<FuelTypeAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = AdapterList.get(position).name
            holder.itemView.setOnClickListener {

                var intent = Intent()
                // The selected fuel type is returned under the FUEL_TYPE key, which matches its
                // mode string.
                intent.putExtra("FUEL_TYPE", Gson().toJson(AdapterList.get(position)).toString())
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var tvData: TextView
            init {
                tvData = itemView.findViewById(R.id.tvData)
            }
        }
    }


    // Both the toolbar back button and every row tap end here. super finishes the screen first,
    // then NextPreviousAnimation runs with these flags.
    override fun onBackPressed() {
        super.onBackPressed()
        this.NextPreviousAnimation(false, true)
    }

}
