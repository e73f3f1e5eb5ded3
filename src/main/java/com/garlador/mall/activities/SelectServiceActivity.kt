/*
 * Shows a paged list of services for one car booking, lets the user tick services on and off, and
 * forwards the choice to BookingConfirm. onCreate calls FirstLoad, which reads the booking map
 * from the intent, sets up the toolbar, the two refresh layouts, an empty adapter and the
 * presenter, and then starts the first load through onRefresh. The presenter answers through
 * successServiceResponse, errorServicesThrowable and hideProgress. After the first page, the
 * adapter's list and servicesList are the same ArrayList, so pages appended by the adapter also
 * move the load-more offset. Selection is kept twice: as each item's isFilter flag and as entries
 * in serviceSelectArrayList.
 */
package com.garlador.mall.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.model.services.SelectServices
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.presenter.ServicesPresenter
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.ServicesView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.activity_select_service.*

class SelectServiceActivity : AppCompatActivity(), ServicesView, View.OnClickListener, OnLoadmoreListener, SwipeRefreshLayout.OnRefreshListener {


    // Points at this activity itself. It is set in onCreate before any other use, which is what
    // the later `!!` calls depend on.
    private var context: Context? = null

    // The booking fields read from the intent map in FirstLoad are sent on unchanged to
    // BookingConfirm.
    var carId: Int = 0
    var carNumber: String = ""
    var branchId: String = ""
    var branchName: String = ""
    var branchAddress: String = ""
    var selectedDate: String = ""
    var selectedTime: String = ""

    // Kept so that InfoDialog can refuse to open a second dialog while one is still showing.
    var dialog: Dialog? = null

