/*
 * Shows the addresses returned by AddressPresenter and lets the user add, edit, delete or pick a
 * default one, optionally reporting back to the caller. onCreate reads optional launch extras,
 * then FirstLoad wires the toolbar and requests the list. The presenter answers through the
 * AddressView callbacks: successAddressList builds the adapter and switches between the list and
 * the empty view. Delete and set-default each end in a fresh getAddressList call, and so does a
 * true FLAG from the add/edit screen, so the screen always redraws from the presenter's data. The
 * CartView callbacks have empty bodies here.
 */
package com.garlador.mall.activities.user.address

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlador.mall.R
import com.garlador.mall.controller.SwipeRevealLayout
import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.presenter.cart.CartPresenter
import com.garlador.mall.presenter.user.address.AddressPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.onTwiceClick
import com.garlador.mall.utils.setDefaultAddress
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.startActivityforResult
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.views.cart.CartView
import com.garlador.mall.views.user.address.AddressView
import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : AppCompatActivity(), View.OnClickListener,AddressView,CartView {
    // Request code used for both the add and the edit launch of AddAddressActivity;
    // onActivityResult ignores results with any other code.
    val REQUEST_FORM = 111
    // Filled from the JSON_DATA extra when it is present; otherwise it stays null.
    var orderList: ArrayList<CartListData>? = null
    var isProductCart: Boolean = false
    private lateinit var cartPresenter: CartPresenter
    var isUserScreen: Boolean = false
    var dialog: Dialog? = null
    private var context: Context? = null
    private var presenter: AddressPresenter? = null
    private lateinit var adapter: AddressListAdapter
    // JSON of the row most recently tapped on its front layout; each tap overwrites it.
    var selectedAddress: String = ""
    var amount: Double = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.address)
        // Extras arrive as one serializable HashMap under INTENT_DATA, and each key is read only
        // if present, so missing keys keep the defaults: orderList null, both flags false.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val extra: java.util.HashMap<*, *> =
                intent.getSerializableExtra(INTENT_DATA) as HashMap<Any?, Any?>
            if (extra.containsKey("JSON_DATA")) {
                // The value is turned into a string with toString and parsed as a list of
                // CartListData, so it must hold JSON text.
                orderList = Gson().fromJson<Any>(extra["JSON_DATA"].toString(),
                    object :     TypeToken<List<CartListData>>() {}.type) as ArrayList<CartListData>

            }
            if (extra.containsKey("IS_PRODUCT")) {
                // The cast requires a Boolean value; any other type throws ClassCastException.
                isProductCart = extra["IS_PRODUCT"] as Boolean
            }

            if (extra.containsKey("IS_USER_SCREEN")) {
                isUserScreen = extra["IS_USER_SCREEN"] as Boolean
            }


        }
        // Runs after the extras are read, so isUserScreen is already set when FirstLoad decides
        // whether to hide divButton.
        FirstLoad()
    }
    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.VISIBLE
        // imgMenu serves as a text button labelled with the add string and a plus icon on its
        // left.
        imgMenu.text = getString(R.string.add)
        imgMenu.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_plus, 0,0, 0)
        imgMenu.initCompoundDrawableSize()
        imgMenu.initCompoundDrawablePadding()
        // Both presenters are created before the first request, and the later presenter!! calls
        // depend on this.
        presenter = AddressPresenter(this, this)
        cartPresenter = CartPresenter(this, this)
        presenter!!.getAddressList()
        // When opened as a user screen, the divButton area is hidden.
        if(isUserScreen){
            divButton.visibility = View.GONE
        }

        imgBack.setOnClickListener(this)
        imgMenu.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    // Every reply builds a new adapter instead of updating the old one, so each reload replaces
    // the whole list. An empty reply, for example after the last address is deleted, shows the
    // no-data view instead.
    override fun successAddressList(data: List<AddressData>) {
        if(data.isNotEmpty()){
            adapter = AddressListAdapter(data)
            setLinearLayoutManager(context!!, rvAddressList, 0)
            rvAddressList.adapter = adapter
            isDataFound(true)
        }else{
            isDataFound(false)
        }

    }
    // Refetches after a delete so the removed row disappears.
    override fun successDeleteAddress(data: String) {
        ToastMessage(this,getString(R.string.address_delete))
        presenter!!.getAddressList()
    }
    // Refetches so imgSelector moves to the new default row.
    override fun successSetDefaultAddress(data: String) {
        presenter!!.getAddressList()
    }

    override fun successCartList(data: List<CartListData>) {

    }

    override fun successAddToCart(data: String) {

    }
    override fun successPlaceOrder(data: PlaceOrderResponse) {
    }
    override fun error(e: Throwable) {
        // A failure hides the list and shows the no-data view only while no addresses have been
        // listed yet.
        if (!::adapter.isInitialized) {
            isDataFound(false)
        }
        // The cast requires the presenter to report failures as ANError.
        onError(this, e as ANError)
    }

    // Switches three views together: true shows the list and bottom bar, false shows only the
    // no-data view.
    private fun isDataFound(flag: Boolean) {
        if (flag) {
            divNoData.visibility = View.GONE
            rvAddressList.visibility = View.VISIBLE
            llBottom.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            rvAddressList.visibility = View.GONE
            llBottom.visibility = View.GONE
        }
    }
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onTwiceClick(v)
                onBackPressed()
            }
            R.id.imgMenu -> {
                onTwiceClick(v)
                startActivityforResult(this, AddAddressActivity::class.java, REQUEST_FORM, false)

            }
            // setResult is called before finishing so the caller receives CHANGE_DEFAULT_ADDRESS
            // true with RESULT_OK.
            R.id.btnNext -> {
                val intent = Intent()
                intent.putExtra("CHANGE_DEFAULT_ADDRESS", true)
                setResult(RESULT_OK, intent)
                onBackPressed()
            }
        }
    }

    // Declared inner so row clicks can reach presenter, selectedAddress and ConfirmDelete on the
    // activity.
    inner class AddressListAdapter(private val adapterList: List<AddressData>) :
        RecyclerView.Adapter<AddressListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val rowView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_address_cell, parent, false)
            return ViewHolder(rowView)
        }

        override fun getItemCount(): Int {
            return adapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data: AddressData = adapterList[position]
            // For example, country_code 1 and mobileno 5550100 display as "+15550100".
            holder.tvNumber.text = "+${data.country_code}${data.mobileno}"
            holder.tvAddress.text = data.address + ", " + data.district + ", " + data.city

            // The selector image marks only the rows whose address is the default delivery
            // address.
            if (data.is_default_delivery_address) {
                holder.imgSelector.visibility = View.VISIBLE
            } else {
                holder.imgSelector.visibility = View.GONE
            }

            // Rows with id 0 hide the delete action. The click handler checks the id again and
            // shows a toast instead of deleting.
            if (data.id == 0) {
                holder.llDelete.visibility = View.GONE
            } else {
                holder.llDelete.visibility = View.VISIBLE
            }
            // Listeners are set again on every bind because holders are recycled, so each one
            // captures the data of its current position.
            holder.llDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (data.id != 0) {
                        ConfirmDelete(data.id.toString(),data.address+", "+data.district+", "+data.city)
                    } else {
                        ToastMessage(this@AddressActivity, getString(R.string.defult_address_not_change))
                    }
                    // The swipe row is closed after either branch so the front layout slides back.
                    holder.swipeRevealLayout.close(true)
                }
            })

            holder.llEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The edit screen receives the row as JSON under the same REQUEST_FORM code as
                    // an add, so both paths share the reload in onActivityResult.
                    val selectedAddress = Gson().toJson(data)
                    startActivityforResultWithData(context as Activity, AddAddressActivity::class.java, REQUEST_FORM, selectedAddress, false)
                    holder.swipeRevealLayout.close(true)
                }
            })
            holder.front_layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The choice is first stored locally through setDefaultAddress, then sent to
                    // the server. The visible selector changes only after successSetDefaultAddress
                    // reloads the list.
                    selectedAddress = Gson().toJson(data).toString()
                    setDefaultAddress(this@AddressActivity,selectedAddress)
                    presenter!!.setDefaultAddress(data.id.toString())
                }
            })
        }

        fun adapterNotify() {
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvNumber = view.findViewById<TextView>(R.id.tvNumber)
            var tvAddress = view.findViewById<TextView>(R.id.tvAddress)
            var llEdit = view.findViewById<RelativeLayout>(R.id.llEdit)
            var llDelete = view.findViewById<RelativeLayout>(R.id.llDelete)
            var swipeRevealLayout = view.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout)
            var imgSelector = view.findViewById<ImageView>(R.id.imgSelector)
            var front_layout = view.findViewById<LinearLayout>(R.id.front_layout)
        }
    }

    // Reloads only when the form returns RESULT_OK with FLAG true; a missing FLAG reads as false.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FORM) {
            if (resultCode == RESULT_OK) {
                val flag = data?.getBooleanExtra("FLAG", false)
                if (flag!!) {
                   presenter!!.getAddressList()
                }
            }
        }
    }
    fun ConfirmDelete(id: String, msg: String) {
        // Returns early while a confirmation is already open, so repeated taps do not stack
        // dialogs.
        if (dialog?.isShowing == true) {
            return
        }
        dialog = Dialog(context!!)
        dialog!!.setContentView(R.layout.dialog_dynamic)
        // Neither outside taps nor back dismiss it, so only Yes or No can close it.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        // The window spans the full width, and its transparent background lets the layout's own
        // background show.
        dialog!!.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val divDynamic = dialog!!.findViewById(R.id.divDynamic) as LinearLayout
        val divDynamicContainer = dialog!!.findViewById(R.id.divDynamicContainer) as LinearLayout
        val lblDialogTitle = dialog!!.findViewById(R.id.lblDialogTitle) as TextView
        val lblDialogSubTitle = dialog!!.findViewById(R.id.lblDialogSubTitle) as TextView
        val lblMessage = dialog!!.findViewById(R.id.lblMessage) as TextView
        val btnPositiveMessage = dialog!!.findViewById(R.id.btnPositiveMessage) as Button
        val btnNegativeMessage = dialog!!.findViewById(R.id.btnNegativeMessage) as Button
        // dialog_dynamic is a shared layout, and these sections are switched on here to form a
        // two-button confirmation.
        btnNegativeMessage.visibility = View.VISIBLE
        divDynamic.visibility = View.VISIBLE
        divDynamicContainer.visibility = View.VISIBLE
        lblDialogTitle.text = context!!.getString(R.string.confirm_delete)
        lblDialogSubTitle.text = msg
        lblMessage.text = context!!.getString(R.string.delete_msg)
        btnPositiveMessage.text = context!!.getString(R.string.yes)
        btnNegativeMessage.text = context!!.getString(R.string.no)
        btnNegativeMessage.setOnClickListener{
            dialog!!.dismiss()
        }
        btnPositiveMessage.setOnClickListener{
            // The id is passed as a string; on success, successDeleteAddress shows a toast and
            // reloads the list.
            presenter!!.deleteAddress(id)
            dialog!!.dismiss()
        }
        dialog!!.show()
    }
    // Back arrow, btnNext and system back all finish through this method, so each plays the same
    // exit animation.
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

}
