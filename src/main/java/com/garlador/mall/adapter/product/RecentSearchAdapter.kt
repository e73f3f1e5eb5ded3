/*
 * RecyclerView adapter for recently searched products, showing each product's image, optional top
 * and bottom banners, name and sale price. When the base and sale prices differ, it also shows the
 * base price and a discount percentage and amount from CalculationPrice. Binding runs inside one
 * try block, and image loading has its own nested try, so a failed image still lets the prices be
 * set. A tap on a row hands the whole RecommendedProducts item to the listener set through
 * registerInterface.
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
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.getCurrencySymbol
import com.garlador.mall.utils.loadImageTopBottomBanner

class RecentSearchAdapter(
    private val context: Activity, private val AdapterList:ArrayList<RecommendedProducts>):
    RecyclerView.Adapter<RecentSearchAdapter.ViewHolder>() {

    /**
     * Stays null until registerInterface runs, and row taps are ignored until then.
     */
    private var clickRecentProduct: ClickRecentProduct? = null
    fun registerInterface(clickVoucherLisT: ClickRecentProduct) {
        this.clickRecentProduct = clickVoucherLisT
    }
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.raw_recent_search, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modelData = AdapterList[position]
        // Any exception here is printed and swallowed. That can leave the row only partly filled,
        // and without its click listener, since the listener is attached last.
        try {
            holder.tvProductName.text =  modelData.name
            val servicePrice = modelData.base_price
            val salePrice = modelData.sale_price

            // Errors from the image helpers are logged under the tag ImageNotFound and do not skip
            // the price binding that follows.
            try {
                LoadImage(context, modelData.image, holder.ivProductImage, false)

                // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
                // banner hides the view. Visibility is set in both branches so that a recycled row
                // does not show an older banner.
                if(TextUtils.isEmpty(modelData.top_image)) {
                    holder.ivTopImage.visibility = View.GONE
                }else{
                    holder.ivTopImage.visibility = View.VISIBLE
                    loadImageTopBottomBanner(context, modelData.top_image, holder.ivTopImage)
                }

                if(TextUtils.isEmpty(modelData.bottom_image)) {
                    holder.ivBottomImage.visibility = View.GONE
                }else{
                    holder.ivBottomImage.visibility = View.VISIBLE
                    loadImageTopBottomBanner(context, modelData.bottom_image, holder.ivBottomImage)
                }
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
            }

            // Equal prices mean no discount, so the base price and the discount block are hidden
            // and the name may use a second line in the space they free. Otherwise the name is
            // limited to one line.
            if(servicePrice == salePrice){
                holder.tvServiceBasedPrice.visibility = View.GONE
                holder.llDisCountDisplay.visibility = View.GONE

                holder.tvProductName.maxLines = 2
            }else{
                holder.tvServiceBasedPrice.visibility = View.VISIBLE
                holder.llDisCountDisplay.visibility = View.VISIBLE

                holder.tvProductName.maxLines = 1
            }

            holder.tvServiceBasedPrice.text = "${getCurrencySymbol(context)} $servicePrice"
            holder.tvSalePrice.text = "${getCurrencySymbol(context)} $salePrice"

            Constant.texViewBasedPriceDisplay(holder.tvServiceBasedPrice)
            // Both values come from CalculationPrice, with the base price passed first and the
            // sale price second. tvOff shows the percentage followed by the percentage_sign_off
            // string, and tvDiscount joins discount_short_name directly to the currency symbol and
            // amount.
            val discountPer = CalculationPrice.productDiscountCalculation(servicePrice,salePrice)
            val disCountAmt = CalculationPrice.productDiscountCalculationAmt(servicePrice,salePrice)
            holder.tvOff.text = "$discountPer ${context.getString(R.string.percentage_sign_off)}"
            holder.tvDiscount.text = context.getString(R.string.discount_short_name)+"${getCurrencySymbol(context)} $disCountAmt"
            // The click passes the item captured at bind time rather than a position, so the
            // caller receives the product itself.
            holder.rlRecommendProduct.setOnClickListener {
                if (clickRecentProduct != null) {
                    clickRecentProduct!!.clickRecentProductListData(modelData)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface ClickRecentProduct {
        fun clickRecentProductListData(dataS:RecommendedProducts)
    }
}
