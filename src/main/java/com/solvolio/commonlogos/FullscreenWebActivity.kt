package com.solvolio.commonlogos

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solvolio.utility.android.IntentUtility

/**
 * Shows the page of the "url" extra over the whole screen, titled with the "title" extra. With
 * "externalBrowser" true the page opens in the browser instead and this activity closes.
 */
open class FullscreenWebActivity : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        if (url == null || intent.getBooleanExtra("externalBrowser", false)) {
            if (url != null) {
                IntentUtility.openUrlInBrowser(this, url)
            }
            finish()
            return
        }
        intent.getStringExtra("title")?.let { title = it }
        val webView = WebView(this)
        // Links stay in this view rather than leaving for the browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl(url)
    }
}
