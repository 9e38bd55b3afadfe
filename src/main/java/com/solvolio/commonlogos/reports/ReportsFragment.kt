/*
 * Shows library reports in a WebView that loads a bundled web component and connects it to native
 * code through LogosInterop event and request handlers. A request passed to makePendingRequest
 * waits in pendingRequest until the device is online, the views are interactive and
 * logosInteropReady is true. It is then cleared, and its reference or text is sent to the page
 * with setKey, with history written when the title changes. The handlers registered in
 * setupLogosInterop answer the page's initialization and API requests, store collapsed sections in
 * shared preferences and open passage-list dialogs. Touches the web content consumes set
 * ignoreLastTouch, so the gesture detector does not pass that tap on to the workspace.
 */
package com.solvolio.commonlogos.reports

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.lansavio.logosinterop.LogosInterop
import com.lansavio.logosinterop.LogosResponse
import com.lansavio.logosinterop.LogosUrlSchemeInterceptor
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.CommonUrlOptions
import com.solvolio.commonlogos.CommonUrlUtility
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.resourcedisplay.PaneMenu.PaneMenuItemListener
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.LogosUri
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.WebViewUtility
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import retrofit2.Response

import java.util.EnumSet
import java.util.Locale

/**
 * As a CoroutineScope, every launch in this class runs on the main dispatcher under job, so
 * cancelling job in onDestroy stops all of them.
 */
class ReportsFragment : ReadingPanelFragment(), CoroutineScope {
    /**
     * Created only when onCreateView finds no connection or no usable request; otherwise it stays
     * null and later show(false) calls do nothing.
     */
    private var emptyState: EmptyStateViewManager? = null
    /**
     * Holds the latest request until processPendingRequest can apply it; a newer call to
     * makePendingRequest replaces an unprocessed one.
     */
    private var pendingRequest: ReportsPanelArguments? = null
    /**
     * Last non-empty text key sent to the page; read by addToFavorites and updateHistory.
     */
    private var text: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated here and returned, so the view produced by the super call is not
        // used as this fragment's view.
        val view = inflater.inflate(R.layout.reports_main, container, false)!!
        // Hidden until onPageFinished makes it visible.
        webView = view.findViewById<WebView>(R.id.webview)?.apply {
            isVisible = false
        }

        setWebViewBackgroundColor()
        // Must run after webView is assigned, because LogosInterop is only created for a non-null
        // WebView; otherwise every handler registration is skipped through the safe calls.
        setupLogosInterop()

        // JavaScript is needed for the web component; the !! throws if the layout has no webview.
        webView?.settings!!.javaScriptEnabled = true
        webView?.settings!!.mediaPlaybackRequiresUserGesture = false
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient

        // The bundled page later calls back into the handlers registered in setupLogosInterop.
        webView?.loadUrl("file:///android_asset/webcomponents/reports/index.html")

