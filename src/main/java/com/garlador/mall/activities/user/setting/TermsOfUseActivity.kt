/*
 * Shows the terms of use. onCreate inflates the layout, sets the toolbar title and calls
 * FirstLoad. FirstLoad builds a TermsFAQPolicyPresenter, with this activity serving as both
 * context and view, and calls getTermsOfUse. Results return through the TermsFAQPolicyView
 * methods: showProgress and hideProgress toggle the shared progress dialog, success loads the HTML
 * description into the tvData WebView, and error forwards the failure to onError. Both the back
 * icon and the system back key end in onBackPressed, which adds the exit animation after the
 * activity finishes.
 */
package com.garlador.mall.activities.user.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.model.app_settings.TermsFAQPolicyResponse
import com.garlador.mall.presenter.user.setting.TermsFAQPolicyPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.views.user.setting.TermsFAQPolicyView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_terms_of_use.*

class TermsOfUseActivity : AppCompatActivity(), View.OnClickListener, TermsFAQPolicyView {
    // Holds this activity from onCreate onward. Reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var context: Context
    lateinit var presenter: TermsFAQPolicyPresenter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_use)
        context = this
        setSupportActionBar(centerTitleToolbar)
        // The !! is valid because the toolbar was installed as the support action bar just before.
        supportActionBar!!.title = getString(R.string.terms_of_use)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The presenter must be assigned before getTermsOfUse is called. The back listener is set
        // only after the request has started.
        presenter = TermsFAQPolicyPresenter(this, this)
        presenter.getTermsOfUse()
        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The animation helper runs after super.onBackPressed has already finished the activity.
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun success(data: TermsFAQPolicyResponse) {
        // The terms text comes back as HTML and is rendered as such, not escaped.
        var description = data.description
        loadHtmlTextFromWebview(description, tvData)

    }

    override fun error(e: Throwable) {
        // The cast assumes an ANError. Any other Throwable raises ClassCastException here.
        onError(this, e as ANError)
    }

    // With a null base URL, about:blank becomes the base, so relative links or images in the terms
    // HTML have no origin to load from.
    private fun loadHtmlTextFromWebview(html: String, webView: WebView) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

    }
}
