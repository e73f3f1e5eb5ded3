/*
 * Shows service categories in a vertical list beside a two-column grid of the services in the
 * selected category, fetching both through two presenters that call back into this fragment.
 * onViewCreated builds empty adapters, onResume starts run once per created view, and run waits
 * for a connection before CallAPI requests the categories and, if a category id was passed in,
 * that category's services. If no id was passed, successCategoryService picks the first category
 * and requests its services. selectedCategory is the shared state: the category adapter reads it
 * to highlight a row, and a row click writes it and requests new services.
 */
package com.garlador.mall.fragments.categories

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.ServiceDetails
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.services.ServicesResponse
import com.garlador.mall.presenter.CategoryServicesPresenter
import com.garlador.mall.presenter.ServicesPresenter
import com.garlador.mall.utils.ARG_PARAM
import com.garlador.mall.utils.CheckInternetConnection
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NewIntentWithData
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.setGridLayoutManager
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.views.CategoryServicesView
import com.garlador.mall.views.ServicesView

import kotlinx.android.synthetic.main.category_cell.view.*
import kotlinx.android.synthetic.main.category_item_cell.view.*
import kotlinx.android.synthetic.main.fragment_services.view.*

import java.util.HashMap

class FragmentServices : Fragment(), CategoryServicesView, ServicesView, Runnable {
    /**
     * Id of the category whose services are shown. 0 means none has been chosen yet; it is
     * replaced by the first category or by a row click.
     */
    var selectedCategory = 0
    lateinit var categoryServicesPresenter: CategoryServicesPresenter
    lateinit var servicesPresenter: ServicesPresenter
    lateinit var categoryServicesList: List<CategoryResponse>
    lateinit var serviceList: List<ServicesResponse>
    lateinit var categoryListAdapter: CategoryListAdapter
    lateinit var servicesAdapter: ServicesAdapter
    /**
     * Lets onResume start run only once after each InitView, so resuming the same view does not
     * restart loading.
     */
    private var IsFirstTime = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, which leaves the fragment in the
            // no-category state.
            selectedCategory = it.getInt(ARG_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        InitView()
    }

    override fun onResume() {
        super.onResume()
        if (!IsFirstTime) {
            IsFirstTime = true
            this.run()
        }
    }

    fun InitView() {
        // Resetting the flag here ties the one-time start in onResume to this view instance, so a
        // recreated view loads its data again.
        IsFirstTime = false
        categoryServicesPresenter = CategoryServicesPresenter(context!!, this)
        servicesPresenter = ServicesPresenter(context!!, this)
        categoryServicesList = mutableListOf()
        serviceList = mutableListOf()
        setLinearLayoutManager(context as Activity, requireView().listCategory, RecyclerView.VERTICAL)
        setGridLayoutManager(context as Activity, requireView().listServices, true, 2)
        // Both adapters start on empty lists. Each adapter keeps the list it was built with, so
        // the success callbacks build new adapters instead of reassigning the list fields alone.
        categoryListAdapter = CategoryListAdapter(context!!, categoryServicesList)
        requireView().listCategory.adapter = categoryListAdapter
        servicesAdapter = ServicesAdapter(context!!, serviceList)
        requireView().listServices.adapter = servicesAdapter
    }

    fun CallAPI() {
        // This is a different connectivity helper from the one run uses. If it reports no
        // connection, run is posted again after 100 ms and no request is made.
        if (context!!.isNetworkConnectionAvailable()) {
            categoryServicesPresenter.getServiceCategoryList("", 0, false)
            // Services are loaded here only when a category was passed in; otherwise after categories arrive
            if (!TextUtils.equals(selectedCategory.toString(), "0")) {
                // The second argument is the current size of serviceList, which is 0 on the first
                // load because the list is still the empty one from InitView.
                servicesPresenter.getServiceList(
                    "",
                    serviceList.size.toString(),
                    selectedCategory.toString(),
                    false
                )
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed(this, 100)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param: Int) =
            FragmentServices().apply {
                // The category id is stored under ARG_PARAM for onCreate to read back; passing 0
                // makes the fragment fall back to the first category.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM, param)
                }
            }
    }

    // Retries until an internet connection is available, then loads the data
    override fun run() {
        // Keeps reposting itself every 10 ms until a connection is reported, then calls CallAPI.
        // Stops once the view is gone; a recreated view starts it again from onResume.
        if (view == null) return
        if (CheckInternetConnection(context!!)) {
            CallAPI()
        } else {
            Handler(Looper.getMainLooper()).postDelayed(this, 10)
        }
    }

    override fun showProgress() {
        ShowProgressDialog(context!!)
    }

    override fun hideProgress() {
        HideProgressDialog(context!!)
    }

