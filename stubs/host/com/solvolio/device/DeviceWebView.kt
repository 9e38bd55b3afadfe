// Stand-in for the device's browser engine, used by DeviceDriver and the job tests: a page loaded by URL completes as an
// engine's load does (Robolectric's own completion: the WebViewClient's onPageStarted, onPageCommitVisible and
// onPageFinished, the chrome client's progress to 100), and its text is read from where the URL points (the app's assets for
// file:///android_asset/, the network for http), for the driver's screen dump. Robolectric alone reports no load. No page is
// rendered or scripted.
package com.solvolio.device

import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    /** The loaded page's text, its markup left out. */
    var text: String? = null

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        performSuccessfulPageLoadClientCallbacks()
        text = runCatching {
            if (url.startsWith("file:///android_asset/")) RuntimeEnvironment.getApplication().assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
            else java.net.URL(url).readText()
        }.getOrNull()?.replace(Regex("(?s)<(script|style|head)\\b.*?</\\1>|<[^>]+>"), " ")?.replace(Regex("\\s+"), " ")?.trim()
        super.loadUrl(url, additionalHttpHeaders)
    }
}
