/*
 * Shows the secondhand terms as markdown. onCreate sets up the toolbar and then initComponent.
 * Only when a network connection is reported available does initComponent create a
 * SecondhandPresenter, with this activity as the view, and request the terms. The presenter's
 * results arrive through the SecondhandView callbacks: the progress pair toggles the shared
 * dialog, successSecondhand passes the description to kdvSecondHand, and errorSecondhand forwards
 * to onError. Unlike the other setting screens, back navigation here uses the default
 * onBackPressed with no custom animation.
 */
package com.garlador.mall.activities.user.setting

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.model.other.SecondhandTermsResponse
import com.garlador.mall.presenter.user.setting.SecondhandPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.isNetworkConnectionAvailable
import com.garlador.mall.utils.onError
import com.garlador.mall.views.user.setting.SecondhandView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_secondhand_terms.*

class SecondhandTerms : AppCompatActivity(), View.OnClickListener, SecondhandView {
    private lateinit var secondhandPresenter: SecondhandPresenter
    // Set to this in onCreate before initComponent, which is where the !! unwrap relies on it
    // being non-null.
    private var activity: Activity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secondhand_terms)
        activity = this
        initToolBar()
        initComponent()
    }

    private fun initToolBar() {
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.title = getString(R.string.nti_secondhand_terms)
        // imgBack's visibility is left as the layout defines it; only the menu icon is hidden.
        imgMenu.visibility = View.GONE
        imgBack.setOnClickListener(this)

    }

    private fun initComponent() {
        // When there is no connection, no request is made, the screen stays empty and
        // secondhandPresenter remains unassigned.
        if (isNetworkConnectionAvailable(this)) {
            secondhandPresenter = SecondhandPresenter(activity!!, this)
            secondhandPresenter.getSecondhandPresenter()
        }
    }

    override fun onClick(view: View?) {
        // The !! throws if the framework ever passes a null view.
        when (view!!.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun showProgressSecondhand() {
        ShowProgressDialog(this)
    }

    override fun hideProgressSecondhand() {
        HideProgressDialog(this)
    }

    override fun successSecondhand(data: SecondhandTermsResponse) {
        // The description is handed to kdvSecondHand's setMarkDownText instead of being loaded
        // into a WebView.
        kdvSecondHand.setMarkDownText(data.description)
    }

    override fun errorSecondhand(e: Throwable) {
        // The cast expects an ANError. Any other Throwable ends in ClassCastException.
        onError(this, e as ANError)
    }

}
