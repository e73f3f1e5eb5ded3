/*
 * Shows a two-step vehicle picker: first a brand list grouped under single-letter header rows with
 * an alphabet fast scroller, then a model list that slides in once a brand is tapped. FirstLoad
 * creates the presenter and requests brands, and the presenter answers through the CarBrandView
 * callbacks: successCarBrand builds the grouped brand rows, successCarModel fills the model list,
 * and error empties it. Tapping a model starts CarTrimYearActivity for a result. When that returns
 * OK, the chosen brand and model are sent back as Gson JSON along with the trim, and the screen
 * closes. A brand must be tapped before any model, because the model tap reads brandData.
 */
package com.garlador.mall.activities.user.carpos.sale.brand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.garlador.mall.R
import com.garlador.mall.activities.CarTrimYearActivity
import com.garlador.mall.common.Constant
import com.garlador.mall.controller.fast_scroller_alphabet.AlphabetItem
import com.garlador.mall.controller.fast_scroller_alphabet.RecyclerViewFastScroller
import com.garlador.mall.model.car_sale.CarBrandData
import com.garlador.mall.model.car_sale.CarModelData
import com.garlador.mall.presenter.user.carpos.sale.brand.CarBrandPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.LoadImage
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.setLinearLayoutManager
import com.garlador.mall.utils.onError
import com.garlador.mall.utils.startActivityforResultWithData
import com.garlador.mall.views.user.carpos.sale.brand.CarBrandView
import kotlinx.android.synthetic.main.activity_wizard_page1.*

class WizardPage1Activity : AppCompatActivity(), View.OnClickListener, CarBrandView {

    private var mapIndex: HashMap<String, Int>? = null

