package com.garlador.mall.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.garlador.mall.utils.INTENT_DATA

/**
 * Opens the link an article or blog passes as INTENT_DATA inside the app.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(INTENT_DATA) ?: "")
    }
}
