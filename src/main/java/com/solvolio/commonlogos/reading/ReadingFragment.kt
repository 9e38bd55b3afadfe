/*
 * Hosts one reading panel in reading_panel_container, with the ReadingActionBar above it, and
 * routes requests to it. makePendingRequest keeps the latest ReadingFeatureArguments.
 * processPendingRequest runs it only while viewsInteractive, which is set in onViewStateRestored
 * and cleared in onDestroyView. Depending on the panel kind, a request opens a URI, reuses or
 * replaces the panel through showPanel and hands it the arguments, or goes to the workspace
 * manager. Navigation requests from a resource panel come back through
 * handleResourceNavigationRequest and navigateInThisPanel into the same path.
 */
package com.solvolio.commonlogos.reading

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPaneLocation
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.clippings.ClippingsDocumentPanelFragment
import com.solvolio.commonlogos.guides.GuidePanelFragment
import com.solvolio.commonlogos.guides.GuideWebPanelFragment
import com.solvolio.commonlogos.guides.textcomparison3.view.TextComparison3Fragment
import com.solvolio.commonlogos.passagelists.view.PassageListFragment
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.IActionBarView
import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar
import com.solvolio.commonlogos.reports.ReportsFragment
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelDisplayFragmentParent
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment
import com.solvolio.commonlogos.resourcedisplay.IRequestHandler
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelDisplayParent
import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplay
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayFragment
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.resourcedisplay.ResourceUpdateMessage
import com.solvolio.commonlogos.sermons.view.SermonDocumentPanelFragment
import com.solvolio.commonlogos.versepicker.VersePickerScreen
import com.solvolio.commonlogos.wordlookup.view.WordLookupFragment
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.workspace.HistoryScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment of a reading worksheet section: the shared reading action bar above one reading panel
 * (a resource, a guide, a document or the Factbook), chosen by the panel kind of each request.
 * Requests made before the views exist wait until they do.
 */