    lateinit var context: Context
    private var presenter: CarBrandPresenter?=null
    // Set by a brand-row tap, then read both by a model-row tap and by onActivityResult when
    // building the returned extras.
    var brandData: CarBrandData?=null
    // Set by a model-row tap just before the trim screen is launched, and serialized into the
    // result in onActivityResult.
    var modelData: CarModelData?=null
    // Request code passed to the trim screen; onActivityResult acts only on results that carry
    // this code.
    val REQUEST_FORM=111
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard_page1)
        context=this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.setTitle(getString(R.string.vehicle))
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The activity is passed for both constructor arguments, and every response comes back
        // through the CarBrandView methods below.
        presenter= CarBrandPresenter(this,this)
        presenter!!.getCarBrandList()



        imgBack.setOnClickListener(this)
    }



    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }

    }

    override fun showProgress() {
        ShowProgressDialog(context)
    }

    override fun hideProgress() {
        HideProgressDialog(context)
    }

    // Walks the brands in the order received and never sorts them, so each letter forms a single
    // group only if the data is already in order. Null or blank names are skipped. The letter
    // check is case-sensitive. Example: Audi, Alfa, BMW gives rows [A-header, Audi, Alfa,
    // B-header, BMW] and alphabet items at positions 0 and 3.
    override fun successCarBrand(data: List<CarBrandData>) {


        val alphabet_list = ArrayList<AlphabetItem>()
        val mStringList = ArrayList<String>()
        val modelList = ArrayList<CarBrandData>()
        for (i in data.indices) {
            val name = data[i].brand_name
            if (name == null || name.trim().isEmpty()) continue
            // add first alphabet for alphabet_list (fast scroller)
            var mAlphabet = name.substring(0, 1)
            if (!mStringList.contains(mAlphabet)) {

                mStringList.add(mAlphabet)
                // The index recorded is the position of this letter's header row in modelList.
                alphabet_list.add(AlphabetItem(modelList.size, mAlphabet, false))

                // onBindViewHolder treats any row with an empty brand_id as a header and shows its
                // brand_name as the letter, so this placeholder must keep brand_id empty.
                modelList.add(CarBrandData("", "", "", "", mAlphabet, "", 0, false,"",false))
            }

            modelList.add(data.get(i))
        }
        // The alphabet is installed before the recycler view is attached, so the scroller already
        // knows the header positions when it binds.
        fast_scroller.setUpAlphabet(alphabet_list)
        val adapterList = CarBrandListAdapter(modelList)
        setLinearLayoutManager(this, recyclerView, 0)
        recyclerView.adapter = adapterList

        fast_scroller.setRecyclerView(recyclerView)


    }

    // A fresh adapter is built on every response, so models from a previously chosen brand are
    // replaced completely.
    override fun successCarModel(data: List<CarModelData>) {
        val adapterList = CarModelListAdapter(data)
        setLinearLayoutManager(this, rvModel, 0)
        rvModel.adapter = adapterList
    }

    // Installs an empty model adapter after reporting the error, so the models of the previously
    // selected brand do not stay on screen under the newly chosen one.
    override fun error(e: Throwable) {
        onError(this,e as ANError)
        val data = java.util.ArrayList<CarModelData>()

        val adapterList = CarModelListAdapter(data)
        setLinearLayoutManager(this, rvModel, 0)
        rvModel.adapter = adapterList
    }



    inner class CarBrandListAdapter(
        val AdapterList: List<CarBrandData>
    ) :
        RecyclerView.Adapter<CarBrandListAdapter.ViewHolder>(), RecyclerViewFastScroller.BubbleTextGetter {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_brand_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = AdapterList.size

        /**
         * Rows are recycled, so the highlight and the header/main visibility are both set in every
         * bind, never only in one branch.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val header:CarBrandData=AdapterList[position]
            if (header.isSelected){
                holder.tvBrandLogo.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
                holder.viewLine.visibility=View.VISIBLE

            }  else{
                holder.viewLine.visibility=View.INVISIBLE
                holder.tvBrandLogo.setTextColor(ContextCompat.getColor(context, R.color.colorTitle))
            }

            // An empty brand_id marks a synthetic letter header. It shows only llHeader, while a
            // real brand shows llMain with its name and logo.
            if (TextUtils.isEmpty(header.brand_id)){

                holder.llHeader.visibility=View.VISIBLE
                holder.llMain.visibility=View.GONE

                val brandtxt =
                    Constant.strignToFirstLetterCapital(
                        header.brand_name
                    )

                holder.tvHeader.text=brandtxt

            }else{
                holder.llHeader.visibility=View.GONE
                holder.llMain.visibility=View.VISIBLE

                val brandtxt =
                    Constant.strignToFirstLetterCapital(
                        header.brand_name
                    )

                holder.tvBrandLogo.text = brandtxt

                LoadImage(this@WizardPage1Activity, header.brand_logo,holder.imgLogo)

            }

            // Taps on header rows do nothing. A brand tap clears every row's isSelected, marks
            // this one and redraws all rows, so only one brand is highlighted at a time.
            holder.itemView.setOnClickListener{
                if (!TextUtils.isEmpty(header.brand_id)){
                    for (i in 0 until AdapterList.size){
                        AdapterList[i].isSelected=false
                    }
                    AdapterList[position].isSelected=true
                    notifyDataSetChanged()
                    // Only the first brand tap reveals the model panel and plays the slide-in.
                    // Later taps just reload the models into the panel that is already visible.
                    if (llModel.visibility!=View.VISIBLE){
                        llModel.visibility=View.VISIBLE
                        slideToLeft(llModel)
                    }

                    brandData=AdapterList[position]
                    // The models come back asynchronously through successCarModel or error, which
                    // replace rvModel's adapter.
                    presenter!!.getCarModelList(brandData!!.brand_id)
                }
            }


        }




        /**
         * view holder
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvBrandLogo: TextView = view.findViewById<TextView>(R.id.tvBrandLogo)!!
            var imgLogo: ImageView = view.findViewById<ImageView>(R.id.imgLogo)!!

            var llHeader: LinearLayout = view.findViewById<LinearLayout>(R.id.llHeader)!!
            var tvHeader: TextView = view.findViewById<TextView>(R.id.tvHeader)!!

            var llMain: LinearLayout = view.findViewById<LinearLayout>(R.id.llMain)!!
            var viewLine: View = view.findViewById<View>(R.id.viewLine)!!


        }

        /**
         * Supplies the fast-scroller bubble: the first character of brand_name at pos, so header
         * rows yield their own letter. It returns an empty string for an out-of-range position or
         * an empty name.
         */
        override fun getTextToShowInBubble(pos: Int): String {
            if (pos < 0 || pos >= AdapterList.size) return ""

            val name = AdapterList[pos].brand_name
            return if (name == null || name.length < 1) "" else AdapterList[pos].brand_name!!.substring(
                0,
                1
            )
        }
    }







    inner class CarModelListAdapter(
        val AdapterList: List<CarModelData>
    ) :
        RecyclerView.Adapter<CarModelListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_model_list_cell, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = AdapterList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.tvData.text = Constant.strignToFirstLetterCapital(
                AdapterList[position].model_name
            )
            // A model row appears only after a brand tap has loaded models, so brandData is
            // already set when the !! on it runs here.
            holder.itemView.setOnClickListener{

                modelData=AdapterList[position]
                // These keys are handed to the trim screen through startActivityforResultWithData,
                // tagged with REQUEST_FORM so the result can be matched later.
                val flagMap: HashMap<String, Any?> = HashMap<String, Any?>()

                flagMap["BRAND_ID"] = brandData!!.brand_id
                flagMap["MODEL_ID"] = modelData!!.id
                flagMap["MODEL_NAME"] = AdapterList[position].model_name
                startActivityforResultWithData(
                    context as Activity,
                    CarTrimYearActivity::class.java,
                    REQUEST_FORM,
                    flagMap,
                    false
                )
            }

        }




        /**
         * view holder
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvData: TextView = view.findViewById<TextView>(R.id.tvText)!!




        }


    }


    // Moves the view from its place to one full width to the right over 500 ms. fillAfter keeps it
    // drawn at the end position.
    fun slideToRight(view: View) {
        val animate = TranslateAnimation(
            0f,
            view.width.toFloat(),  // toXDelta
            0f,
            0f
        ) // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }
    // Starts the view one width to the right and slides it back into place over 800 ms, so the
    // panel appears to enter from the right edge.
    fun slideToLeft(view: View) {
        val animate = TranslateAnimation(
            view.width.toFloat(),
            0f,  // toXDelta
            0f,
            0f
        ) // toYDelta
        animate.duration = 800
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // Any other request code, or a cancelled trim screen, is ignored and the picker stays open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FORM && resultCode == Activity.RESULT_OK) {
            // If the trim extra is missing, toString on the null String? yields the text "null"
            // rather than throwing.
            val carTrim=data?.getStringExtra("CAR_TRIM").toString()
            val output = Intent()

            // Both selections go out as JSON strings. Gson serializes a null field as "null", so a
            // caller parsing these extras must handle that.
            output.putExtra("CAR_BRAND", Gson().toJson(brandData).toString())
            output.putExtra("CAR_MODEL", Gson().toJson(modelData).toString())
            output.putExtra("CAR_TRIM",carTrim)
            setResult(Activity.RESULT_OK, output)

            // setResult has already run, so finishing through onBackPressed delivers the OK result
            // and plays the same transition as a manual back press.
            onBackPressed()



        }
    }


    // NextPreviousAnimation is applied after the default back handling finishes the activity, so
    // it affects the transition out of this screen.
    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this,false,true)
    }
}
