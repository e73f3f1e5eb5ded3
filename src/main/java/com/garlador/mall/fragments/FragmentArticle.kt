/*
 * Shows articles on a screen with two horizontal filter rows, categories and sub categories, above
 * a vertical article list. Loading runs as a chain. onRefresh fetches categories, and their
 * success selects one and fetches its sub categories. That success, or its failure, selects a sub
 * category and fetches the first article page, which successBlog appends to articleList. The
 * current selection lives in the isSelected flags of the list items, and each request reads the
 * first flagged item to get its ids. Tapping a filter clears articleList and restarts the chain
 * from that step, while scrolling to the end asks for the next page using the current article
 * count as offset.
 */
package com.garlador.mall.fragments

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.activities.news.ArticleDetailsActivity
import com.garlador.mall.adapter.article.ArticleAdapter
import com.garlador.mall.adapter.article.ArticleCategoryAdapter
import com.garlador.mall.adapter.article.ArticleSubCategoryAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.TextViewDrawableSize
import com.garlador.mall.controller.refreshview.RefreshLayoutHelper
import com.garlador.mall.controller.toolbarview.CenterTitleToolbar
import com.garlador.mall.model.article.ArticleCategory
import com.garlador.mall.model.article.ArticleSubCategory
import com.garlador.mall.model.home.BlogData
import com.garlador.mall.model.home.BlogResponse
import com.garlador.mall.presenter.HomePresenter
import com.garlador.mall.presenter.article.ArticleCategoryPresenter
import com.garlador.mall.presenter.article.ArticleSubCategoryPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.onError
import com.garlador.mall.views.HomeView
import com.garlador.mall.views.article.ArticleCategoryView
import com.garlador.mall.views.article.ArticleSubCategoryView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlin.jvm.JvmStatic

/**
 * Implements the views of three presenters and the click callbacks of three adapters, so every
 * network result and every tap comes back to this one object.
 */
