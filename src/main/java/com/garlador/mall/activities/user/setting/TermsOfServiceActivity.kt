/*
 * Shows the terms of service. Unlike the FAQ, policy and terms-of-use screens, it fetches the text
 * through DisclaimerPresenter rather than TermsFAQPolicyPresenter. onCreate sets up the toolbar
 * with the terms title and calls FirstLoad, which creates the presenter with this activity as both
 * context and view and calls getTermsOfService. The DisclaimerView callbacks carry the outcome
 * back: the progress pair shows or hides the shared dialog, onSuccessDisclaimer renders the
 * returned HTML into tvData, and error forwards to onError. Back navigation from either the icon
 * or the key adds the transition animation.
 */
package com.garlador.mall.activities.user.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.model.car_sale.DisclaimerResponse
import com.garlador.mall.presenter.DisclaimerPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.views.DisclaimerView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_terms_of_service.*

class TermsOfServiceActivity : AppCompatActivity(), View.OnClickListener, DisclaimerView {
    // Assigned in onCreate. It is unset until then, and reading it early throws.
    lateinit var context: Context
    lateinit var presenter: DisclaimerPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)
        context = this
        setSupportActionBar(centerTitleToolbar)
        // The unwrap is valid because setSupportActionBar was called on the line above.
        supportActionBar!!.title = getString(R.string.terms_and_service)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The presenter is created before the request is made. The click listener is attached
        // afterwards.
        presenter = DisclaimerPresenter(this, this)
        presenter.getTermsOfService()
        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed has finished the activity.
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun onSuccessDisclaimer(data: DisclaimerResponse) {
        // The DisclaimerResponse description is treated as HTML.
        val description = data.description
        loadHtmlTextFromWebview(description, tvData)
    }

    override fun error(e: Throwable) {
        // A Throwable that is not an ANError fails this cast with ClassCastException.
        onError(this, e as ANError)
    }

    private fun loadHtmlTextFromWebview(html: String, webView: WebView) {
        // Passing null as the base URL makes about:blank the base, so relative URLs in the terms
        // HTML cannot resolve.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

}