    private  var presenter: ServicesPresenter?  = null
    // Holds the loaded services. onRefresh replaces it with a new empty list, and its size is the
    // offset for the next page.
    lateinit var servicesList: ArrayList<ServicesResponse>
    lateinit var serviceListAdapter : ServiceListAdpater
    // Holds the services the user has ticked. Its emptiness decides whether the done button is
    // shown.
    lateinit var serviceSelectArrayList : ArrayList<SelectServices>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_service)
        context = this
        FirstLoad()
    }

    private fun FirstLoad() {
        // The intent must carry a HashMap under INTENT_DATA. "ID" must hold a value whose text
        // parses as an Int, or toInt throws.
        val selectDateIntentModel = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
        this.carId = selectDateIntentModel["ID"].toString().toInt()
        this.carNumber = selectDateIntentModel["CAR_NUMBER"].toString()
        this.branchId = selectDateIntentModel["BRANCH_ID"].toString()
        this.branchName = selectDateIntentModel["BRANCH_NAME"].toString()
        this.branchAddress = selectDateIntentModel["BRANCH_ADDRESS"].toString()
        this.selectedDate = selectDateIntentModel["SELECTED_DATE"].toString()
        this.selectedTime = selectDateIntentModel["SELECTED_TIME"].toString()

        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = carNumber
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.VISIBLE
        imgMenu.text = getString(R.string.done)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_done,0,0,0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()

        // Pull-to-refresh on smartRefresh is turned off, so it is used only for load-more, while
        // swipeRefreshLayout handles refreshing.
        smartRefresh.setEnableRefresh(false)
        smartRefresh.setEnableOverScrollBounce(true)
        RefreshLayoutHelper.initToLoadMoreStyle(smartRefresh, this)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorTitle)

        // This list must exist before doneButtonVisibility reads it, because reading a lateinit
        // property before it is set throws. With the list empty, the done button starts hidden.
        serviceSelectArrayList = ArrayList()
        doneButtonVisibility()
        // An empty adapter is attached now so the list has one before the first response arrives.
        serviceListAdapter = ServiceListAdpater(context!!,ArrayList())
        setLinearLayoutManager(listServices, RecyclerView.VERTICAL)
        listServices.adapter = serviceListAdapter
        presenter = ServicesPresenter(context!!, this)
        // The spinner is turned on by hand because onRefresh is called directly here, not by a
        // swipe gesture.
        swipeRefreshLayout.isRefreshing = true
        onRefresh()

        imgBack.setOnClickListener(this)
        imgMenu.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> {
                view.onTwiceClick()
                onBackPressed()
            }
            R.id.imgMenu -> {
              // Repeats the keys read in FirstLoad and adds "SERVICE", a Gson JSON array of the
              // ticked services; for example, two ticks give an array of two objects.
              val carSelectIntentMap = HashMap<String, Any>()
                carSelectIntentMap["ID"] = carId
                carSelectIntentMap["CAR_NUMBER"] = carNumber
                carSelectIntentMap["BRANCH_ID"] = branchId
                carSelectIntentMap["BRANCH_NAME"] = branchName
                carSelectIntentMap["BRANCH_ADDRESS"] = branchAddress
                carSelectIntentMap["SELECTED_DATE"] = selectedDate
                carSelectIntentMap["SELECTED_TIME"] = selectedTime
                carSelectIntentMap["SERVICE"] = Gson().toJson(serviceSelectArrayList)
                NewIntentWithData(context!! as Activity, BookingConfirm::class.java, carSelectIntentMap, false, false)

            }
        }
    }

    override fun onRefresh() {
        servicesList = ArrayList()
        // The offset is the size of the freshly emptied list, so it is always "0" here.
        presenter!!.getServiceList("", servicesList.size.toString(), "", true)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Asks for the next page starting after the rows already loaded; for example, after 20
        // rows the offset is "20".
        presenter!!.getServiceList("", servicesList.size.toString(), "", true)
    }

    override fun showProgress() {}
    // Stops both indicators, whichever one started the request.
    override fun hideProgress() {
        swipeRefreshLayout.isRefreshing = false
        if (smartRefresh.isLoading) {
            smartRefresh.finishLoadmore()
        }
    }

    override fun successServiceResponse(data: List<ServicesResponse>) {
        // An empty servicesList marks a first page after a refresh. The adapter is rebuilt around
        // servicesList itself, and the selection is cleared because the new items carry their own
        // isFilter flags.
        if (servicesList.isEmpty()){
            servicesList.addAll(data)
            serviceListAdapter = ServiceListAdpater(context!!,servicesList)
            listServices.adapter = serviceListAdapter
            serviceSelectArrayList = ArrayList()
            doneButtonVisibility()
        }else{
            // The cast needs the presenter to deliver an ArrayList. Because the adapter wraps
            // servicesList, this append also raises the next load-more offset.
            serviceListAdapter.AddAdapterList(data as ArrayList<ServicesResponse>)
        }
    }

    override fun errorServicesThrowable(e: Throwable) {
        // The cast needs every error from the presenter to be an ANError. On an empty list the
        // adapter is rebuilt with it, which removes rows left over from before the refresh.
        onError(e as ANError)
        if (servicesList.isEmpty()){
            serviceListAdapter = ServiceListAdpater(context!!,servicesList)
            listServices.adapter = serviceListAdapter
        }

    }

    // An inner class, so that row clicks can reach the activity's serviceSelect and InfoDialog.
    inner class ServiceListAdpater(private val context: Context, val AdapterList: ArrayList<ServicesResponse>) : RecyclerView.Adapter<ServiceListAdpater.ViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate((R.layout.item_select_service_cell), parent, false))
        }

        /**
         * Appends a page and redraws every row.
         */
        fun AddAdapterList(list : ArrayList<ServicesResponse>){
            this.AdapterList.addAll(list)
            notifyDataSetChanged()
        }
        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = AdapterList[position]
            try {
                // An empty image list throws here. That is logged and the recycled picture cleared.
                context.LoadImage(model.image[0],holder.imgProductImage)
            }catch (ex:Exception){
                Log.d("ImageNotFound",ex.toString())
                holder.imgProductImage.setImageDrawable(null)
            }

            // The short description is hidden when it is empty, and the info icon appears only
            // when there is a long description to show.
            if (TextUtils.isEmpty(model.shortDesc)) holder.lblServiceShortDesc.visibility = View.GONE else holder.lblServiceShortDesc.visibility = View.VISIBLE
            if (TextUtils.isEmpty(model.longDesc)) holder.imgInfo.visibility = View.GONE else holder.imgInfo.visibility = View.VISIBLE
            holder.lblServiceName.text = model.name
            holder.lblServiceShortDesc.text = model.shortDesc
            holder.lblServicePrice.text = "${context.getCurrencySymbol()} " + model.price.toString()
            // The check mark comes from the isFilter flag stored on the model, so a recycled row
            // shows the right state.
            if (AdapterList[position].isFilter)  holder.imgSelector.visibility = View.VISIBLE else holder.imgSelector.visibility  = View.GONE
            holder.imgInfo.setOnClickListener {
                InfoDialog(AdapterList[position].name, AdapterList[position].longDesc)
            }
            // Toggles the selection of this service
            holder.itemView.setOnClickListener{
                // serviceSelect runs before the flag flips. Removal finds the entry through
                // SelectServices equality, so adding and removing pass the same field values, with
                // a null imageThumb mapped to "" both times.
                if (model.isFilter){
                    serviceSelect(model.categoryId,model.code,model.id,model.image,model.imageThumb ?: "",model.longDesc,model.name,model.price,model.shortDesc,model.sortorder,false)
                    model.isFilter = false
                }else{
                    serviceSelect(model.categoryId,model.code,model.id,model.image,model.imageThumb ?: "",model.longDesc,model.name,model.price,model.shortDesc,model.sortorder,true)
                    model.isFilter = true
                }
                notifyDataSetChanged()
            }
        }

        /**
         * Looks up the row's views once when the holder is created, so binding does not search for
         * them again.
         */
        inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
            var lblServiceName : TextView = view.findViewById(R.id.lblServiceName)
            var lblServiceShortDesc : TextView = view.findViewById(R.id.lblServiceShortDesc)
            var lblServicePrice : TextView = view.findViewById(R.id.lblServicePrice)
            var imgProductImage : ImageView = view.findViewById(R.id.imgProductImage)
            var imgSelector  : ImageView =  view.findViewById(R.id.imgSelector)
            var imgInfo : ImageView =  view.findViewById(R.id.imgInfo)
        }

    }

    // Builds a SelectServices from the given fields. When isAdd is true it appends it; otherwise
    // it removes a matching entry, and it returns at once when the list is already empty, leaving
    // the done button as it is. Otherwise the done button is updated last.
    fun serviceSelect(categoryId : Int,
                      code : String,
                      id : Int,
                      image : List<String>,
                      imageThumb : String,
                      longDesc : String,
                      name : String,
                      price : Double,
                      shortDesc : String,
                      sortorder : Int,
                      isAdd : Boolean
    ){
        if (isAdd){
            serviceSelectArrayList.add(SelectServices(categoryId,code,id,image,imageThumb,longDesc,name,price,shortDesc,sortorder))
        }else{
            if (serviceSelectArrayList.size != 0){
                serviceSelectArrayList.remove(SelectServices(categoryId,code,id,image,imageThumb,longDesc,name,price,shortDesc,sortorder))
            }else{
                return
            }
        }
        doneButtonVisibility()
    }

    // Because the done button is gone while nothing is ticked, BookingConfirm opens only with at
    // least one service selected.
    private fun doneButtonVisibility(){
        if (serviceSelectArrayList.isEmpty()){
            imgMenu.visibility = View.GONE
        }else{
            imgMenu.visibility = View.VISIBLE
        }
    }

    // A tap while a dialog is already showing is ignored. The dialog cannot be cancelled by a
    // touch outside or by back, so only its two buttons close it.
    fun InfoDialog(title :String , msg:String ){
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_dynamic)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val divDynamic : LinearLayout = dialog!!.findViewById(R.id.divDynamic)
        val divOther : LinearLayout = dialog!!.findViewById(R.id.divOther)
        val lblDialogTitle : TextView = dialog!!.findViewById(R.id.lblDialogTitle)
        val lblTitle : TextView = dialog!!.findViewById(R.id.lblTitle)
        val lblMessage : TextView = dialog!!.findViewById(R.id.lblMessage)
        val btnDone : Button = dialog!!.findViewById(R.id.btnDone)
        val btnNo : Button = dialog!!.findViewById(R.id.btnNo)


        // This shows the second button and the divDynamic section and hides divOther.
        btnNo.visibility = View.VISIBLE
        divDynamic.visibility = View.VISIBLE
        divOther.visibility = View.GONE


        lblDialogTitle.text = context!!.getString(R.string.details)
        lblTitle.text = title
        lblMessage.text = msg
        btnDone.text = context!!.getString(R.string.done)
        btnNo.text  = context!!.getString(R.string.no)

        // Both buttons only dismiss the dialog, and neither changes the selection.
        btnNo.setOnClickListener {
            dialog!!.dismiss()
        }
        btnDone.setOnClickListener {
            dialog!!.dismiss()
        }

        dialog!!.show()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the back-transition animation after the default back handling.
        NextPreviousAnimation(this, false, true)
    }
}
