/*
 * Logs WebView page progress, title changes and JavaScript console messages under the
 * ReportsFragment tag, and still defers to the default WebChromeClient behaviour for each.
 */
package com.solvolio.commonlogos.reports

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class ReportsWebChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        Log.d("ReportsFragment", "onProgressChanged: $newProgress")
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        Log.d("ReportsFragment", "onReceivedTitle: $title")
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Console debug messages go to Log.d and errors to Log.e; every other level, warnings
        // included, goes to Log.i.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> {
                Log.d("ReportsFragment", "onConsoleMessage: ${consoleMessage.message()}")
            }
            ConsoleMessage.MessageLevel.ERROR -> {
                Log.e("ReportsFragment", "onConsoleMessage: ${consoleMessage.message()}")
            }
            else -> {
                Log.i("ReportsFragment", "onConsoleMessage: ${consoleMessage.message()}")
            }
        }
        // Returning the base result keeps the default handling of the message alongside the log
        // entry.
        return super.onConsoleMessage(consoleMessage)
    }
}
