/*
 * Fetches a disclaimer through DisclaimerPresenter and renders its description as HTML in a
 * WebView. FirstLoad builds the presenter with this activity as its DisclaimerView, so the
 * showProgress, hideProgress, onSuccessDisclaimer and error callbacks all land here. The request
 * starts as soon as the screen is created; there is no retry path in this class.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.error.ANError
import com.garlador.mall.R
import com.garlador.mall.model.car_sale.DisclaimerResponse
import com.garlador.mall.presenter.DisclaimerPresenter
import com.garlador.mall.utils.HideProgressDialog
import com.garlador.mall.utils.NextPreviousAnimation
import com.garlador.mall.utils.ShowProgressDialog
import com.garlador.mall.utils.onError
import com.garlador.mall.views.DisclaimerView
import kotlinx.android.synthetic.main.activity_disclaimer.*

class DisclaimerActivity : AppCompatActivity(), View.OnClickListener, DisclaimerView {
    // Created in FirstLoad; touching it before onCreate throws because it is lateinit.
    lateinit var presenter: DisclaimerPresenter
    lateinit var context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.setTitle(getString(R.string.disclaimer))
        FirstLoad()
    }

    private fun FirstLoad() {
        imgBack.visibility = View.VISIBLE
        imgMenu.visibility = View.GONE
        presenter = DisclaimerPresenter(this, this)
        presenter.getDisclaimer()
        imgBack.setOnClickListener(this)
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        NextPreviousAnimation(this, false, true)
    }

    override fun showProgress() {
        ShowProgressDialog(this)
    }

    override fun hideProgress() {
        HideProgressDialog(this)
    }

    override fun onSuccessDisclaimer(data: DisclaimerResponse) {
        val strData = data.description
        // The description is rendered as markup rather than plain text, so HTML tags in it are
        // honoured.
        loadHtmlTextFromWebview(strData, tvData)
    }
    private fun loadHtmlTextFromWebview(html: String?, webView: WebView) {
        // A null base URL means relative links or images in the HTML have no base to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null)
    }

    override fun error(e: Throwable) {
        // Only ANError is accepted; any other Throwable passed here makes the cast throw.
        onError(this, e as ANError)
    }
}
