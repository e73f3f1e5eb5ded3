/*
 * Shows the FAQ screen. onCreate inflates the layout, sets up the toolbar with the FAQ title and
 * calls FirstLoad. FirstLoad builds a TermsFAQPolicyPresenter, passing this activity as both
 * context and view, and asks it for the FAQ. Results come back through the TermsFAQPolicyView
 * callbacks defined here: showProgress and hideProgress toggle the shared progress dialog, success
 * renders the returned HTML into the tvData WebView, and error hands the failure to onError. The
 * back icon and the system back key both exit through onBackPressed, which also plays the
 * transition animation.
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
import kotlinx.android.synthetic.main.activity_faq.*

class FAQActivity : AppCompatActivity(), View.OnClickListener, TermsFAQPolicyView {
    // Assigned in onCreate before FirstLoad runs. Reading it before onCreate throws
    // UninitializedPropertyAccessException.
    lateinit var context: Context
    lateinit var presenter: TermsFAQPolicyPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        context = this
        setSupportActionBar(centerTitleToolbar)
        // The !! holds because setSupportActionBar has just installed the layout's toolbar as the
        // action bar.
        supportActionBar!!.title = getString(R.string.faq)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The presenter must be assigned before getFAQ is called on it. The back listener is
        // attached only after the request has been started.
        presenter = TermsFAQPolicyPresenter(this, this)
        presenter.getFAQ()
        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes the activity first, and the animation helper runs
        // afterwards.
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun success(data: TermsFAQPolicyResponse) {
        // The description is rendered as HTML markup, not shown as plain text.
        var description = data.description
        loadHtmlTextFromWebview(description, tvData)

    }

    override fun error(e: Throwable) {
        // The cast expects every reported failure to be an ANError. Any other Throwable raises
        // ClassCastException here and never reaches onError.
        onError(this, e as ANError)
    }

    // With a null base URL, WebView uses about:blank as the base, so relative links or image paths
    // in the HTML have nothing to resolve against.
    private fun loadHtmlTextFromWebview(html: String, webView: WebView) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

    }
}
