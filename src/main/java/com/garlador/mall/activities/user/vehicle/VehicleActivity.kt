/*
 * Shows the signed-in customer's vehicles in a RecyclerView and lets them add, edit, delete or
 * pick one. VehiclePresenter does the loading and deleting, and reports back through the
 * VehicleView callbacks on this activity. An optional HashMap extra turns on appointment mode. In
 * that mode, tapping a row sends the incoming branch, date and time, along with the vehicle's id
 * and number, on to SelectServiceActivity. The list is requested again after a delete and after an
 * AddVehicle form returns OK with FLAG set.
 */
package com.garlador.mall.activities.user.vehicle

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.SelectServiceActivity
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.controller.SwipeRevealLayout
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.customer.CustVehicleData
import com.garlador.mall.model.customer.UploadVehicleResponse
import com.garlador.mall.presenter.user.vehicle.VehiclePresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.views.user.vehicle.VehicleView
import kotlinx.android.synthetic.main.activity_select_vehicle.*

class VehicleActivity : AppCompatActivity(), View.OnClickListener,
    VehicleView {
    // Assigned in onCreate and then read with !! by the adapter and the dialog, so none of them
    // may run before onCreate.
    private var context: Context? = null
    // Created in FirstLoad. Every later presenter call depends on FirstLoad having run first.
    private var presenter: VehiclePresenter? = null
    // Assigned only when a non-empty list arrives, which is why error() checks isInitialized
    // before treating the list as shown.
    private lateinit var vehicleListAdapter: VehicleListAdapter
    // One request code is shared by the toolbar add path and the row edit path, so
    // onActivityResult cannot tell them apart.
    val REQUEST_FORM = 111
    // Decides the toolbar title and whether tapping a row moves on to service selection.
    var isAppointment = false
    var branchId: String=""
    var branchName: String=""
    var branchAddress: String=""
    var selectedDate: String=""
    var selectedTime: String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_vehicle)
        context = this

        // Without the extra, the activity stays in plain list mode and the branch fields remain
        // empty strings.
        if (intent.getSerializableExtra(INTENT_DATA)!=null)
        {
            // An unchecked cast, so the extra must be a serializable HashMap with String keys.
            val  dataIntent= intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            // Whenever the extra is present, the map must hold IS_APPOINTMENT as a Boolean,
            // because a missing or non-Boolean value makes this cast throw.
            isAppointment= dataIntent["IS_APPOINTMENT"] as Boolean
            //BRANCH_ID, BRANCH_NAME, BRANCH_ADDRESS, SELECTED_DATE, SELECTED_TIME
            branchId= dataIntent["BRANCH_ID"].toString()
            // A missing key turns into the text "null", because toString on a null value returns
            // that string instead of throwing.
            branchName= dataIntent["BRANCH_NAME"].toString()
            branchAddress= dataIntent["BRANCH_ADDRESS"].toString()
            selectedDate= dataIntent["SELECTED_DATE"].toString()
            selectedTime= dataIntent["SELECTED_TIME"].toString()
        }

        // The toolbar has to be installed before supportActionBar is read below, otherwise that
        // property is null and the !! throws.
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))

        if (isAppointment){
            supportActionBar!!.title = getString(R.string.select_vehicle)
        }else{
            supportActionBar!!.title = getString(R.string.vehicle)
        }



        // Runs after setContentView because it touches the synthetic toolbar views.
        FirstLoad()
    }

    // Sets up the toolbar buttons, creates the presenter and fires the first list request. The
    // result arrives later through successVehicleListResponse or error.
    private fun FirstLoad() {
        //Toolbar
        imgBack.visibility = View.VISIBLE

        imgMenu.visibility = View.VISIBLE
        imgMenu.text = getString(R.string.add_car)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_car, 0, 0, 0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()

        //Event
        presenter = VehiclePresenter(this, this)
        presenter!!.getVehicleList()

        imgBack.setOnClickListener(this)
        imgMenu.setOnClickListener(this)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }


    // Each non-empty response builds a fresh adapter that replaces the old one, so reloads show
    // current data. An empty response only switches to the no-data view.
    override fun successVehicleListResponse(data: List<CustVehicleData>) {
        if (data.isNotEmpty()) {
            vehicleListAdapter = VehicleListAdapter(context!!, data)
            setLinearLayoutManager(context!!, listVehicles, 0)
            listVehicles.adapter = vehicleListAdapter
            isDataFound(true)
        } else {
            isDataFound(false)
        }
    }

    override fun successAddNewVehicle(data: String) {

    }

    override fun successUploadImage(data: UploadVehicleResponse) {

    }

    // Reloads the list so the deleted row disappears. The toast appears before the new list
    // arrives.
    override fun successDeleteVehicle(data: String) {
        ToastMessage(this, getString(R.string.vehicle_delete))
        presenter!!.getVehicleList()
    }

    // For example, if a reload fails while rows are visible, the list stays on screen and only the
    // error handling runs.
    override fun error(e: Throwable) {
        // A failure switches to the no-data view unless vehicles are already listed. The cast below
        // expects the presenter to report only ANError.
        if (!::vehicleListAdapter.isInitialized || listVehicles.visibility != View.VISIBLE) {
            isDataFound(false)
        }
        onError(this, e as ANError)
    }


    // Always sets the two views to opposite states, so exactly one of the list or the no-data
    // panel is visible.
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            divNoData.visibility = View.GONE
            listVehicles.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            listVehicles.visibility = View.GONE
        }
    }


    override fun onClick(v: View?) {
        // Both buttons pass the tapped view to onTwiceClick before doing their action.
        when (v!!.id) {
            R.id.imgBack -> {
                onTwiceClick(v)
                onBackPressed()
            }

            R.id.imgMenu -> {
                onTwiceClick(v)
                // Opens AddVehicle with no vehicle data, unlike the row edit path, which passes
                // the vehicle as JSON.
                startActivityforResult(this, AddVehicle::class.java, REQUEST_FORM, false)
            }
        }
    }


    // Kept across calls so that a second delete tap while the dialog is open is ignored instead of
    // stacking dialogs.
    var dialog: Dialog? = null
    // Builds a new confirmation dialog on each call. The id goes to the presenter on Yes, and msg,
    // the registration mark, becomes the subtitle.
    fun ConfirmDelete(id: String, msg: String) {

        if (dialog != null) if (dialog!!.isShowing) {
            return
        }
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_dynamic)
        // Both cancel routes are off, so the dialog closes only through Yes or No.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)

        val divDynamic = dialog!!.findViewById<LinearLayout>(R.id.divDynamic)
        val divOther = dialog!!.findViewById<LinearLayout>(R.id.divOther)
        val lblDialogTitle =
            dialog!!.findViewById<TextView>(R.id.lblDialogTitle)
        val lblSubTitle = dialog!!.findViewById<TextView>(R.id.lblSubTitle)
        val lblMessage =
            dialog!!.findViewById<TextView>(R.id.lblMessage)
        val btnYes = dialog!!.findViewById<Button>(R.id.btnYes)
        val btnNo = dialog!!.findViewById<Button>(R.id.btnNo)

        btnNo.visibility = View.VISIBLE

        divDynamic.visibility = View.VISIBLE
        divOther.visibility = View.VISIBLE
        lblDialogTitle.text = context!!.getString(R.string.confirm_delete)
        lblSubTitle.text = msg
        lblMessage.text = context!!.getString(R.string.delete_msg)
        btnYes.text = context!!.getString(R.string.yes)
        btnNo.text = context!!.getString(R.string.no)

        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog!!.dismiss()
            }
        })

        btnYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The delete request is sent before dismissing. Its outcome comes back through
                // successDeleteVehicle or error.
                presenter!!.deleteVehicle(id)
                dialog!!.dismiss()
            }
        })
        dialog!!.show()
    }


    // Declared inner so it can reach the activity's isAppointment, branch fields, REQUEST_FORM and
    // ConfirmDelete.
    inner class VehicleListAdapter(
        var context: Context,
        var adapterList: List<CustVehicleData>
    ) : RecyclerView.Adapter<VehicleListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }

        /**
         * Each click listener captures the position at bind time and reads adapterList by that
         * index when tapped.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.lblVehicleNumber.text = adapterList[position].registration_mark1

            holder.llDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A vehicle with id 0 cannot be deleted. For example, id 0 shows a toast,
                    // while id 5 opens ConfirmDelete("5", its mark).
                    if(adapterList[position].id!=0) {
                        ConfirmDelete(
                        adapterList[position].id.toString(),
                        adapterList[position].registration_mark1
                    )
                    } else {
                        ToastMessage(
                            this@VehicleActivity,
                            getString(R.string.defult_address_not_change)
                        )
                    }
                    // The swipe closes after either outcome, so the row returns to its front face.
                    holder.swipeRevealLayout.close(true)
                }

            })

            holder.llEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The whole vehicle record is serialized with Gson and passed to AddVehicle as
                    // the form's starting data.
                    val data = Gson().toJson(
                        adapterList[position]
                    )
                    // The cast holds because the activity passes itself as the adapter's context.
                    startActivityforResultWithData(
                        context as Activity,
                        AddVehicle::class.java,
                        REQUEST_FORM,
                        data,
                        false
                    )
                    holder.swipeRevealLayout.close(true)
                }
            })


            holder.front_layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Outside appointment mode, tapping the row's front does nothing.
                    if (isAppointment){
                        val  dataMapIntent= HashMap<String, Any>()
                        // The vehicle id is stored as its raw value, while the branch and slot
                        // fields are forwarded as the strings read in onCreate.
                        dataMapIntent.put("ID",adapterList[position].id)
                        dataMapIntent.put("CAR_NUMBER",adapterList[position].registration_mark1)
                        //BRANCH_ID, BRANCH_NAME, BRANCH_ADDRESS, SELECTED_DATE, SELECTED_TIME
                        dataMapIntent.put("BRANCH_ID", branchId)
                        dataMapIntent.put("BRANCH_NAME", branchName)
                        dataMapIntent.put("BRANCH_ADDRESS", branchAddress)
                        dataMapIntent.put("SELECTED_DATE", selectedDate)
                        dataMapIntent.put("SELECTED_TIME", selectedTime)
                        NewIntentWithData(
                            context as Activity,
                            SelectServiceActivity::class.java,
                            dataMapIntent,
                            false,
                            false
                        )
                    }
                }
            })

        }

        /**
         * Looks up each row's views once, when the holder is created, so binding only sets text
         * and listeners.
         */
        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            var imgVehicle: SquareImageView
            var lblVehicleNumber: TextView
            var swipeRevealLayout: SwipeRevealLayout
            var front_layout: LinearLayout
            var llEdit: RelativeLayout
            var llDelete: RelativeLayout


            init {
                imgVehicle = view.findViewById(R.id.imgVehicle)
                lblVehicleNumber =
                    view.findViewById(R.id.lblVehicleNumber)

                swipeRevealLayout =
                    view.findViewById(R.id.swipeRevealLayout)
                front_layout = view.findViewById(R.id.front_layout)
                llEdit = view.findViewById(R.id.llEdit)
                llDelete = view.findViewById(R.id.llDelete)
            }
        }
    }

    // Reloads only when the code is REQUEST_FORM, the result is RESULT_OK and the form set FLAG to
    // true. A missing FLAG extra defaults to false.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_FORM && resultCode == RESULT_OK) {
            val flag = data?.getBooleanExtra(
                "FLAG", false
            )

            if (flag!!) presenter!!.getVehicleList()
        }
    }

    // The transition animation is applied after super.onBackPressed starts finishing the activity.
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }
}
