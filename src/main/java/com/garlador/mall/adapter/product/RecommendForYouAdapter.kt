/*
 * Binds each RecommendedProducts entry to a raw_recommend_for_you row: name, main image, optional
 * top and bottom banners, base and sale prices, and the discount percent and amount.
 * onCreateViewHolder inflates the row, and ViewHolder looks up its views once. onBindViewHolder
 * fills those views for a position and attaches a click handler that forwards the product to the
 * ClickRecommendProduct last passed to registerInterface. The listener is read at click time, so
 * registering after rows are bound still takes effect, and clicks before any registration are
 * ignored.
 */
package com.garlador.mall.adapter.product

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlador.mall.R
import com.garlador.mall.common.CalculationPrice
import com.garlador.mall.common.Constant
import com.garlador.mall.model.products.RecommendedProducts
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.loadImageTopBottomBanner
import com.garlador.mall.utils.loadImageTrandingPro

import java.util.ArrayList

/**
 * <p>Recommended for you Adapter</p>.
 */
class RecommendForYouAdapter(private val context: Activity, private val AdapterList: ArrayList<RecommendedProducts>) :
        RecyclerView.Adapter<RecommendForYouAdapter.ViewHolder>() {
    /**
     * Null until registerInterface is called; passing null later clears it again.
     */
    private var clickRecommendProduct: ClickRecommendProduct? = null

    //Registers the listener notified when a recommended product is clicked
    fun registerInterface(clickVoucherLisT: ClickRecommendProduct?) {
        clickRecommendProduct = clickVoucherLisT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.raw_recommend_for_you, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modelData: RecommendedProducts = AdapterList[position]
        // Any exception during binding is printed and swallowed, leaving the row with only the
        // fields set before it, plus possibly stale values from a recycled row.
        try {
            holder.tvProductName.text = modelData.name
            val basePriceRecommendation = modelData.base_price
            val salePriceRecommendation = modelData.sale_price
            // Image loading has its own catch, so a failed image is only logged and the price,
            // discount and click setup below still run.
            try {
                loadImageTrandingPro(context, modelData.image, holder.ivProductImage)
                // Visibility is set in both branches because holders are recycled: a banner hidden
                // for one product must be shown again for the next, and the reverse.
                if(TextUtils.isEmpty(modelData.top_image)) {
                    holder.ivTopImage.visibility = View.GONE
                } else {
                    holder.ivTopImage.visibility = View.VISIBLE
                    loadImageTopBottomBanner(context, modelData.top_image, holder.ivTopImage)
                }
                if(TextUtils.isEmpty(modelData.bottom_image)) {
                    holder.ivBottomImage.visibility = View.GONE
                } else {
                    holder.ivBottomImage.visibility = View.VISIBLE
                    loadImageTopBottomBanner(context, modelData.bottom_image, holder.ivBottomImage)
                }
            }catch (exception:Exception){
                Log.d("ImageNotFound",exception.toString())
            }
            // Equal prices mean no discount, so the base price and the discount row are hidden and
            // the name may take two lines instead of one.
            if (basePriceRecommendation == salePriceRecommendation) {
                holder.tvServiceBasedPrice.visibility = View.GONE
                holder.llDisCountDisplay.visibility = View.GONE
                holder.tvProductName.maxLines = 2
            } else {
                holder.tvServiceBasedPrice.visibility = View.VISIBLE
                holder.llDisCountDisplay.visibility = View.VISIBLE
                holder.tvProductName.maxLines = 1
            }

            // Both price labels are written in every case; with equal prices the base price text
            // is filled but stays hidden.
            holder.tvServiceBasedPrice.text =
                    getCurrencySymbol(context) + " " + basePriceRecommendation
            holder.tvSalePrice.text = getCurrencySymbol(context) + " " + salePriceRecommendation
            Constant.texViewBasedPriceDisplay(holder.tvServiceBasedPrice)
            val priceDiscountCount = CalculationPrice.productDiscountCalculation(
                    basePriceRecommendation, salePriceRecommendation)
            val priceDiscount = CalculationPrice.productDiscountCalculationAmt(
                    basePriceRecommendation, salePriceRecommendation)
            // The percent label is the count, a space, then percentage_sign_off, e.g. a result of
            // 20 gives "20 " followed by that string; the amount label puts discount_short_name
            // directly before the currency symbol with no space.
            holder.tvOff.text = priceDiscountCount.toString() + " " + context.getString(R.string.percentage_sign_off)
            holder.tvDiscount.text = (context.getString(R.string.discount_short_name)
                    + getCurrencySymbol(context) + " " + priceDiscount)
            // Each bind replaces the row's listener, so a recycled row forwards this position's
            // modelData rather than the product it showed before.
            holder.rlRecommendProduct.setOnClickListener {
                if (clickRecommendProduct != null) {
                    clickRecommendProduct!!.clickRecommendProductListData(modelData)
                }
            }
        }catch (exception: Exception){
            exception.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    //Callback for clicks on a recommended product
    interface ClickRecommendProduct {
        fun clickRecommendProductListData(dataS: RecommendedProducts)
    }

    /**
     * Views are looked up once per inflated row and reused on every rebind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivProductImage: ImageView = view.findViewById(R.id.ivProductImage)
        var tvProductName: TextView = view.findViewById(R.id.tvProductName)
        var tvServiceBasedPrice: TextView = view.findViewById(R.id.tvServiceBasedPrice)
        var tvSalePrice: TextView = view.findViewById(R.id.tvSalePrice)
        var llDisCountDisplay: LinearLayout = view.findViewById(R.id.llDisCountDisplay)
        var tvOff: TextView = view.findViewById(R.id.tvOff)
        var tvDiscount: TextView = view.findViewById(R.id.tvDiscount)
        var ivTopImage: ImageView = view.findViewById(R.id.ivTopImage)
        var ivBottomImage: ImageView = view.findViewById(R.id.ivBottomImage)
        var rlRecommendProduct: RelativeLayout = view.findViewById(R.id.rlRecommendProduct)
    }
}
