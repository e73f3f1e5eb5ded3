/*
 * Shows article categories as tappable rows and hands each tap to a listener set through
 * registerInterface. RecyclerView asks the adapter for the item count, inflates one row per
 * visible slot and binds each row to the category at its position. Each category's isSelected flag
 * picks the row's look: an underline, bold font and dark blue text when true. The adapter never
 * changes that flag itself, so the highlight moves only when the caller updates the flags and
 * refreshes the list.
 */
package com.garlador.mall.adapter.article

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.model.article.ArticleCategory

class ArticleCategoryAdapter(
    private val context: Activity,
    private val AdapterList: ArrayList<ArticleCategory>
) :
    RecyclerView.Adapter<ArticleCategoryAdapter.ViewHolder>() {
    /**
     * Stays null until registerInterface is called, and taps are ignored while it is null; passing
     * null later detaches the listener.
     */
    private var clickCategory: ClickCategory? = null

    interface ClickCategory {
        fun clickCategory(articleCategory: ArticleCategory, position: Int)
    }

    fun registerInterface(clickCategory: ClickCategory?) {
        this.clickCategory = clickCategory
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_article_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    /**
     * Both branches set all three style properties, because a recycled holder still carries the
     * look of the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val articleCategory = AdapterList[position]
        holder.tvCategoryName.text = articleCategory.name

        if(articleCategory.isSelected){
            holder.viewLine.visibility = View.VISIBLE
            holder.tvCategoryName.typeface = ResourcesCompat.getFont(context, R.font.lato_bold)
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.BlueDark))
        }else{
            // INVISIBLE hides the underline but keeps its layout space, unlike GONE.
            holder.viewLine.visibility = View.INVISIBLE
            holder.tvCategoryName.typeface = ResourcesCompat.getFont(context, R.font.lato_regular)
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        }

        // The lambda captures the item and position from this bind, so a tap reports them as they
        // were when the row was last bound.
        holder.llMainCategory.setOnClickListener {
            if (clickCategory != null) {
                clickCategory!!.clickCategory(articleCategory, position)
            }
        }
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvCategoryName = view.findViewById<TextView>(R.id.tvCategoryName)
        var viewLine = view.findViewById<View>(R.id.viewLine)
        var llMainCategory = view.findViewById<LinearLayout>(R.id.llMainCategory)
    }
}
