package com.solvolio.commonlogos.reports

import com.solvolio.utility.android.WebViewUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handler for when Logos interop is ready. This marks the interop as ready, processes any
 * pending request and adjusts the display scale factor of the WebView.
 */
internal class LogosInteropReadyHandler(private val fragment: ReportsFragment) :
    (String?) -> Unit {
    override fun invoke(payload: String?) {
        // Runs on the main thread because it touches the WebView. The ready flag is set first, so
        // processPendingRequest sees interop as ready.
        fragment.launch(Dispatchers.Main) {
            fragment.logosInteropReady = true
            fragment.processPendingRequest()
            WebViewUtility.adjustDisplayScaleFactor(fragment.webView)
        }
    }
}
