/*
 * Shows article subcategories as rows with a thumbnail and a title, and passes taps to a listener
 * set through registerInterface. Each row is bound from the subcategory at its position: the title
 * is set, the thumbnail is loaded from thumb_url, and the isSelected flag picks the title's
 * colours. Selected rows get white text on the blue bordered background, and the others get
 * grey-toned text on the grey border. The adapter only reads isSelected, so the caller must update
 * the flags and refresh the list to move the selection.
 */
package com.garlador.mall.adapter.article

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlador.mall.R
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.article.ArticleSubCategory
import com.garlador.mall.utils.LoadImage

class ArticleSubCategoryAdapter(
    private val context: Activity,
    private val AdapterList: ArrayList<ArticleSubCategory>
) :
    RecyclerView.Adapter<ArticleSubCategoryAdapter.ViewHolder>() {

    /**
     * Stays null until registerInterface supplies a listener, and taps are dropped while it is
     * null.
     */
    private var clickCategory: ClickSubCategory? = null

    interface ClickSubCategory {
        fun clickSubCategory(articleCategory: ArticleSubCategory, position: Int)
    }

    fun registerInterface(clickCategory: ClickSubCategory?) {
        this.clickCategory = clickCategory
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_article_sub_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AdapterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subCategory = AdapterList[position]
        holder.tvSubCategoryTitle.text = subCategory.name

        // Any exception thrown while the image loads is printed and swallowed, so the title
        // styling and click listener below are still applied to the row.
        try {
            LoadImage(context, subCategory.thumb_url, holder.ivSubCategoryLogo)
        }catch (exception:Exception){
            exception.printStackTrace()
        }

        // Text colour and background are set in both branches, because a recycled holder keeps the
        // look from its previous row.
        if(subCategory.isSelected){
            holder.tvSubCategoryTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            holder.tvSubCategoryTitle.setBackgroundResource(R.drawable.text_border_blue)
        }else{
            holder.tvSubCategoryTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTabIconUnselected))
            holder.tvSubCategoryTitle.setBackgroundResource(R.drawable.text_border_gray)
        }

        // The item and position are captured at bind time, so a tap reports them as they were when
        // the row was last bound.
        holder.llSubCategory.setOnClickListener {
            if (clickCategory != null) {
                clickCategory!!.clickSubCategory(subCategory, position)
            }
        }
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivSubCategoryLogo = view.findViewById<SquareImageView>(R.id.ivSubCategoryLogo)
        var tvSubCategoryTitle = view.findViewById<TextView>(R.id.tvSubCategoryTitle)
        var llSubCategory = view.findViewById<LinearLayout>(R.id.llSubCategory)
    }
}