class FragmentArticle : Fragment(),
    ArticleCategoryView,
    HomeView,
    ArticleSubCategoryView,
    ArticleCategoryAdapter.ClickCategory,
    ArticleSubCategoryAdapter.ClickSubCategory,
    ArticleAdapter.clickArticle,SwipeRefreshLayout.OnRefreshListener,
    OnLoadmoreListener {
    var articleCategoryPresenter: ArticleCategoryPresenter? = null
    var homePresenter: HomePresenter? = null
    var articleSubCategoryPresenter: ArticleSubCategoryPresenter? = null

    /**
     * Each list is recreated on refresh or on a selection change. The adapters hold the same item
     * objects, so setting isSelected and then notifying the adapter updates the highlight.
     */
    var articleCategoryList: ArrayList<ArticleCategory>? = null
    var articleSubCategoryList: ArrayList<ArticleSubCategory>? = null
    var articleList: ArrayList<BlogData>? = null
    var articleCategoryAdapter: ArticleCategoryAdapter? = null
    var articleSubCategoryAdapter: ArticleSubCategoryAdapter? = null

    var hostActivity: Activity? = null
    /**
     * Set by callSubCategoryApi to the category whose sub categories were last requested.
     */
    var mainCategoryId: String? = ""

    companion object {
        @JvmStatic
        fun newInstance(): FragmentArticle {
            // The arguments are an empty Bundle; newInstance takes no parameters.
            val fragmentArticle = FragmentArticle()
            val extras = Bundle()
            fragmentArticle.arguments = extras
            return fragmentArticle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity = activity
        initToolBar()
        initComponent()
    }

    /*
    * function call for initialize toolbar
    * @param Nill
    * @return Nill
    * */
    private fun initToolBar()
    {
        (hostActivity as AppCompatActivity).setSupportActionBar(requireView().findViewById<CenterTitleToolbar>(R.id.centerTitleToolbar))
        (hostActivity as AppCompatActivity).supportActionBar?.setTitle(R.string.article)
        // The menu and back buttons of the shared toolbar are hidden on this screen.
        requireView().findViewById<TextViewDrawableSize>(R.id.imgMenu).visibility = View.GONE
        requireView().findViewById<TextViewDrawableSize>(R.id.imgBack).visibility = View.GONE
    }
    private fun initComponent() {
        articleCategoryPresenter = ArticleCategoryPresenter(context as Activity, this)
        articleSubCategoryPresenter = ArticleSubCategoryPresenter(context as Activity, this)
        homePresenter = HomePresenter(context as Activity, this)
        Constant.recyclerViewHorizontalLayout(hostActivity!!, requireView().findViewById(R.id.rvArticleCategory))
        Constant.recyclerViewHorizontalLayout(hostActivity!!, requireView().findViewById(R.id.rvArticleSubCategory))
        Constant.recyclerViewVerticalLayoutLayout(hostActivity!!, requireView().findViewById(R.id.rvArticle))
        articleCategoryList = ArrayList()
        articleSubCategoryList = ArrayList()
        articleList = ArrayList()
        // Pull-to-refresh is handled by the SwipeRefreshLayout, so refresh is turned off here and
        // this layout is left to load more at the bottom, with this fragment passed in as the
        // load-more listener.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setEnableOverScrollBounce(true)
        RefreshLayoutHelper.initToLoadMoreStyle(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh), this)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(
            R.color.colorTitle)
        // Setting isRefreshing does not call the listener, so onRefresh is called by hand. The
        // spinner shown here is hidden by hideSwipeRefreshLayout when a presenter reports back.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        onRefresh()


    }

    private fun callApiBlogCategory() {
        articleCategoryPresenter!!.getArticleCategoryPresenter()
    }

    private fun callSubCategoryApi()
    {
        // Uses the first selected category. If none is selected, no request is sent and the chain
        // stops here.
        for(i in 0 until articleCategoryList!!.size)
        {
            if(articleCategoryList!![i].isSelected)
            {
                mainCategoryId = articleCategoryList!![i].id
                articleSubCategoryPresenter!!.getArticleSubCategoryPresenter(mainCategoryId!!)
                break
            }
        }
    }

    private fun callArticleListApi(offset : String)
    {
        // This local shadows the field. Both ids fall back to an empty string when nothing is
        // selected, for example after a failed sub category load has emptied that list.
        var mainCategoryId = ""
        for(i in 0 until articleCategoryList!!.size)
        {
            if(articleCategoryList!![i].isSelected)
            {
                mainCategoryId = articleCategoryList!![i].id
                break
            }
        }

        var subCategoryId = ""
        for(i in 0 until articleSubCategoryList!!.size)
        {
            if(articleSubCategoryList!![i].isSelected)
            {
                subCategoryId = articleSubCategoryList!![i].id
                break
            }
        }

        // offset is the number of articles already held, so it is "0" for a fresh list.
        homePresenter!!.getBlog(mainCategoryId, subCategoryId, offset)
    }

    override fun hideArticleCategory() {
        // Ends the pull-to-refresh spinner once the category request finishes.
        hideSwipeRefreshLayout()
        HideProgressDialog(context as Activity)
    }

    override fun showArticleCategory() {
    }

    override fun successArticleCategory(data: List<ArticleCategory>) {
        // keep the previously selected category position across refreshes
        var position = 0
        // With no break, the last selected index wins. With nothing selected, as on the first
        // load, position stays 0, so the first category is chosen.
        for(i in 0 until articleCategoryList!!.size)
        {
            if (articleCategoryList!![i].isSelected)
            {
                position = i
            }
        }
        articleCategoryList = ArrayList()
        articleCategoryList!!.addAll(data)
        // Example: if index 3 was selected but only 2 categories come back, nothing is selected
        // and no sub category request is sent.
        if (articleCategoryList!!.size > 0 && articleCategoryList!!.size > position)
        {
            articleCategoryList!![position].isSelected = true
            callSubCategoryApi()
        }

        // The adapter is given data itself, but its items are the same objects as in
        // articleCategoryList, so selection changes made through the list show in the adapter.
        articleCategoryAdapter = ArticleCategoryAdapter(hostActivity!!, data as ArrayList<ArticleCategory>)
        articleCategoryAdapter!!.registerInterface(this)
        requireView().findViewById<RecyclerView>(R.id.rvArticleCategory).adapter = articleCategoryAdapter

    }

    override fun errorArticleCategory(e: Throwable) {
        hideSwipeRefreshLayout()
        HideProgressDialog(context as Activity)
    }

    override fun hideArticleSubCategory() {

        HideProgressDialog(context as Activity)
    }

    override fun showArticleSubCategory() {
    }

    override fun successArticleSubCategory(data: List<ArticleSubCategory>) {
        // keep the previously selected sub category position across refreshes
        var position = 0
        // After clickCategory has cleared every sub category flag, position stays 0 and the first
        // sub category of the new category is chosen.
        for(i in 0 until articleSubCategoryList!!.size)
        {
            if (articleSubCategoryList!![i].isSelected)
            {
                position = i
            }
        }
        articleSubCategoryList = ArrayList()
        articleSubCategoryList!!.addAll(data)
        if (articleSubCategoryList!!.size > 0 && articleSubCategoryList!!.size > position)
        {
            articleSubCategoryList!![position].isSelected = true
            // The first article page loads from here after a successful sub category fetch. With
            // an empty result, no article request is sent.
            callArticleListApi(0.toString())
        }

        articleSubCategoryAdapter = ArticleSubCategoryAdapter(
            requireActivity(),
            articleSubCategoryList!!
        )
        articleSubCategoryAdapter!!.registerInterface(this)
        requireView().findViewById<RecyclerView>(R.id.rvArticleSubCategory).adapter =
            articleSubCategoryAdapter
        hideSwipeRefreshLayout()
    }

    override fun errorArticleSubCategory(e: Throwable) {
        HideProgressDialog(context as Activity)
        // With no sub categories, the list is emptied so that callArticleListApi sends an empty
        // sub category id.
        articleSubCategoryList!!.clear()
        articleSubCategoryAdapter?.notifyDataSetChanged()
        callArticleListApi(0.toString())
    }

    override fun clickCategory(
        articleCategory: ArticleCategory,
        position: Int
    ) {
        // Both selections are reset, so the next sub category load falls back to its first item.
        for(i in 0 until articleCategoryList!!.size)
        {
            articleCategoryList!![i].isSelected = false
        }
        for(i in 0 until articleSubCategoryList!!.size)
        {
            articleSubCategoryList!![i].isSelected = false
        }
        articleCategoryList!![position].isSelected = true
        articleCategoryAdapter?.notifyDataSetChanged()
        // A new list makes successBlog see start 0 and build a fresh adapter instead of inserting
        // into the old one.
        articleList = ArrayList()
        callSubCategoryApi()
    }

    override fun clickSubCategory(
        articleCategory: ArticleSubCategory,
        position: Int
    ) {

        for(i in 0 until articleSubCategoryList!!.size)
        {
            articleSubCategoryList!![i].isSelected = false
        }
        articleSubCategoryList!![position].isSelected = true
        articleSubCategoryAdapter?.notifyDataSetChanged()
        articleList = ArrayList()
        callArticleListApi(0.toString())
    }

    override fun onClickArticleCell(articleCategory: BlogData, position: Int) {
        // Opens the detail screen with the tapped article's id under the BLOG_ID key.
        NewIntentWithData(context as Activity, ArticleDetailsActivity::class.java, object :
            HashMap<String, String>(){init { put("BLOG_ID", articleCategory!!.id)} }, false, false)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {
        hideSwipeRefreshLayout()
    }

    /**
     * Results are appended to articleList. A new adapter is built for the first page of a new
     * (emptied) articleList; later pages are told to the adapter already showing it.
     */
    override fun successBlog(data: BlogResponse) {
        HideProgressDialog(context as Activity)
        // Worked example: with 10 articles held and a page of 10, start is 10, and items 10 to 19
        // are announced as inserted.
        val start = articleList!!.size
        articleList!!.addAll(data.data)
        callEmptyView()
        val rvArticle = requireView().findViewById<RecyclerView>(R.id.rvArticle)
        // A start of 0 means the list was just replaced. The old adapter still holds the previous
        // list object, so it cannot be reused.
        if (start > 0 && rvArticle.adapter != null) {
            rvArticle.adapter!!.notifyItemRangeInserted(start, data.data.size)
            return
        }
        val articleAdapter = ArticleAdapter(context as Activity, articleList!!)
        articleAdapter.registerInterface(this)
        rvArticle.adapter = articleAdapter

    }

    override fun error(e: Throwable) {
        // The throwable is cast to ANError before it goes to the shared onError handler.
        onError(context as Activity, e as ANError)
    }

    override fun errorBlog(e: Throwable) {
        onError(context as Activity, e as ANError)
    }
    override fun onRefresh() {
        // Resetting articleList makes the next successBlog rebuild the adapter.
        articleList = ArrayList()
        callApiBlogCategory()
    }

    private fun hideSwipeRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            false
        // Also closes a pending load-more footer, so one call ends both indicators whichever one
        // started the request.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).isLoading)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        Log.d("onLoadmore", "onLoadmore")
        // The offset is an item count, not a page number: with 20 articles loaded, the request
        // asks for offset 20.
        callArticleListApi(articleList!!.size.toString())
    }

    private fun callEmptyView()
    {
        // Switches between the data area and the empty placeholder after each article page.
        if(articleList!!.size > 0)
        {
            requireView().findViewById<LinearLayout>(R.id.llData).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.GONE
        }
        else
        {
            requireView().findViewById<LinearLayout>(R.id.llData).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility = View.VISIBLE
        }
    }

}