        // Display the empty message if we are not connected
        // to the internet or if there is no pending request
        val isEmptyPendingRequest = pendingRequest?.isEmpty() ?: true
        // A null pendingRequest counts as empty, so a freshly created fragment shows the empty
        // state until a request arrives.
        val isNotConnected = !ConnectivityUtility.isConnected()
        if (isNotConnected || isEmptyPendingRequest) {
            // When both conditions hold, the connection message wins over the get-started message.
            val descriptionResId = when {
                isNotConnected -> R.string.feature_requires_connection
                else -> R.string.empty_state_get_started
            }

            emptyState = EmptyStateViewManager(
                view,
                R.attr.factbookEmptyStateImage,
                R.string.tools_factbook,
                R.string.reports_empty_state_description,
                descriptionResId,
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tapping the empty state activates the pane action bar, whose search
                        // field is wired to readingActionBarEditTextListener.
                        paneActionBar.activate()
                    }
                })
            emptyState!!.show(true)
        }

        // progressBar is lateinit, so showProgressBar called before this line throws.
        progressBar = view.findViewById(R.id.factbook_progress_bar)

        // The view reports through this callback whether work is in progress, and the progress bar
        // follows it.
        saveAsPassageListView = SaveAsPassageListView(requireContext()) { isShown ->
            showProgressBar(isShown)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.reports_feature_title))

        // Forward single taps to the workspace unless the web content already handled the touch
        val scrollToWorkspace = GestureDetector(context, object : SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (!ignoreLastTouch) {
                    WorkspaceControlService.get(context)?.sendSingleTap()
                }

                // Cleared after every confirmed single tap, so one consumed touch suppresses
                // exactly one forwarded tap.
                ignoreLastTouch = false
                return false
            }
        })
        // Returning false lets the WebView still receive and handle every touch event.
        webView?.setOnTouchListener { _, event ->
            scrollToWorkspace.onTouchEvent(event)
            false
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // processPendingRequest returns early while this is false; onDestroyView sets it back to
        // false.
        viewsInteractive = true
        setPaneActionBarEditTextListener(readingActionBarEditTextListener)
    }

    override fun onResume() {
        super.onResume()

        // Registered only while resumed and paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver,
            IntentFilter().apply {
                addAction("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
            })
        // Applied once on resume as well, because broadcasts sent while paused are not received.
        updateViewLayoutForControls()

        WebViewUtility.adjustDisplayScaleFactor(webView)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewsInteractive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched through this scope, including pending API calls,
        // autocomplete lookups and passage-list saves.
        job.cancel()
    }

    /**
     * If any precondition of processPendingRequest fails, the request stays stored and is applied
     * on a later call.
     */
    fun makePendingRequest(request: ReportsPanelArguments) {
        pendingRequest = request
        processPendingRequest()
    }

    /**
     * Throws if the parent fragment is missing, because of the !!.
     */
    override fun onCreatePaneOptionsMenu() {
        (parentFragment as IReadingFragment?)!!.onCreatePaneOptionsMenu(createPaneMenu())
    }

    override fun getReadingPanelKind(): ReadingPanelKind = ReadingPanelKind.FACTBOOK

    private fun createPaneMenu(): PaneMenu {
        val paneMenu = PaneMenu().apply {
            // Both items share group 999; their ids are matched in paneMenuListener.
            add(999,
                MENU_ADD_TO_FAVORITES,
                0,
                R.string.add_favorites).apply {
                setIcon(R.drawable.ic_menu_favorites)
            }
            add(999,
                MENU_VIEW_SETTINGS,
                0,
                R.string.display_settings).apply {
                setIcon(R.drawable.ic_menu_view_settings)
            }

            setPaneMenuItemListener(paneMenuListener)
        }

        return paneMenu
    }

    /**
     * Captures the current reference, text and referenceTitle in a FactbookAppCommand and saves it
     * as a favorite titled with historyTitle.
     */
    private fun addToFavorites() {
        val factbookAppCommand = FactbookAppCommand().apply {
            reference = this@ReportsFragment.reference
            text = this@ReportsFragment.text
            title = referenceTitle
        }

        val appArgs = factbookAppCommand.save()
        val title = historyTitle
        FavoritesManager.getInstance().createFavorite(appArgs, null, title)
        Toast.makeText(
            activity,
            getString(R.string.favorite_added_message, title),
            Toast.LENGTH_SHORT
        ).show()
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                updateViewLayoutForControls()
            }
        }
    }

    /**
     * The getter reads job only when called, which happens after construction, so job being
     * declared below is not a problem.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private val job = Job()

    private val MENU_ADD_TO_FAVORITES = 200
    private val MENU_VIEW_SETTINGS = 900

    private val paneMenuListener: PaneMenuItemListener = object : PaneMenuItemListener {
        override fun onPaneOptionsItemSelected(menuItem: PaneMenu.PaneMenuItem) {
            when (menuItem.itemId) {
                MENU_ADD_TO_FAVORITES -> {
                    addToFavorites()
                }
                // The settings screen opens limited to theme and text scale.
                MENU_VIEW_SETTINGS -> {
                    startActivity(
                        Intent(activity, SettingsActivity::class.java)
                            .putExtra(
                                "SettingsToDisplay",
                                SettingsToDisplay(
                                    theme = true,
                                    textScale = true
                                )
                            )
                    )
                }
            }
        }
    }

    private val readingActionBarEditTextListener = object : IReadingActionBarEditTextListener {
        // Prefilled with the subtitle, which processPendingRequest sets to the request title.
        override val prepopulatedText: String get() = subtitle ?: ""

        override val onQueryTextListener: SearchView.OnQueryTextListener get() {
            return object : SearchView.OnQueryTextListener {
                /**
                 * Returning true marks the submit as handled after the lookup is launched.
                 */
                override fun onQueryTextSubmit(query: String): Boolean {
                    navigateToFirstSuggestion(query)

                    return true
                }

                override fun onQueryTextChange(query: String): Boolean {
                    // Returning false leaves text changes to default handling; suggestions are
                    // only fetched on submit.
                    return false
                }

            }
        }

        override val hintText: String get() = getString(R.string.reports_search_hint)

        override fun allowEditingText(): Boolean = true

        override val imeOptions: Int get() = EditorInfo.IME_ACTION_SEARCH
    }

    /**
     * One client is shared by every API request handler and by the autocomplete lookup.
     */
    private val libraryReportsClient = HttpClientLibraryReports()

    private lateinit var progressBar: ProgressBar

    private var viewsInteractive = false

    private var logosInterop: LogosInterop? = null

    /**
     * processPendingRequest requires this to be true before it clears and applies a request.
     */
    var logosInteropReady: Boolean = false

    private var reference: String? = null

    private var referenceTitle: String? = null

    /**
     * Used as the shared-preferences key prefix, the setKey template, the history template and the
     * template of autocomplete arguments.
     */
    protected val templateName: String
        get() = ReportTemplate.FACTBOOK.value

    /**
     * Sent to the page in the initialization response.
     */
    protected val excludedSections: List<String>
        get() = listOf(
            "bookstore",
        )

    protected val historyTitle: String
        get() {
            // Falls back to the subtitle, then to an empty string, before being formatted into the
            // reports_history_title string.
            val titleString: String = referenceTitle ?: (subtitle ?: "")
            val encodedTitle = resources.getString(R.string.reports_history_title, titleString)
            return encodedTitle
        }

    /**
     * Writes a back-history item for this worksheet section and, for successful INCLUDE
     * navigations, a recent-history item. It needs referenceTitle plus a reference or text, and it
     * replaces the last back item when the navigation id matches.
     */
    protected fun updateHistory(
        panelNavigationArguments: ReadingPanelNavigationArguments,
        successfulNavigation: Boolean
    ) {
        var title = historyTitle
        // Skip writing the item to history if we haven't loaded anything yet
        val reference = reference
        val text = text
        val referenceTitle = referenceTitle

        // Skip creating the history item if the necessary components aren't available.
        if (title == null
            || (reference == null && text == null)
            || referenceTitle == null
        ) {
            return
        }

        val historyItem = ReportsPanelHistoryItem(
            title,
            parent.worksheetSectionId,
            panelNavigationArguments.navigationId,
            panelNavigationArguments.navigationSource,
            ReadingPanelKind.FACTBOOK,
            reference,
            text,
            referenceTitle,
            templateName
        )

        // EXCLUDE skips both back history and recent history, even though the item has already
        // been built.
        if (panelNavigationArguments.historyOptions ==
            HistoryOptions.EXCLUDE
        ) {
            return
        }

        val historyManager = LogosServices.getHistoryManager(
            ApplicationUtility.getApplicationContext()
        )
        val backHistoryManager = historyManager.panelBackHistoryManager
        // Only items from this worksheet section are compared.
        var lastBackHistoryItem = backHistoryManager.findLastBackHistoryItemForWorksheetSection(
            historyItem.worksheetSectionId
        )
        // Replace the last item if it belongs to the same navigation
        if (lastBackHistoryItem != null && lastBackHistoryItem.navigationId == panelNavigationArguments.navigationId) {
            // After removal, the lookup is repeated so the duplicate check below compares against
            // the item before the replaced one.
            backHistoryManager.removeBackHistoryItem(lastBackHistoryItem)
            lastBackHistoryItem = backHistoryManager.findLastBackHistoryItemForWorksheetSection(
                historyItem.worksheetSectionId
            )
        }

        // Don't add duplicate panel history for the same location
        if (historyItem.locationEquals(lastBackHistoryItem)) {
            return
        }

        backHistoryManager.submitBackHistoryItem(historyItem)

        // Only write out a history item for recent lookups if this was a successful
        // navigation effort that includes history
        if (successfulNavigation
            && panelNavigationArguments.historyOptions ==
            HistoryOptions.INCLUDE
        ) {
            historyManager.submitHistoryItemAsync(historyItem)
        }
    }

    /**
     * Each call takes a fresh navigation id, so history from processPendingRequest never replaces
     * an earlier item through the navigation-id match.
     */
    protected fun createDefaultNavigationArguments(): ReadingPanelNavigationArguments {
        return ReadingPanelNavigationArguments(
            nextNavigationId,
            NavigationSource.OTHER,
            PaneLinkOptions.LINK_ON_NAVIGATED,
            HistoryOptions.INCLUDE
        )
    }

    /**
     * Read from the back history manager on every access.
     */
    protected val nextNavigationId: Int
        get() {
            val historyManager = LogosServices.getHistoryManager(
                ApplicationUtility.getApplicationContext()
            )
            val backHistoryManager = historyManager.panelBackHistoryManager
            return backHistoryManager.nextNavigationId
        }

    private var logosUrlSchemeInterceptor = LogosUrlSchemeInterceptor()
    private val webViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d(TAG, "onPageStarted: $url")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished: $url")
            webView?.isVisible = true
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Every resource request goes through the interceptor, and its response is passed
            // straight back to the WebView.
            return logosUrlSchemeInterceptor.shouldInterceptRequest(request)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d(TAG, "shouldOverrideUrlLoading:")
            val uri = request?.url
            if (uri != null ) {
                // file links keep loading inside the WebView; every other URL is handed to
                // CommonUrlUtility, and returning true stops the WebView from loading it.
                if (uri.scheme == "file") {
                    return false
                }
                var targetUri = uri
                // Factbook links get the section id appended as the WorksheetSectionId query
                // parameter before being handled.
                if (parent.worksheetSectionId != null && isFactbookUri(uri)) {
                    targetUri = uri.buildUpon().appendQueryParameter("WorksheetSectionId", parent.worksheetSectionId!!).build()
                }
                CommonUrlUtility.handleUri(
                    targetUri,
                    context,
                    EnumSet.of(CommonUrlOptions.OPEN_IN_EXTERNAL_BROWSER)
                )
            }
            // The link consumed this touch, so the workspace shouldn't treat it as a tap
            ignoreLastTouch = true
            return true
        }

        // Returns false when the URI cannot be converted to a Logos URI.
        private fun isFactbookUri(uri : Uri): Boolean {
            val logosUri = CommonUrlUtility.convertToLogosUri(uri)
            if (logosUri != null) {
                return LogosUri(logosUri).segment == "Factbook"
            }
            return false
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            Log.d(TAG, "onLoadResource: $url")
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            Log.d(TAG, "onPageCommitVisible: $url")
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Load errors are only logged.
            Log.e(TAG, "Reports WebView error: ${error?.description}")
        }

    }

    var webView: WebView? = null

    private val webChromeClient = ReportsWebChromeClient()

    lateinit var saveAsPassageListView: SaveAsPassageListView

    // Set when the web content handled the last touch, so the workspace panel shouldn't
    // respond to it; cleared on the next single tap
    private var ignoreLastTouch = false

    private fun setupLogosInterop() {
        val webView = webView
        if (webView != null) {
            // The interop is bound to this WebView; if it is null, none of the handlers below are
            // registered.
            logosInterop = LogosInterop(webView)
        }

        logosInterop?.addEventHandler("logos.library-reports.onComponentLoaded",
            LogosInteropReadyHandler(this))

        // The payload is a JSON array of section states; each one is saved in preferences, and the
        // touch is marked consumed only when the array is non-empty.
        logosInterop?.addEventHandler("logos.library-reports.setSectionsCollapsedState") { json: String? ->
            val requestData: Array<SectionCollapsedState>? = json?.let {
                JsonUtility.fromJson(json, Array<SectionCollapsedState>::class.java)
            }

            requestData?.let {
                if (requestData.isNotEmpty()) {
                    requestData.forEach {
                        setCollapsedSection(it.section, it.isCollapsed)
                    }

                    ignoreLastTouch = true
                }
            }
        }

        // Only marks the touch as consumed, and only when referenceGroups is present.
        logosInterop?.addEventHandler("logos.library-reports.showPassagesInBible") { json: String? ->
            val requestData: ShowPassagesInBibleRequest? = json?.let {
                JsonUtility.fromJson(json, ShowPassagesInBibleRequest::class.java)
            }

            requestData?.referenceGroups?.let {
                ignoreLastTouch = true
            }
        }

        logosInterop?.addEventHandler(("logos.library-reports.saveAsPassageList")) { json: String? ->
            val requestData: SaveAsPassageListRequest? = json?.let {
                JsonUtility.fromJson(json, SaveAsPassageListRequest::class.java)
            }

            // Nothing is saved when the payload or its referenceGroups is missing.
            requestData?.referenceGroups?.let {
                savePassageList(requestData)

                ignoreLastTouch = true
            }
        }

        // WebComponent to Logos API

        logosInterop?.addRequestHandler("logos.library-reports.getInitializationData") { json: String?, responseHandler: (Result<String>) -> Unit ->
            val requestData: GetInitializationDataRequest? = json?.let {
                JsonUtility.fromJson(json, GetInitializationDataRequest::class.java)
            }
            val deviceLocale = Locale.getDefault()
            // This picks the offered locale matching the device's language and country, else the
            // first offered locale whose language matches the device. For
            // example, device fr-CA with offered ["en-US", "fr-FR"] gives "fr-FR". With no match,
            // or no request data, "en-US" is used.
            val supportedLocale = requestData?.availableLocales?.firstOrNull {
                val localeFromTag = Locale.forLanguageTag(it)
                localeFromTag.language == deviceLocale.language && localeFromTag.country == deviceLocale.country
            } ?: requestData?.availableLocales?.firstOrNull {
                Locale.forLanguageTag(it).language == deviceLocale.language
            }
            val locale = supportedLocale ?: "en-US"
            // Keeps only the stored collapsed sections the page supports; for example, stored
            // ["a","b"] with supported ["b","c"] gives ["b"]. With no supported list, nothing is
            // collapsed.
            val supportedSectionKinds = requestData?.supportedSectionKinds
            val sectionsToCollapse = collapsedSections.filter {
                supportedSectionKinds?.contains(it) ?: false
            }

            val userColorScheme =
                LogosServices.getSettingsModel(requireContext().applicationContext).colorScheme
            // The dark theme is requested only for the LOW_LIGHT color scheme.
            val lowLight =
                userColorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT

            val responseData = GetInitializationDataResponse(
                bestLocale = locale,
                collapsedSections = sectionsToCollapse,
                useDarkTheme = lowLight,
                excludedSections = excludedSections,
                culture = Locale.getDefault().toLanguageTag(),
                applicationFamily = ReportsHelper.getApplicationFamily(),
            )

            val json = JsonUtility.toJson(responseData)
            // Always answers with success, even when the request JSON was missing.
            responseHandler(Result.success(json))
        }

        // The API handlers get this fragment and the shared client.
        logosInterop?.addRequestHandler(
            "logos.library-reports.api.getTemplateSections",
            ReportsFragmentTemplateSectionsHandler(this, libraryReportsClient)
        )

        logosInterop?.addRequestHandler(
            "logos.library-reports.api.generate",
            ReportsFragmentGenerateHandler(this, libraryReportsClient)
        )

        logosInterop?.addRequestHandler(
            "logos.library-reports.api.getHierarchyNodeRoots",
            ReportsFragmentHierarchyNodeRootsHandler(this, libraryReportsClient)
        )

        logosInterop?.addRequestHandler(
            "logos.library-reports.api.getHierarchyNodeChildren",
            ReportsFragmentHierarchyNodeChildrenHandler(this, libraryReportsClient)
        )

        logosInterop?.addRequestHandler(
            "logos.library-reports.api.getHierarchyPaths",
            HierarchyPathsRequestHandler(this, libraryReportsClient)
        )
    }

    // Parses the JSON request, calls the API and reports the response (or error) back as JSON.
    private inline fun <reified TRequest> createApiRequestHandler(crossinline handler: suspend (TRequest) -> Response<*>?): (String?, (Result<String>) -> Unit) -> Unit =
        { adapterResponse, responseHandler ->
            adapterResponse?.let { response -> JsonUtility.fromJson(response, TRequest::class.java) }
                ?.let { body ->
                    launch {
                        // A null API result or unparseable request JSON gives a failure "Unknown".
                        // A successful response is wrapped in ServiceResult with its body;
                        // otherwise a ServiceError carries the HTTP code as a string, such as
                        // "404", and the message.
                        handler(body)?.let {
                            responseHandler(Result.success(JsonUtility.toJson(if (it.isSuccessful) ServiceResult(it.body()) else ServiceError(it.code().toString(), it.message()))))
                        } ?: responseHandler(Result.failure(Throwable("Unknown")))
                    }
                } ?: responseHandler(Result.failure(Throwable("Unknown")))
        }

    /**
     * Builds a handler that parses a GetTemplateSectionsRequestDto and calls getTemplateSections
     * on the receiver client.
     */
    private fun HttpClientLibraryReports.setupLogosInterop() =
        createApiRequestHandler<GetTemplateSectionsRequestDto> { getTemplateSections(it) }

    /**
     * Feeds every event to the detector without consuming it.
     */
    private class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            gestureDetector.onTouchEvent(event)

            // return false so that other OnTouchListeners will receive events
            return false
        }
    }

    private fun setWebViewBackgroundColor() {
        // Taken from the theme attribute and set before the page is loaded.
        val backgroundColor =
            ContextUtility.obtainStyledColorAttribute(context, R.attr.factbookBackgroundColor)
        webView?.setBackgroundColor(backgroundColor)
    }

    /**
     * Null while the fragment has no activity; then collapsed sections read as empty and writes
     * are dropped.
     */
    private val sharedPreferences: SharedPreferences?
        get() = activity?.getSharedPreferences("Reports", Context.MODE_PRIVATE)

    private val collapsedSections: List<String>
        get() {
            // Keyed per template, as "<templateName>.section.collapsed".
            val collapsedSectionsKey = "$templateName.section.collapsed"
            val preferences = sharedPreferences
            val collapsedSectionsSet =
                preferences?.getStringSet(collapsedSectionsKey, setOf()) ?: setOf()
            return collapsedSectionsSet.toList()
        }

    /**
     * Reads the stored set, adds or removes the section and stores it again as a set. Adding "a"
     * to {"a"} leaves {"a"}, and removing an absent "b" changes nothing.
     */
    private fun setCollapsedSection(section: String, isCollapsed: Boolean) {
        val collapsedSectionsKey = "$templateName.section.collapsed"
        sharedPreferences?.let { preferences ->
            val collapsedSections = preferences.getStringSet(collapsedSectionsKey, setOf()).orEmpty().toList()

            val editor = preferences.edit()
            val sections = if (isCollapsed) {
                collapsedSections.plus(section)
            } else {
                collapsedSections.minus(section)
            }.toSet()
            editor.putStringSet(collapsedSectionsKey, sections)

            // commit writes synchronously on the calling thread, which is the main thread for
            // interop events.
            editor.commit()
        }
    }

    fun showProgressBar(shown: Boolean) {
        progressBar.isVisible = shown
    }

    private fun savePassageList(requestData: SaveAsPassageListRequest) {
        launch {
            // A one-element list holding the resource id, or null when the resource or its id is
            // missing.
            val resourceIds: List<String>? = requestData.referenceGroups.resource?.let { resource ->
                resource.id?.let { id -> listOf(id) }
            }

            val groups: List<PassageListItemsGroupDto>? = requestData.referenceGroups.groups?.map {
                PassageListItemsGroupDto(
                    it.title, it.rawReferences?.map {
                        PassageListItemDto(it)
                    })
            }

            // With more than one group, the grouped dialog opens, but only when resourceIds
            // exists. Otherwise all raw references are flattened into one list for the bottom
            // sheet; for example, one group with two references gives two items. Null groups show
            // nothing.
            if (groups != null && groups.size > 1) {
                launch(Dispatchers.Main) {
                    resourceIds?.let {
                        saveAsPassageListView.setGroupedPassageListTitleDialog(it, groups)
                    }
                }
            }
            else {
                requestData.referenceGroups.groups?.map {
                    it.rawReferences?.map{PassageListItemDto(it)}
                }?.fold(mutableListOf<PassageListItemDto>()) { collection, items ->
                    collection.addAll(items.orEmpty());collection }?.let { items ->
                    launch(Dispatchers.Main) { saveAsPassageListView.showBottomSheetDialog(items) }
                }
            }
        }
    }

    /**
     * Order matters: offline returns with the request kept, a non-empty request hides the empty
     * state, and missing readiness returns with the request still kept. Only then is it cleared
     * and applied.
     */
    fun processPendingRequest() {
        pendingRequest?.let { request ->
            if (!ConnectivityUtility.isConnected()) {
                return
            }

            if (request.isNotEmpty()) {
                emptyState?.show(false)
            }
            if (!viewsInteractive || !logosInteropReady) {
                return
            }

            // Clear the request now that it is being processed.
            pendingRequest = null

            var titleChanged = false
            val title = request.title
            if (title != null && title.isNotEmpty()) {
                // Only a non-empty title that differs from the current one counts as a change.
                titleChanged = (referenceTitle != title)
                referenceTitle = title
                // subtitle is set only while the fragment is attached to a context.
                if (context != null) {
                    subtitle = title
                }
            }

            val reference = request.reference
            if (reference != null && reference.isNotEmpty()) {
                this.reference = reference
                // A request with both a reference and text sends two setKey calls, with the text
                // key sent last.
                interopSetKey(ReportKeyDto(uavReference = reference))
            }

            val text = request.text
            if (text != null && text.isNotEmpty()) {
                this.text = text
                interopSetKey(ReportKeyDto(text = text))
            }

            // History is written only when the title changed and this worksheet section is
            // currently shown.
            if (titleChanged) {
                if (WorkspaceManager.isWorksheetSectionShown(
                        parent.worksheetSectionId
                    )
                ) {
                    updateHistory(createDefaultNavigationArguments(), true)
                }
            }
        }
    }

    private fun interopSetKey(reportKey: ReportKeyDto) {
        val keyData = KeyData(
            reportKey = reportKey,
            template = templateName,
        )
        logosInterop?.sendRequest(
            "logos.library-reports.setKey",
            JsonUtility.toJson(keyData),
            SetKeyResponseHandler
        )
    }

    /**
     * Only logs the outcome; a failed result becomes code -1 carrying the exception message.
     */
    private object SetKeyResponseHandler
        : (Result<String?>) -> Unit {
        override fun invoke(result: Result<String?>) {
            val response = result.getOrNull()?.let { JsonUtility.fromJson(it, LogosResponse::class.java) }
                ?: LogosResponse<Any>(-1, error = result.exceptionOrNull()?.message)
            Log.d(TAG, "Response code is ${response.code}")
            response.error?.let { Log.e(TAG, it) }
            response.data?.let { Log.d(TAG, it.toString()) }
            response.data?.let { Log.d(TAG, it::class.java.toString()) }
        }
    }

    private fun updateViewLayoutForControls() {
        (view as? FrameLayout)?.run {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                val showingControls = WorkspaceControlService.get(this@ReportsFragment.context)?.showingControls() ?: false
                // The top margin applies whenever controls are showing; the bottom margin applies
                // only when controls are showing and the section is not at the top. For example, a
                // lower section with controls showing gets both margins, and with controls hidden
                // both are 0.
                val isSectionAtTop =
                    WorkspaceManager.getWorksheetSectionPosition(this@ReportsFragment.parent.worksheetSectionId) ==
                            WorkspaceManager.SectionPosition.TOP
                val topMargin = if (showingControls)
                    getDimension(R.dimen.workspaceContentTopPadding).toInt()
                else 0
                val bottomMargin = if (showingControls && !isSectionAtTop)
                    getDimension(R.dimen.workspaceControlHeightExcludingShadow).toInt()
                else 0

                lp.topMargin = topMargin
                lp.bottomMargin = bottomMargin
                // Reassigning layoutParams applies the changed margins.
                layoutParams = lp
            }
        }
    }

    // Looks up the first autocomplete suggestion for the query and shows its report
    fun navigateToFirstSuggestion(query: String) {
        launch {
            val request = AutocompleteRequestDto(query, Locale.getDefault().toLanguageTag(), 1)
            val response: Response<AutocompleteResponseDto>? = libraryReportsClient.autocomplete(request)
            // Ends silently when there is no response, no body or no items.
            val item = response?.body()?.items?.firstOrNull() ?: return@launch
            val reportKey = item.reportKey
            // The title is the key's text, or the item's title when the key has no text.
            val arguments = ReportsPanelArguments(
                reportKey.uavReference,
                reportKey.text,
                reportKey.text ?: item.title,
                templateName
            )
            // Analytics properties; Selected Index is always "0" because the first suggestion is
            // taken.
            val properties = mutableMapOf(
                "Input" to query,
                "Selected Index" to 0.toString(),
                "Template" to templateName
            )
            reportKey.uavReference?.let { properties["Selected Reference"] = it }
            TrackerUtility.sendEventWithMap("Library Reports", "Autocomplete", properties)
            // Queues the report as a pending request, then stores the same arguments as this
            // worksheet section's settings string.
            makePendingRequest(arguments)
            CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(
                parent.worksheetSectionId,
                FactbookAppCommand.fromFeatureArguments(arguments).save().toString()
            )
        }
    }

    companion object {
        private const val TAG = "ReportsFragment"

        @JvmStatic
        fun newInstance() = ReportsFragment()
    }
}
