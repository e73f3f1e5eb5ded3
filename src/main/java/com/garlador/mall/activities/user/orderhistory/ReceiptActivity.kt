/*
 * Shows the receipt for one order. onCreate reads the order id and a payment flag from the
 * launching intent, and FirstLoad builds an OrderPresenter with this activity as its view and
 * requests that order. When successOrderById receives the data, it fills the totals, the
 * store-pickup block, the QR image, the line-item list through the inner adapter, the vehicle text
 * and the card icon. The isPayment flag read at start later chooses how onBackPressed leaves the
 * screen.
 */
package com.garlador.mall.activities.user.orderhistory

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.garlador.mall.R
import com.garlador.mall.activities.MainActivity
import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderResponse
import com.garlador.mall.presenter.user.orderhistory.OrderPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.INTENT_DATA
import com.garlador.mall.utils.LoadImageDrawable
import com.garlador.mall.utils.NewIntentWithAnimationClearTop
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.getMobileNo
import com.garlador.mall.utils.getUserName
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.user.orderhistory.OrderView

import kotlinx.android.synthetic.main.activity_receipt.*

import unnamed.OrderDetailData

class ReceiptActivity : AppCompatActivity(),View.OnClickListener, OrderView {
    /**
     * Set in onCreate and read with !! by the adapter, so rows must not bind before onCreate has
     * run.
     */
    private var context: Context? = null
    /**
     * Stays empty when the intent carries no map, and getOrderById is then called with "".
     */
    var orderId = ""
    var isPayment = false
    lateinit var presenter: OrderPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt)
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.receipt)
        context = this
        // The map must hold ORDER_ID as a String and IS_PAYMENT as a Boolean. A missing key makes
        // the non-null cast throw.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val hashmap = intent.getSerializableExtra(INTENT_DATA) as HashMap<String, Any>
            orderId = hashmap["ORDER_ID"] as String
            isPayment = hashmap["IS_PAYMENT"] as Boolean
            Log.d("ORDER_ID", orderId)
        }
        displayView(false)
        FirstLoad()
    }

    fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The activity is passed twice, and successOrderById, error and the progress methods are
        // the callbacks for this request.
        presenter = OrderPresenter(this, this)
        presenter.getOrderById(orderId)


        imgBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            else -> {
            }
        }
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun successOrderList(data: List<OrderResponse>) {

    }

    override fun successOrderById(data: OrderByIdResponse) {
        // Only the first order_info entry is read, so an empty list throws here.
        var orderData = data.order_info[0]
        lblOrderDateTime.text = orderData.order_at
        lblOrderNo.text = "${getString(R.string.order_no)} : ${orderData.orderno}"
        lblName.text = getUserName(this)
        lblMobileNo.text = getMobileNo(this)
        lblAddress.text = orderData.address
        var shpCharges = data.shipping_charge.toDouble()
        var discount = data.discount_amount.toDouble()
        var itemTotal = orderData.amount
        // For example, an item total of 100, shipping of 10.0 and a discount of 5.0 give 105.0.
        // The discount is shown as its own negative row below.
        var total = itemTotal + shpCharges - discount
        tvAmount.text = getCurrencySymbol(this) + " " + itemTotal
        tvShippingCharges.text = getCurrencySymbol(this) + " " + shpCharges
        tvDiscount.text = "- " + getCurrencySymbol(this) + " " + discount
        tvTotalAmount.text = getCurrencySymbol(this) + " " + total

        if(data.is_store_pickup){
            llStoreDetails.visibility = View.VISIBLE
            lblStoreName.text = data.store_pickup_name
            lblStoreAddress.text = data.store_pickup_address
            // A null pickup time shows as an empty label.
            lblPickUpTime.text = data.pickedup_datetime?:""
            // is_pickedup_from_store decides the label: true shows "Completed", false shows
            // "Pending".
            lblStatus.text = if(data.is_pickedup_from_store) "Completed" else "Pending"
        }else{
            llStoreDetails.visibility = View.GONE
        }

        // The shipping row is made visible if any line has master_type 3. Otherwise its visibility
        // is left as the layout sets it.
        for (i in 0 until data.order_detail.count()) {
            if (data.order_detail[i].master_type == 3) {
                llShippingCharges.visibility = View.VISIBLE
                break
            }
        }

        // An empty qr_code hides the image instead of encoding.
        GenerateQRCode(data.qr_code)
        // The adapter is attached only when there are lines. Vehicle info is taken from the first
        // line alone.
        if (data.order_detail.isNotEmpty()) {
            var adapter = OrderDetailsAdapter(data.order_detail)
            setLinearLayoutManager(this, recyclerView, 0)
            recyclerView.adapter = adapter


            var vehicleInfo = data.order_detail[0].vehicle_info
            if (vehicleInfo.isNotEmpty()) {
                tvVehicleDesc.visibility = View.VISIBLE
                tvVehicleTitle.visibility = View.VISIBLE
                tvVehicleDot.visibility = View.VISIBLE
                tvVehicleDesc.text = data.order_detail[0].vehicle_info
            } else {
                tvVehicleDesc.visibility = View.GONE
                tvVehicleTitle.visibility = View.GONE
                tvVehicleDot.visibility = View.GONE
            }
        }

        llCard.visibility = View.VISIBLE
        // Null or empty card_data falls back to the payment type text. Otherwise it is masked, so
        // card_data "4242" shows " **** 4242".
        if (data.card_data != null) {
            if (TextUtils.isEmpty(data.card_data)){
                tvCardNumber.text = data.type
            }else{
                tvCardNumber.text = " **** ${data.card_data}"
            }
        } else {
            tvCardNumber.text = data.type

        }
        // The icon is matched by substring on the trimmed, lowercased type, checked in order visa,
        // amex, mastercard. For example, " VISA Debit" becomes "visa debit" and picks ic_visa.
        // Null, empty or unmatched types get the generic card icon.
        if(data.type == null){
            LoadImageDrawable(this, R.drawable.ic_card,imgMethodType)
        }else {
            if (data.type.length > 0) {
                var type = data.type!!.trim().toLowerCase()

                when {
                    type.contains("visa") -> {
                        LoadImageDrawable(this, R.drawable.ic_visa,imgMethodType)
                    }
                    type.contains("amex") -> {
                        LoadImageDrawable(this, R.drawable.ic_amex,imgMethodType)
                    }
                    type.contains("mastercard") -> {
                        LoadImageDrawable(this, R.drawable.ic_mastercard,imgMethodType)
                    }
                    else -> {
                        LoadImageDrawable(this, R.drawable.ic_card,imgMethodType)
                    }
                }
            } else {
                LoadImageDrawable(this, R.drawable.ic_card,imgMethodType)
            }
        }
        displayView(true)
    }

    private fun displayView(check: Boolean) {
    }

    override fun error(e: Throwable) {
        // The cast assumes every error is an ANError. Any other Throwable makes it throw
        // ClassCastException.
        onError(this, e as ANError)
    }

    /**
     * Inner so that it can reach the activity's context for the currency symbol. It shows one row
     * per order line in the list passed in.
     */
    inner class OrderDetailsAdapter( var AdapterList: List<OrderDetailData>) :
        RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder>() {



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            var v = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int { return AdapterList.size}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            var data = AdapterList[position]
            holder.tvTitle.text = data.title
            holder.tvPostingName.text = data.posting_name
            // qty is an Int, so it must be turned into text. Passing it as an Int would be taken
            // as a resource id.
            holder.tvQty.text = data.qty.toString()
            // The amount is prefixed with the currency symbol and a space, matching the totals
            // above.
            holder.tvPrice.text = "${getCurrencySymbol(context!!)} " + "${data.amount}"

            holder.itemView.setOnClickListener {

            }
        }

        /**
         * Looks up the four row labels once per inflated view, so binding does not search the
         * layout again.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvTitle: TextView = view.findViewById(R.id.tvTitle)
            var tvPostingName: TextView = view.findViewById(R.id.tvPostingName)
            var tvPrice: TextView = view.findViewById(R.id.tvPrice)
            var tvQty: TextView = view.findViewById(R.id.tvQty)
        }
    }

    /**
     * Encodes the text as a 200 by 200 QR matrix and turns it into a bitmap. On WriterException
     * the trace is printed and imgQR keeps its earlier visibility.
     */
    fun GenerateQRCode(text: String) {
        if (!TextUtils.isEmpty(text)) {
            val multiFormatWriter = MultiFormatWriter()
            try {
                val bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, 200, 200)
                val barcodeEncoder = BarcodeEncoder()
                val bitmap = barcodeEncoder.createBitmap(bitMatrix)
                imgQR.visibility = View.VISIBLE
                imgQR.setImageBitmap(bitmap)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        } else imgQR.visibility = View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When the receipt was opened after a payment, MainActivity is started through
        // NewIntentWithAnimationClearTop. Otherwise only the back transition animation runs.
        if(isPayment){
            NewIntentWithAnimationClearTop(this,MainActivity::class.java,true)
        }
        else{
            NextPreviousAnimation(this, false, true)
        }
    }
}
