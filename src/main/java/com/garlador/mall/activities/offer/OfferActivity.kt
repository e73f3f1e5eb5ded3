/*
 * Shows a screen with offer categories in a horizontal list and the offers of the selected
 * category in a vertical list. On start, OfferPresenter loads the categories. successOffer then
 * marks the first category selected and asks for its offers. successOfferList and errorOfferList
 * both pass through callEmptyData, which switches between the list and the no-data view and stops
 * the refresh spinner. Tapping a category moves the selection and reloads the offers, and
 * pull-to-refresh reloads the offers of whichever category is selected.
 */
package com.garlador.mall.activities.offer

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.adapter.offer.OfferCategoryAdapter
import com.garlador.mall.adapter.offer.OfferListAdapter
import com.garlador.mall.common.Constant
import com.garlador.mall.model.offer.OfferCategoryList
import com.garlador.mall.model.offer.OfferList
import com.garlador.mall.presenter.offer.OfferPresenter
import com.garlador.mall.utils.NewIntentWithDataModel
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.views.offer.OffersListView
import com.garlador.mall.views.offer.OffersView
import kotlinx.android.synthetic.main.activity_offer.*

class OfferActivity : AppCompatActivity(), View.OnClickListener, OffersView, OffersListView, OfferCategoryAdapter.ClickCategory, OfferListAdapter.ClickListInterface {

    // Holds this instance and is used as the context for the presenter, layouts and adapters.
    private lateinit var activity: Activity
    private lateinit var offerPresenter: OfferPresenter
    var offerCategoryAdapter: OfferCategoryAdapter? = null
    // The category adapter is built on this same list, so isSelected changes show once
    // notifyDataSetChanged runs.
    lateinit var offerCategoryList: ArrayList<OfferCategoryList>
    lateinit var offerList: ArrayList<OfferList>
    var offerListAdapter: OfferListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer)
        activity = this@OfferActivity

        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        this.setSupportActionBar(centerTitleToolbar)
        if (intent != null) {
            title = "${intent.getStringExtra("IntentDataModel")}"
        }
        this.setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = resources.getString(R.string.title_offer)
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)
    }

    private fun initComponent() {
        offerPresenter = OfferPresenter(activity)

        offerCategoryList = ArrayList()

        Constant.recyclerViewHorizontalLayout(activity, rvOfferCategory)

        Constant.recyclerViewVerticalLayoutLayout(activity, rvOfferList)

        // Pull-to-refresh reloads the offers of the currently selected category
        srlOffer.setOnRefreshListener {
            // With no categories or no network, the spinner stops at once. Otherwise the first
            // category flagged isSelected gets reloaded.
            if (offerCategoryList.size > 0 && isNetworkConnectionAvailable(activity)) {
                for (i in 0 until offerCategoryList.size) {
                    if (offerCategoryList[i].isSelected) {
                        callOfferListApi(offerCategoryList[i].id)
                        break
                    }
                }
            } else {
                srlOffer.isRefreshing = false
            }
        }

        // Runs after the presenter is created and offerCategoryList is set, because the presenter
        // callbacks use both.
        callApiCategoryAndList()
    }

    private fun callApiCategoryAndList() {
        // Fresh lists keep a repeat call from appending to old results. Without a network no
        // request is made and both lists stay empty.
        offerCategoryList = ArrayList()
        offerList = ArrayList()
        if (isNetworkConnectionAvailable(this)) {
            offerPresenter.getOfferPresenter(this)
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun showProgressOffer() {
    }

    override fun hideProgressOffer() {
    }

    override fun successOffer(data: List<OfferCategoryList>) {
        // Adds the loaded categories to the list. With three categories, index 0 is flagged and
        // only its id is requested. If data is empty, no offer request is made and the adapter
        // shows nothing.
        offerCategoryList.addAll(data)

        if (offerCategoryList.size > 0) {
            offerCategoryList[0].isSelected = true

            callOfferListApi(offerCategoryList[0].id)
        }


        offerCategoryAdapter = OfferCategoryAdapter(activity, offerCategoryList)
        offerCategoryAdapter!!.registerInterface(this)
        rvOfferCategory.adapter = offerCategoryAdapter
    }

    override fun errorOffer(e: Throwable) {
        onError(this, e as ANError)
    }

    override fun showProgressOfferList() {
    }

    override fun hideProgressOfferList() {
    }

    override fun successOfferList(data: List<OfferList>) {
        // Clearing before adding makes each response replace the previous offers instead of
        // stacking on them.
        offerList.clear()
        offerList.addAll(data)

        // Also runs from errorOfferList, so the refresh spinner stops on failure too.
        callEmptyData()


        offerListAdapter = OfferListAdapter(activity, offerList)
        offerListAdapter!!.registerInterface(this)
        rvOfferList.adapter = offerListAdapter
    }

    override fun errorOfferList(e: Throwable) {
        onError(this, e as ANError)
        callEmptyData()
    }

    private fun callEmptyData() {
        if (offerList.size > 0) {
            rvOfferList.visibility = View.VISIBLE
            divNoData.visibility = View.GONE
        } else {
            divNoData.visibility = View.VISIBLE
            rvOfferList.visibility = View.GONE
        }
        srlOffer.isRefreshing = false
    }

    override fun clickCategory(articleCategory: OfferCategoryList, position: Int) {
        // Clearing every flag before setting the tapped one leaves exactly one category selected.
        // position must be a valid index into offerCategoryList.
        for (i in 0 until offerCategoryList.size) {
            offerCategoryList[i].isSelected = false
        }
        offerCategoryList[position].isSelected = true
        offerCategoryAdapter?.notifyDataSetChanged()

        // The current adapter still holds the previous list instance until successOfferList builds
        // a new adapter.
        offerList = ArrayList()
        callOfferListApi(articleCategory!!.id)
    }

    private fun callOfferListApi(id: String) {
        if (isNetworkConnectionAvailable(this)) {
            offerPresenter.getOfferListPresenter(this, id)
        }
    }

    override fun clickOfferDetails(offerList: OfferList, position: Int) {
        // Only the offer's id is passed to OfferDetailsActivity.
        NewIntentWithDataModel(this, OfferDetailsActivity::class.java, offerList!!.id, true)
    }
}
