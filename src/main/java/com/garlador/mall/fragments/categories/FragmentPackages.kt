/*
 * Shows a two-pane package browser: a vertical list of categories beside a two-column grid of
 * packages for the selected category. Both lists are loaded through two presenters, which call
 * back into this fragment's view methods. Those callbacks replace the backing lists and build
 * fresh adapters. SelectedCategory is the shared state. It is read by the initial load, by the
 * category adapter's highlight and click logic, and by the first-category fallback. While there is
 * no network, loading retries itself through a main-thread Handler that reposts this Runnable.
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
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.PackageDetails
import com.garlador.mall.controller.SquareImageView
import com.garlador.mall.model.category.CategoryResponse
import com.garlador.mall.model.packages.PackagesResponse
import com.garlador.mall.presenter.CategoryPackagesPresenter
import com.garlador.mall.presenter.PackagesPresenter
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
import com.garlador.mall.views.CategoryPackagesView
import com.garlador.mall.views.PackagesView
import kotlinx.android.synthetic.main.fragment_packages.*

class FragmentPackages : Fragment(), CategoryPackagesView, PackagesView, Runnable {

    // Id of the selected category, where 0 means none chosen yet. Because it is compared through
    // its string form, "0" marks that state.
    var SelectedCategory: Int = 0
    // Guards CallAPI so it runs only on the first onResume after each view creation. Later
    // resumes, such as returning from PackageDetails, do not refetch.
    private var IsFirstTime = false
    lateinit var categoryPackagesPresenter: CategoryPackagesPresenter
    lateinit var packagesPresenter: PackagesPresenter
    // These lists start empty in InitView and are replaced wholesale by the success callbacks
    // rather than mutated.
    lateinit var categoryPackagesList: List<CategoryResponse>
    lateinit var packagesList: List<PackagesResponse>
    lateinit var categoryListAdapter: CategoryListAdapter
    lateinit var packagesAdapter: PackagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no ARG_PARAM key, SelectedCategory stays 0 and the first category
        // is picked after the category list arrives.
        arguments?.let {
            SelectedCategory = it.getInt(ARG_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_packages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset here so that a recreated view, after its adapters are rebuilt in InitView, loads
        // its data again on the next onResume.
        IsFirstTime = false
        InitView()
    }

    override fun onResume() {
        super.onResume()
        if (!IsFirstTime) {
            IsFirstTime = true
            CallAPI()
        }
    }

    fun InitView() {
        // Must run before CallAPI, because the presenters and lists are lateinit and would throw
        // if they were read first.
        categoryPackagesPresenter = CategoryPackagesPresenter(requireContext(), this)
        packagesPresenter = PackagesPresenter(requireContext(), this)
        categoryPackagesList = ArrayList()
        packagesList = ArrayList()

        // The casts require the hosting context to be an Activity.
        setLinearLayoutManager(context as Activity, listCategory, LinearLayoutManager.VERTICAL)
        setGridLayoutManager(context as Activity, listProduct, true, 2)

        // Adapters are attached over empty lists so both RecyclerViews have an adapter before any
        // response arrives.
        categoryListAdapter = CategoryListAdapter(requireContext(), categoryPackagesList)
        listCategory.adapter = categoryListAdapter

        packagesAdapter = PackagesAdapter(requireContext(), packagesList)
        listProduct.adapter = packagesAdapter
    }

    fun CallAPI() {
        if (isNetworkConnectionAvailable(requireContext())) {
            // The category list is always requested. Packages are requested here only when a
            // category was passed in. For example, newInstance(5) fetches packages for "5" at
            // once, while newInstance(0) waits for successCategoryPackage to choose one.
            categoryPackagesPresenter.getPackagesCategoryList("", 0, false)

            if (!TextUtils.equals(SelectedCategory.toString(), "0")) {
                packagesPresenter.getPackageList(
                    "",
                    packagesList.size.toString(),
                    SelectedCategory.toString()
                )
            }
        } else {
            // Retry once a connection becomes available
            Handler(Looper.getMainLooper()).postDelayed(this, 100)
        }
    }

    override fun run() {
        // A null context or view means the fragment is detached or its view gone, so the retry
        // chain stops instead of touching a dead view.
        if (context != null && view != null) {
            // The check here uses CheckInternetConnection, while CallAPI uses
            // isNetworkConnectionAvailable. A pass here leads into CallAPI, which checks again and
            // schedules its own retry if that check fails.
            if (CheckInternetConnection(requireContext())) {
                CallAPI()
            } else {
                // The retry repeats every 10 ms until a connection appears or the fragment loses
                // its context or view.
                Handler(Looper.getMainLooper()).postDelayed(this, 10)
            }
        }
    }

    override fun showProgress() {
        ShowProgressDialog(requireContext())
    }

    override fun hideProgress() {
        HideProgressDialog(requireContext())
    }

    override fun successCategoryPackage(data: List<CategoryResponse>) {
        categoryPackagesList = data

        // A new adapter is built rather than notifying the old one, because each adapter holds the
        // list reference it was constructed with.
        categoryListAdapter = CategoryListAdapter(requireContext(), categoryPackagesList)
        listCategory.adapter = categoryListAdapter

        // No category chosen yet: fall back to the first one
        if (TextUtils.equals(SelectedCategory.toString(), "0") && categoryPackagesList.isNotEmpty()) {
            // Only taken when the category list has at least one entry.
            SelectedCategory = categoryPackagesList.get(0).id
            // For example, if the first category has id 12, SelectedCategory becomes 12 and
            // packages for "12" are requested. Row 0 stays highlighted either way, through the id
            // match or the "0" case.
            packagesPresenter.getPackageList(
                "",
                packagesList.size.toString(),
                SelectedCategory.toString()
            )
        }
    }

    override fun successPackageResponse(data: List<PackagesResponse>) {
        // Kept in sync with the adapter, so that a later category click or an error can rebuild
        // from it.
        packagesList = data

        // Exactly one of the empty-state view and the grid is visible at a time.
        if (data.size > 0) {
            divNoData.visibility = View.GONE
            listProduct.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            listProduct.visibility = View.GONE
        }

        packagesAdapter = PackagesAdapter(requireContext(), packagesList!!)
        listProduct.adapter = packagesAdapter
    }

    override fun errorCategoryPackage(e: Throwable) {
        onError(requireContext(), e as ANError)
    }

    override fun errorPackageThrowable(e: Throwable) {
        // The error is cast to ANError before being passed to onError.
        onError(requireContext(), e as ANError)
        divNoData.visibility = View.VISIBLE
        listProduct.visibility = View.GONE
        // The adapter is rebuilt from whatever packagesList holds. After a category click that
        // list is the empty list set in the click handler, so stale packages from the previous
        // category are cleared.
        packagesAdapter = PackagesAdapter(requireContext(), packagesList)
        listProduct.adapter = packagesAdapter
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param Id of the category to select.
         * @return A new instance of fragment FragmentPackages.
         */
        @JvmStatic
        fun newInstance(param: Int) =
            FragmentPackages().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM, param)
                }
            }
    }

    // Renders category names and highlights the selected one. It reads and writes the fragment's
    // SelectedCategory directly, as an inner class.
    inner class CategoryListAdapter(private val context: Context,private val AdapterList: List<CategoryResponse>) :
        RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.category_cell, parent, false)
            return ViewHolder(
                v
            )
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.lblCountryName.setText(AdapterList.get(position).name)
            // While no category is chosen, row 0 is shown as selected, which matches the fallback
            // in successCategoryPackage.
            if (TextUtils.equals(SelectedCategory.toString(), "0") && position == 0) {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = View.VISIBLE
            } else if (TextUtils.equals(SelectedCategory.toString(), AdapterList.get(position).id.toString())) {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                holder.lblCountryName.setBackgroundResource(R.drawable.white_bg)
                holder.viewLine.visibility = View.VISIBLE
            } else {
                holder.lblCountryName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                holder.lblCountryName.setBackgroundResource(0)
                holder.viewLine.visibility = View.INVISIBLE
            }
            // The listener captures the position at bind time. notifyDataSetChanged rebinds every
            // row, so the listeners are refreshed along with the highlight.
            holder.itemView.setOnClickListener { v: View? ->
                if (!TextUtils.equals(SelectedCategory.toString(), AdapterList.get(position).id.toString())) {
                    SelectedCategory = AdapterList.get(position).id
                    notifyDataSetChanged()
                    // The list is emptied first so the size passed to the presenter is "0" for the
                    // new category.
                    packagesList = ArrayList()
                    packagesPresenter.getPackageList("", packagesList.size.toString(), SelectedCategory.toString())
                }
            }
        }

        /**
         * Caches the row views looked up once per inflated cell.
         */
        inner class ViewHolder internal constructor(view: View) :
            RecyclerView.ViewHolder(view) {
            var lblCountryName: TextView
            var viewLine: View

            init {
                lblCountryName = view.findViewById(R.id.lblCountryName)
                viewLine = view.findViewById(R.id.viewLine)
            }
        }
    }

    // Shows the package grid. Each cell shows the first image and the name of its package, and
    // opens PackageDetails when tapped.
    inner class PackagesAdapter(var context: Context, private val AdapterList: List<PackagesResponse>) : RecyclerView.Adapter<PackagesAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.category_item_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Only the first entry of the image list is loaded.
            try {
                LoadImage(context!!, AdapterList!!.get(position).image.get(0), holder.imgProductImage)
            } catch (e: Exception) {
                Log.d("ImageNotFound", e.toString())
                holder.imgProductImage.setImageDrawable(null)
            }
            holder.lblServiceName.text = AdapterList!!.get(position).name
            holder.itemView.setOnClickListener {
                // Opens PackageDetails with the item serialized to JSON, taken from this adapter's
                // list at the bound position.
                NewIntentWithData(context as Activity, PackageDetails::class.java,
                    Gson().toJson(AdapterList.get(position)).toString(), false)
            }
        }

        /**
         * Holds the name label and the square image view for one grid cell.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lblServiceName: TextView
            var imgProductImage: SquareImageView

            init {
                lblServiceName = view.findViewById(R.id.lblServiceName)
                imgProductImage = view.findViewById(R.id.imgProductImage)
            }
        }
    }
}
