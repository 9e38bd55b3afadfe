/*
 * Shows a sermon document as a full-screen modal in a WebView. onCreateView builds a
 * SermonViewPresenter around this fragment, sets up the WebView and asks the presenter to load the
 * document named in the arguments. The overrides of ISermonPresenter show or hide the spinner and
 * put the HTML into the WebView. Closing comes from page script or the back button, and both go
 * through close, which goes back on the navigation stack.
 */
package com.solvolio.commonlogos.sermons.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.sermons.viewinterface.ISermonPresenter
import com.solvolio.commonlogos.sermons.viewpresenter.SermonViewPresenter
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

class SermonPresenterFragment : DialogFragment(), ISermonPresenter, IWorkspaceModalFragment {

    private var presenter: SermonViewPresenter? = null
    private lateinit var webView: WebView
    private lateinit var loadingProgress: ProgressBar

    /**
     * The page needs JavaScript to run its presenter script and to call close.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sermon_presenter, container, false)
        presenter = SermonViewPresenter(this)
        loadingProgress = view.findViewById(R.id.loading_progress)

        // Set up view
        webView = view.findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Once a page finishes loading, the client injects the script that connects the page to
        // this fragment.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {

            // The handler ignores its action argument and always closes, using the object
            // registered below under fragmentName. The page's window.presenter must already exist
            // when this runs.
            webView.loadUrl(
                    "javascript:" +
                            "window.postMessageHandler = (action) => {\n" +
                            "\tSermonPresenterFragment.close();\n" +
                            "};\n" +
                            "window.presenter.configureForHost('mobileapp', window.postMessageHandler);"
            )

            super.onPageFinished(view, url)
            }
            // Returning true blocks every link from opening, so only the loaded sermon is ever
            // shown.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return true
            }
        }

        webView.webChromeClient = object: WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.ERROR -> Log.e(fragmentName, "onConsoleMessage: ${consoleMessage.message()}")
                    ConsoleMessage.MessageLevel.DEBUG -> Log.d(fragmentName, "onConsoleMessage: ${consoleMessage.message()}")
                    else -> Log.i(fragmentName, "onConsoleMessage: ${consoleMessage.message()}")
                }

                return super.onConsoleMessage(consoleMessage)
            }
        }
        // The name registered here must match the object name used in the injected script, or
        // close is never reached.
        webView.addJavascriptInterface(this, fragmentName)

        val settingsModel = LogosServices.getSettingsModel(this.context?.applicationContext)
        // Only the LOW_LIGHT scheme counts as dark; the flag sets the background here and is also
        // passed to the presenter.
        val isDarkMode = (settingsModel.colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT)
        if (isDarkMode) {
            webView.setBackgroundColor(Color.BLACK)
        } else {
            webView.setBackgroundColor(Color.WHITE)
        }


        var documentId = ""
        val arguments = arguments
        // If the argument is missing, nothing is loaded and the WebView stays blank. If it is
        // stored as null, an empty id is loaded.
        if (arguments != null && arguments.containsKey(argKeyDocumentId)) {
            documentId = arguments.getString(argKeyDocumentId) ?: ""
            // Load document
            presenter?.loadSermonContents(documentId, isDarkMode)
        }

        // The back button closes through the same path as the page's close message.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity, ::close))
        return view
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        // The toolbar is hidden because the page draws its own controls.
        toolbar.visibility = View.GONE
    }

    override fun progressBarVisible(visible: Boolean) {
        if(visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    override fun sermonContent(sermonHtml: String) {
        // The fixed base URL gives the page an origin, so relative links and DOM storage work.
        webView.loadDataWithBaseURL("http://sermon.example", sermonHtml, "text/html", "UTF-8", "http://sermon.example")
    }

    @JavascriptInterface
    fun close() {
        activity?.runOnUiThread {
            ScreenNavigator.get(context)?.goBack()
        }
    }

    companion object {
        /**
         * This must match the key that SermonPresenterScreen writes into the bundle.
         */
        private const val argKeyDocumentId = "DocumentId"
        private const val fragmentName = "SermonPresenterFragment"
    }
}
