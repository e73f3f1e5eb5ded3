/*
 * Shows the privacy policy screen. onCreate inflates the layout, sets the toolbar title to the
 * privacy policy string and calls FirstLoad. FirstLoad creates a TermsFAQPolicyPresenter, passing
 * this activity as both context and view, and calls getPolicy. The TermsFAQPolicyView overrides
 * are the path back from that request: progress callbacks show or hide the shared dialog, success
 * writes the policy HTML into the tvData WebView, and error forwards to onError. Leaving the
 * screen through the back icon or the back key ends in onBackPressed, which adds the exit
 * animation.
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
import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener, TermsFAQPolicyView {
    // Set to this activity in onCreate. Reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var context: Context
    lateinit var presenter: TermsFAQPolicyPresenter
   
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        context = this
        setSupportActionBar(centerTitleToolbar)
        // Safe to unwrap because the toolbar was made the support action bar on the previous line.
        supportActionBar!!.title = getString(R.string.privacy_policy)
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        // The presenter has to be assigned before getPolicy runs, since the lateinit field would
        // otherwise be unset.
        presenter = TermsFAQPolicyPresenter(this, this)
        presenter.getPolicy()
        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The animation helper is called after super.onBackPressed has already finished the
        // activity.
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun success(data: TermsFAQPolicyResponse) {
        // The policy text arrives as HTML and is handed straight to the WebView.
        var description = data.description
        loadHtmlTextFromWebview(description, tvData)

    }

    override fun error(e: Throwable) {
        // Only an ANError passes this cast. Any other Throwable type throws ClassCastException
        // instead of being reported.
        onError(this, e as ANError)
    }

    private fun loadHtmlTextFromWebview(html: String, webView: WebView) {
        // A null base URL makes WebView use about:blank as the base, so relative references inside
        // the policy HTML cannot load.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

    }

}