class ReadingFragment : Fragment(), IRequestHandler, IBackButtonListener, IReadingFragment,
    IReadingPanelDisplayFragmentParent, IResourcePanelDisplayParent, IActionBarView {

    /**
     * Created with the fragment and kept across view recreation; its views are attached in
     * onCreateView and released in onDestroyView.
     */
    override val readingActionBar = ReadingActionBar()

    /**
     * newInstance stores the id; without that key in the arguments, the first read throws
     * NullPointerException.
     */
    override val worksheetSectionId: String
        get() = requireArguments().getString(KEY_WORKSHEET_SECTION_ID)!!

    /**
     * One slot: a newer request overwrites one still waiting.
     */
    private var pendingRequest: ReadingFeatureArguments? = null
    /**
     * True from onViewStateRestored until onDestroyView; gates request handling and the word
     * lookup overlay.
     */
    private var viewsInteractive = false
    /**
     * Built once by getResourceHeaderFooterOptionsForPane and reused after that.
     */
    private var headerFooterOptions: HeaderFooterOptions? = null
    /**
     * The latest menu from the panel, kept so the action bar can receive it when its view is
     * created later; cleared when the panel is replaced.
     */
    private var paneMenu: PaneMenu? = null
    /**
     * Set in onCreateView, so back navigation needs a view to have been created once.
     */
    private lateinit var sectionBackNavigation: SectionBackNavigation

    /** The panel shown, or null before the first request. */
    private val activePanelFragment: Fragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.reading_panel_container) else null

    /** The display of the resource panel, when a resource is shown. */
    val activeResourcePanelDisplay: ResourcePanelDisplay?
        get() = (activePanelFragment as? ResourcePanelDisplayFragment)?.panelDisplay

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.reading_fragment, container, false)
        // The bar restores its own state from the bundle it filled in onSaveInstanceState.
        readingActionBar.onCreateView(this, inflater, view.findViewById(R.id.reading_action_bar_container), savedInstanceState)
        // A menu that arrived before the view existed (onCreatePaneOptionsMenu skips the bar then)
        // is applied now.
        paneMenu?.let { readingActionBar.onCreatePaneOptionsMenu(it) }
        // Navigation history for this section's panel.
        sectionBackNavigation = SectionBackNavigation(worksheetSectionId,
            LogosServices.getHistoryManager(requireContext()).panelBackHistoryManager)
        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Child fragments have restored their state by now, so a restored panel is found by
        // showPanel and reused when its kind matches.
        viewsInteractive = true
        // Runs any request that arrived before the view.
        processPendingRequest()
    }

    override fun onResume() {
        super.onResume()
        readingActionBar.onResume()
    }

    override fun onPause() {
        super.onPause()
        readingActionBar.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only while a view exists, matching onCreateView, where the bar's views are made.
        if (view != null) {
            readingActionBar.onSaveInstanceState(outState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Requests arriving from now on wait in pendingRequest for the next view.
        viewsInteractive = false
        readingActionBar.onDestroyView()
    }

    /** Only the latest request is kept until the views exist. */
    override fun makePendingRequest(arguments: ReadingFeatureArguments) {
        // Replaces any earlier request that has not been handled yet.
        pendingRequest = arguments
        processPendingRequest()
    }

    override fun makePendingRequest(args: ResourcePanelArguments?) {
        // Does not wait for viewsInteractive: showPanel commits the child transaction at once, and
        // the resource panel takes the arguments (possibly null) through its own
        // processPendingRequest.
        showPanel(ReadingPanelKind.RESOURCE) { ResourcePanelDisplayFragment.newInstance(worksheetSectionId) }
            .processPendingRequest(args)
    }

    private fun processPendingRequest() {
        // Nothing waiting ends here; a waiting request is kept while the views are not ready.
        val request = pendingRequest ?: return
        if (!viewsInteractive) {
            return
        }
        // Cleared before handling, so the same request never runs twice, even when handling leads
        // back here.
        pendingRequest = null

        val panelArguments = request.panelArguments
        when (val panelKind = request.panelKind) {
            // A linked section's update comes without a source section: it follows the link set, not relinks it.
            null -> request.requestUri?.let { openUri(it, null, if (request.targetWorksheetSectionId == null) PaneLinkOptions.DO_NOT_LINK else PaneLinkOptions.LINK_ON_NAVIGATED) }
            ReadingPanelKind.RESOURCE, ReadingPanelKind.MEDIA_OVERVIEW -> {
                val requestUri = request.requestUri
                // The URI wins unless the arguments are already a ready
                // NavigateResourcePanelArguments, which go straight to the panel. Arguments of any
                // other type become null after the safe cast.
                if (requestUri != null && panelArguments !is NavigateResourcePanelArguments) {
                    openUri(requestUri, panelArguments as? ResourcePanelArguments)
                } else {
                    makePendingRequest(panelArguments as? ResourcePanelArguments)
                }
            }
            // The hard casts here and for FACTBOOK mean those kinds must carry the matching
            // argument type, or a ClassCastException is thrown.
            ReadingPanelKind.PASSAGE_GUIDE, ReadingPanelKind.EXEGETICAL_GUIDE, ReadingPanelKind.WORD_STUDY_GUIDE,
            ReadingPanelKind.TEXT_COMPARISON_GUIDE, ReadingPanelKind.TOPIC_GUIDE ->
                showGuide(panelKind, panelArguments as GuidePanelArguments)
            ReadingPanelKind.FACTBOOK ->
                showPanel(panelKind) { ReportsFragment.newInstance() }.makePendingRequest(panelArguments as ReportsPanelArguments)
            // A document kind whose arguments are not DocumentPanelArguments is dropped in
            // showDocument.
            ReadingPanelKind.CLIPPINGS_DOCUMENT ->
                showDocument(panelKind, panelArguments) { ClippingsDocumentPanelFragment.newInstance() }
            ReadingPanelKind.PASSAGE_LIST_DOCUMENT ->
                showDocument(panelKind, panelArguments) { PassageListFragment.newInstance() }
            ReadingPanelKind.SERMON_DOCUMENT ->
                showDocument(panelKind, panelArguments) { SermonDocumentPanelFragment.newInstance() }
            else ->
                // Kinds with a section fragment of their own (search, notes, prayers, reading plans...)
                // open in a section of their own, a new tab (this section, a reading one, can't show them).
                CommonLogosServices.getWorkspaceManager().route(request, OpenLocation.NEW_TAB)
        }
    }

    private fun showGuide(panelKind: ReadingPanelKind, arguments: GuidePanelArguments) {
        // Offline, only the kinds OfflineGuideMessage asks for get the message panel; other guides
        // still open as usual.
        if (!ConnectivityUtility.isConnected() && OfflineGuideMessage.showMessageFor(panelKind)) {
            replacePanel(OfflineGuideMessage.newInstance(panelKind, arguments))
            return
        }
        if (panelKind == ReadingPanelKind.TEXT_COMPARISON_GUIDE) {
            // Both guide fragments are requested as GuidePanelFragment, so the reuse test in
            // showPanel works for either. Text comparison has its own fragment; the other guides
            // share the web fragment, which is built for the kind.
            showPanel<GuidePanelFragment>(panelKind) { TextComparison3Fragment.newInstance() }.makePendingRequest(arguments)
        } else {
            showPanel<GuidePanelFragment>(panelKind) { GuideWebPanelFragment.newInstance(panelKind) }.makePendingRequest(arguments)
        }
    }

    private fun showDocument(panelKind: ReadingPanelKind, panelArguments: Any?, create: () -> DocumentPanelFragment) {
        // Returns without showing anything when the arguments are of another type.
        val documentPanelArguments = panelArguments as? DocumentPanelArguments ?: return
        showPanel(panelKind, create).makePendingRequest(documentPanelArguments)
    }

    /**
     * The panel of the kind: the one shown when it is of that kind, else a new one put in its place.
     */
    private inline fun <reified T : Fragment> showPanel(panelKind: ReadingPanelKind, create: () -> T): T {
        val current = activePanelFragment
        // The reified T allows the runtime type test. A panel that is not an IReadingPanelFragment
        // never matches and is always replaced. Example: a GuideWebPanelFragment showing
        // PASSAGE_GUIDE asked for EXEGETICAL_GUIDE has the same class but another kind, so a new
        // fragment is made.
        if (current is T && (current as? IReadingPanelFragment)?.readingPanelKind == panelKind) {
            return current
        }
        val fragment = create()
        replacePanel(fragment)
        return fragment
    }

    private fun replacePanel(fragment: Fragment) {
        // The old panel's menu goes with it; the new panel supplies its own through
        // onCreatePaneOptionsMenu.
        paneMenu = null
        // commitNow makes the new fragment findable through activePanelFragment immediately, so
        // the caller can hand it a request on the next line.
        childFragmentManager.beginTransaction()
            .replace(R.id.reading_panel_container, fragment)
            .commitNow()
    }

    /**
     * Opens a logosres: URI in the resource panel (the resource is opened off the main thread); any other
     * URI is routed through the workspace.
     */
    private fun openUri(uri: Uri, panelArguments: ResourcePanelArguments?, linkOptions: PaneLinkOptions = PaneLinkOptions.LINK_ON_NAVIGATED) {
        val logosResUri = LogosResUri.tryCreate(uri)
        // Any other URI is routed with this section as its source, preferring the current
        // location.
        if (logosResUri == null) {
            CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri, worksheetSectionId), OpenLocation.PREFER_CURRENT)
            return
        }
        // launchWhenStarted suspends the block while the fragment is stopped, and lifecycleScope
        // cancels it on destroy.
        lifecycleScope.launchWhenStarted {
            val resource = withContext(Dispatchers.IO) {
                // Retried only when the first open gives null. The catalog is polled every 200 ms
                // while it updates, and the retry runs at once if no update is under way. Example:
                // an update lasting 500 ms gives three delays (600 ms) before the second open.
                LogosServices.getOpenResourceHelper().openResource(logosResUri.resourceId) ?: run {
                    // Right after signing in the catalog is still being filled: try again once its update ends.
                    while (CommonLogosServices.getLibraryCatalog().isUpdating) delay(200)
                    LogosServices.getOpenResourceHelper().openResource(logosResUri.resourceId)
                }
            }
            if (resource == null) {
                // Skipped when the fragment has no context any more.
                context?.let { Toast.makeText(it, R.string.resource_cannot_be_opened, Toast.LENGTH_LONG).show() }
                return@launchWhenStarted
            }
            val request = ResourcePanelNavigationRequest()
            request.resource = resource
            request.reference = logosResUri.reference
            request.savedPosition = logosResUri.position
            request.headword = logosResUri.headword
            request.articleId = logosResUri.article
            request.resourceOffset = logosResUri.offset
            // Inline search settings come from the caller's arguments and are null when none were
            // given.
            request.inlineSearchQuery = panelArguments?.inlineSearchQuery
            request.inlineSearchReferenceRangeTitle = panelArguments?.inlineSearchReferenceRangeTitle
            navigateInThisPanel(request, linkOptions)
        }
    }

    private fun navigateInThisPanel(request: ResourcePanelNavigationRequest, linkOptions: PaneLinkOptions = PaneLinkOptions.LINK_ON_NAVIGATED) {
        // The id is drawn from the shared panel back history, so this navigation gets its own
        // place there and is included in history.
        val navigationArguments = ReadingPanelNavigationArguments(
            LogosServices.getHistoryManager(requireContext()).panelBackHistoryManager.nextNavigationId,
            NavigationSource.OTHER,
            linkOptions,
            HistoryOptions.INCLUDE)
        // The request is wrapped with the pane's header and footer options and goes through the
        // resource panel path.
        makePendingRequest(ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
            navigationArguments, request, ResourceLocationRequirement.OPTIONAL, null, getResourceHeaderFooterOptionsForPane()))
    }

    // IReadingFragment

    override fun onCreatePaneOptionsMenu(menu: PaneMenu) {
        paneMenu = menu
        // Without a view, the menu waits in paneMenu until onCreateView.
        if (view != null) {
            readingActionBar.onCreatePaneOptionsMenu(menu)
        }
    }

    // IReadingPanelDisplayFragmentParent

    override val parent: IResourcePanelDisplayParent
        get() = this

    override fun onResourceNavigated() {
        // The omnibox is reset on each navigation of the resource panel.
        readingActionBar.resetOmniBox()
    }

    override fun onResourcePanelDisplayOpened() {
        // Each opened resource is checked for an update, and the navigation icon becomes the verse
        // picker.
        activeResourcePanelDisplay?.let { ResourceUpdateMessage.checkForUpdate(it.resource.resourceId, requireContext()) }
        readingActionBar.setNavigationIcon(R.drawable.ic_menu_verse_picker) { showVersePicker() }
    }

    /** The verse picker for the open resource and this section; a verse picked in its grid opens here. */
    private fun showVersePicker() {
        val resourceId = activeResourcePanelDisplay?.resource?.resourceId ?: return
        val navigator = ScreenNavigator.get(context) ?: return
        // The picker is kept out of history. Its result is parsed as a logosres URI; goBack always
        // runs, but a result that is not a string or does not parse opens nothing.
        navigator.buildNavigation(VersePickerScreen(true, resourceId, worksheetSectionId)).excludeFromHistory().forResult { result ->
            navigator.goBack()
            LogosResUri.tryCreate(result as? String)?.let { makePendingRequest(ReadingFeatureArguments(it.uri, worksheetSectionId)) }
        }.go()
    }

    override fun getResourceHeaderFooterOptionsForPane(): HeaderFooterOptions {
        // Default options, built on first use and then cached.
        return headerFooterOptions ?: HeaderFooterOptions.Builder().build().also { headerFooterOptions = it }
    }

    override fun requestHideShowActionBar(hidden: Boolean) {
        // A hidden request maps to actions not visible.
        readingActionBar.setActionVisibility(!hidden)
    }

    override fun setTitle(fullTitle: String?, shortTitle: String?) {
        readingActionBar.setTitle(fullTitle, shortTitle)
    }

    override fun setSubtitle(subtitle: String?) {
        readingActionBar.setSubtitle(subtitle)
    }

    override fun showInlineSearch(totalHits: String, contextualizationKind: String, referenceRange: String?) {
        // A note, not the subtitle: the display sets that to the place it goes to (the first hit).
        Toast.makeText(requireContext(), listOfNotNull(getString(R.string.inline_search_hits, totalHits, contextualizationKind), referenceRange).joinToString(" · "), Toast.LENGTH_LONG).show()
    }

    // IResourcePanelDisplayParent

    override fun onPanelLocationChanged(panelNavigationArguments: ReadingPanelNavigationArguments, location: ReadingPaneLocation) {
        // Only a location with a saved reference, from a LINK_ON_NAVIGATED navigation, updates the
        // section's link set. A reference that does not load is ignored.
        val savedReference = location.savedReference ?: return
        if (panelNavigationArguments.paneLinkOptions == PaneLinkOptions.LINK_ON_NAVIGATED) {
            val reference = DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(savedReference)
            if (reference != null) {
                CommonLogosServices.getWorkspaceManager().updateLinkSet(worksheetSectionId, reference)
            }
        }
    }

    /** Another section takes the request when the workspace routes it there; else it opens in this panel. */
    override fun handleResourceNavigationRequest(request: ResourcePanelNavigationRequest) {
        // With no open location given, the current one is preferred.
        val location = request.openLocation ?: OpenLocation.PREFER_CURRENT
        // Opens here only when the workspace did not take the request and it names a primary
        // resource; a declined request without one is dropped.
        if (!CommonLogosServices.getWorkspaceManager().route(worksheetSectionId, request, location) && request.primaryResource != null) {
            navigateInThisPanel(request)
        }
    }

    override fun createsResourceHistoryItems(): Boolean = true

    /**
     * False when no resource panel is shown.
     */
    override fun closeSelectionPopup(): Boolean = activeResourcePanelDisplay?.closeSelectionPopup() ?: false

    override fun showWordLookupOverlay(result: String, textRange: ResourceTextRange, selectionRichText: String?): IWordLookupFragment? {
        // Without views no overlay is shown, and the caller gets null.
        if (!viewsInteractive) {
            return null
        }
        val fragment = WordLookupFragment.newInstance(result, textRange.resource.resourceId, textRange.saveToString(), selectionRichText)
        // Shown as a dialog through the child fragment manager under a fixed tag.
        fragment.show(childFragmentManager, "WordLookupFragment")
        return fragment
    }

    // IActionBarView

    override val resource: Resource?
        get() = activeResourcePanelDisplay?.resource

    override val actionBarPanelKind: ActionBarPanelKind
        get() = ActionBarPanelKind.from((activePanelFragment as? IReadingPanelFragment)?.readingPanelKind)

    override fun closePopup(): Boolean = activeResourcePanelDisplay?.closePopup() ?: false

    // IBackButtonListener

    override fun onBackPressed(): Boolean = closePopup() || sectionBackNavigation.goBack()

    override fun onBackLongPressed(): Boolean {
        // False when there is no navigator; otherwise the history screen opens and the long press
        // counts as handled.
        ScreenNavigator.get(context)?.buildNavigation(HistoryScreen())?.go() ?: return false
        return true
    }

    companion object {
        private const val TAG = "ReadingFragment"
        private const val KEY_WORKSHEET_SECTION_ID = "WorksheetSectionId"

        @JvmStatic
        fun newInstance(worksheetSectionId: String): ReadingFragment {
            val fragment = ReadingFragment()
            // Kept in the arguments so the section id survives fragment recreation.
            fragment.arguments = Bundle().apply { putString(KEY_WORKSHEET_SECTION_ID, worksheetSectionId) }
            return fragment
        }
    }
}