    override fun successCategoryService(data: List<CategoryResponse>) {
        categoryServicesList = data
        // The category adapter is replaced so that the list shows the new data.
        categoryListAdapter = CategoryListAdapter(context!!, categoryServicesList)
        requireView().listCategory.adapter = categoryListAdapter
        // No category given: fall back to the first one
        if (TextUtils.equals(selectedCategory.toString(), "0") && categoryServicesList.isNotEmpty()) {
            // Example: with category ids 4 and 9 and none passed in, selectedCategory becomes 4
            // and the services of 4 are requested. Row 0 stays highlighted either way, through the
            // position-0 rule or the id match.
            selectedCategory = categoryServicesList[0].id
            servicesPresenter.getServiceList(
                "",
                serviceList.size.toString(),
                selectedCategory.toString(),
                false
            )
        }
    }

    override fun successServiceResponse(data: List<ServicesResponse>) {
        serviceList = data
        // A non-empty result shows the grid and hides the divNoData placeholder; an empty result
        // does the reverse.
        if (data.size > 0) {
            requireView().divNoData.visibility = GONE
            requireView().listServices.visibility = VISIBLE
        } else {
            requireView().divNoData.visibility = VISIBLE
            requireView().listServices.visibility = GONE
        }
        servicesAdapter = ServicesAdapter(context!!, serviceList)
        requireView().listServices.adapter = servicesAdapter
    }

    override fun errorCategoryService(e: Throwable) {
        // The error is cast to ANError before being handed to onError. The current category list
        // and adapter are left unchanged.
        onError(context!!, e as ANError)
    }

    override fun errorServicesThrowable(e: Throwable) {
        onError(context!!, e as ANError)
        // On a services error the grid is hidden and the placeholder shown. The adapter is rebuilt
        // on whatever serviceList holds, which is the empty list after a category click.
        requireView().divNoData.visibility = VISIBLE
        requireView().listServices.visibility = GONE
        servicesAdapter = ServicesAdapter(context!!, serviceList)
        requireView().listServices.adapter = servicesAdapter
    }

    inner class CategoryListAdapter(private val context: Context, val AdapterList: List<CategoryResponse>) :
        RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.category_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.lblCountryName.text = AdapterList[position].name
            // A row is highlighted when no category is chosen and it is the first row, or when its
            // id equals selectedCategory. Example: with selectedCategory 7, only the row with id 7
            // gets blue text, the white background and a visible line.
            if (TextUtils.equals(selectedCategory.toString(), "0") && position == 0) {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = VISIBLE
            } else {
                if (TextUtils.equals(selectedCategory.toString(), AdapterList[position].id.toString())) {
                    holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                    holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                    holder.viewLine.visibility = VISIBLE
                } else {
                    holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                    // Every branch sets colour, background and line, because a recycled holder
                    // would otherwise keep the styling of the row it last showed.
                    holder.lblCountryName.setBackgroundResource(0)
                    // INVISIBLE keeps the line's space, so selected and unselected rows have the
                    // same layout.
                    holder.viewLine.visibility = INVISIBLE
                }
            }

            holder.itemView.setOnClickListener {
                // Clicking the row that is already selected does nothing.
                if (!TextUtils.equals(selectedCategory.toString(), AdapterList[position].id.toString())) {
                    selectedCategory = AdapterList[position].id
                    // Rebinding every row removes the old highlight and draws the new one.
                    notifyDataSetChanged()
                    // Resetting the list makes the request's second argument "0" for the new
                    // category.
                    serviceList = mutableListOf()
                    servicesPresenter.getServiceList(
                        "",
                        serviceList.size.toString(),
                        selectedCategory.toString(),
                        false
                    )
                }
            }

        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblCountryName: TextView = view.lblCountryName
            var viewLine: View = view.viewLine
        }
    }

    inner class ServicesAdapter(val context: Context, val AdapterList: List<ServicesResponse>) :
        RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.category_item_cell, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // The image comes from the first entry of the item's image list. An empty list or
                // a non-string entry throws, and the catch handles that case too.
                context.LoadImage(
                    AdapterList[position].image[0] as String,
                    holder.imgProductImage
                )
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                // Clearing the drawable stops a recycled holder from showing the previous item's
                // image.
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList[position].name

            holder.itemView.setOnClickListener {
                val map = HashMap<String, Any>()
                map["IsPackage"] = false
                // The whole item is serialised to JSON with Gson and passed with IsPackage set to
                // false when ServiceDetails is opened.
                map["Service"] = Gson().toJson(AdapterList[position]).toString()
                (context as Activity).NewIntentWithData(ServiceDetails::class.java, map, false, false)
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView = view.lblServiceName
            var imgProductImage: SquareImageView = view.imgProductImage
        }
    }
}
