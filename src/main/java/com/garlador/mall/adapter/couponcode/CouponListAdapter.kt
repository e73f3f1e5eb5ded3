/*
 * Shows coupon entries from a caller-supplied list as RecyclerView rows and forwards row taps to a
 * single listener set through registerInterface. The adapter reads the list only by index and
 * size, so the caller keeps the list and must notify the adapter after changing it. Taps on the
 * apply label go to clickCouponApply, and taps on either row container go to clickCouponDetail,
 * each with the bound item and its position. Until a listener is registered, taps do nothing.
 */
package com.garlador.mall.adapter.couponcode

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.noowenz.showmoreless.ShowMoreLess
import com.garlador.mall.R
import com.garlador.mall.model.couponcode.CouponCodeListModel
import com.garlador.mall.utils.getCurrencySymbol

class CouponListAdapter(private val context: Activity, private val AdapterList: ArrayList<CouponCodeListModel>) :
    RecyclerView.Adapter<CouponListAdapter.ViewHolder>() {

    /**
     * Null until registerInterface runs; handlers read it at tap time, so a later registration
     * still covers rows already bound.
     */
    private var clickList: ClickCouponListInterface? = null

    fun registerInterface(clickCategory: ClickCouponListInterface) {
        this.clickList = clickCategory
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponListAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_coupon_list, parent, false))
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val adapterData = AdapterList[position]
        holder.tvOfferName.text = adapterData.offer_name
        holder.tvOfferDescription.text = adapterData.message
        holder.tvCode.text = adapterData.coupon_code
        try {
            // Joins two string resources, the currency symbol and the raw amount with single
            // spaces; a discount_amount of 50 gives "<you_will_save> <symbol> 50
            // <with_this_code>".
            holder.tvSaveMessage.text = context.getString(R.string.you_will_save)+" " +getCurrencySymbol(context)+" "+adapterData.discount_amount+" "+
                    context.getString(R.string.with_this_code)
            // The lambdas capture the bind-time position, which is why the lint warning is
            // suppressed; if items move without a rebind, callbacks get the old position.
            holder.tvApply.setOnClickListener {
                clickList?.clickCouponApply(adapterData, position)
            }
            holder.llMain.setOnClickListener {
                clickList?.clickCouponDetail(adapterData, position)
            }
            holder.llMainSecond.setOnClickListener {
                clickList?.clickCouponDetail(adapterData, position)
            }

        } catch (ex: Exception) {
            // The exception is only printed, and listeners after the failing step keep whatever an
            // earlier bind of this row set.
            ex.printStackTrace()
        }
    }

    private fun callShoMoreLessTexview(tvOfferDescription: TextView) {
        val showMoreLess = ShowMoreLess.Builder(context)
            .textLengthAndLengthType(2, 1)
            .showMoreLabel(context.getString(R.string.coupon_code_message_show_more))
            .showLessLabel(context.getString(R.string.coupon_code_message_show_less))
            .showMoreLabelColor(ContextCompat.getColor(context, R.color.show_more_less))
            .showLessLabelColor(ContextCompat.getColor(context, R.color.show_more_less))
            .expandAnimation(true)
            .textClickable(true, true)
            .build()
        showMoreLess.addShowMoreLess(tvOfferDescription, tvOfferDescription.text, false)
        showMoreLess.setListener(object : ShowMoreLess.OnShowMoreLessClickedListener {
            override fun onShowMoreClicked() {
            }

            override fun onShowLessClicked() {
            }
        })
    }

    /**
     * Child views are looked up once per created row; a layout missing one of these IDs fails when
     * the holder is built.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOfferName: TextView = view.findViewById(R.id.tvOfferName)
        var tvOfferDescription: TextView = view.findViewById(R.id.tvOfferDescription)
        var tvCode: TextView = view.findViewById(R.id.tvCode)
        var tvApply: TextView = view.findViewById(R.id.tvApply)
        var tvSaveMessage: TextView = view.findViewById(R.id.tvSaveMessage)
        var llMain: LinearLayout = view.findViewById(R.id.llMain)
        var llMainSecond: LinearLayout = view.findViewById(R.id.llMainSecond)

    }

    /**
     * Both callbacks receive the item object and its bind-time position.
     */
    interface ClickCouponListInterface {
        fun clickCouponApply(couponCodeListModel: CouponCodeListModel, position: Int)
        fun clickCouponDetail(couponCodeListModel: CouponCodeListModel, position: Int)
    }
}
