/*
 * Lists social media accounts with a connect or disconnect action on each row. onBindViewHolder
 * picks a state from whether the item's socialMediaList is set. A linked account shows its email
 * and a red disconnect label. An unlinked one shows an empty id and a connect label, which is
 * hidden when accountMatchType is "5". Taps on that label go to a ClickSocialLogin registered
 * through registerInterface.
 */
package com.garlador.mall.adapter.user

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import unnamed.SocialMediaMainResponse

class SocialMediaListAdapter(
    private val context: Activity,
    private val AdapterList: ArrayList<SocialMediaMainResponse>
) : RecyclerView.Adapter<SocialMediaListAdapter.ViewHolder>() {

    /**
     * Stays null until registerInterface is called, and taps before then do nothing.
     */
    private var clickSocialLogin: ClickSocialLogin? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.raw_social_media, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val allData = AdapterList[position]

        // When linked, the email is shown and the action is always visible in red as disconnect.
        if (allData.socialMediaList != null) {
            holder.tvAccountId.text = allData.socialMediaList!!.email
            holder.tvConnectDisconnect.text = context.getString(R.string.dis_connect)
            holder.tvConnectDisconnect.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            )
            holder.tvConnectDisconnect.visibility = View.VISIBLE
        } else {
            // The id text is cleared explicitly, because a recycled holder may still show a
            // previous row's email.
            holder.tvAccountId.text = ""
            holder.tvConnectDisconnect.text = context.getString(R.string.connect)
            holder.tvConnectDisconnect.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.social_connect_clr
                )
            )
            // When accountMatchType equals "5", the connect action is removed entirely (GONE)
            // rather than just hidden. Every other value, including null, leaves it visible.
            if (TextUtils.equals(allData.accountMatchType, "5")) {
                holder.tvConnectDisconnect.visibility = View.GONE
            } else {
                holder.tvConnectDisconnect.visibility = View.VISIBLE
            }
        }

        holder.tvAccountName.text = allData.accountName
        // accountIcon is used directly as a drawable resource id.
        holder.ivSocialLogo.setImageResource(allData.accountIcon)


        // The same listener handles both connect and disconnect. The receiver has to tell them
        // apart from the item's socialMediaList, since no flag is passed.
        holder.tvConnectDisconnect.setOnClickListener {

            if (clickSocialLogin != null) {
                clickSocialLogin!!.clickValue(allData)
            }

        }

    }

    /**
     * Each call replaces the previous listener; only one is kept at a time.
     */
    fun registerInterface(clickCountryCode: ClickSocialLogin) {
        clickSocialLogin = clickCountryCode
    }

    interface ClickSocialLogin {
        fun clickValue(adapterList: SocialMediaMainResponse)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tvAccountName = view.findViewById<TextView>(R.id.tvAccountName)
        var tvConnectDisconnect = view.findViewById<TextView>(R.id.tvConnectDisconnect)
        var ivSocialLogo = view.findViewById<ImageView>(R.id.ivSocialLogo)
        var tvAccountId = view.findViewById<TextView>(R.id.tvAccountId)
    }

}
