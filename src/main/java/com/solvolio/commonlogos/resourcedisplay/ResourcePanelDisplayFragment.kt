/*
 * Hosts one resource display inside a parent fragment that implements
 * IReadingPanelDisplayFragmentParent, and passes titles, subtitles, action bar requests and
 * navigation notices up to that parent. Requests come in through processPendingRequest; while
 * there is no view, the request waits in pendingRequest and onViewCreated replays it. A request
 * that carries a loaded resource goes straight to show. A request with only a resource id is
 * opened on the IO dispatcher first and then turned into navigation arguments. show either moves
 * the current display or closes it and builds a new one, and it starts any inline search the
 * request names. The pane menu actions and the selection and link callbacks read the current
 * display's visible milestones or Bible reference, then hand off to notes, clippings, favorites,
 * guides, search or the workspace router.
 */
package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.commonlogos.IUserInputsModel
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.SelectionActionItem
import com.solvolio.commonlogos.TextSelectionActionItem
import com.solvolio.commonlogos.clippings.ClippingEditorFragment
import com.solvolio.commonlogos.documents.IPopupNote
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.reading.ReadingFragmentInterface
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.utility.android.StandardWorkState
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.userinput.UserInputsModelSinai
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.ResourceDisplayRegion
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand
import com.solvolio.notestool.NotesScreen
import com.solvolio.utility.RunnableOfT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment that shows one resource through a [ResourcePanelDisplay]. Its parent fragment is an
 * [IReadingPanelDisplayFragmentParent] (the reading fragment or the reading plan's resource page); requests
 * made before the view exists wait until it does.
 */
class ResourcePanelDisplayFragment : Fragment(), IResourcePanelDisplayFragment, IReadingPanelFragment,
    ResourcePanelDisplayLinkListener {

    /** The display of the resource shown, or null before the first resource opens. */
    var panelDisplay: ResourcePanelDisplay? = null
        /**
         * Only this fragment replaces the display: show sets it and onDestroyView clears it.
         */
        private set

    /**
     * Kept until displayContainer exists, then cleared; a second request that arrives before the
     * view replaces the first, so only the latest waiting request is shown.
     */
    private var pendingRequest: ResourcePanelArguments? = null
    /**
     * Reported through getInlineSearchQuery. show sets it from each request, clearInlineSearch
     * clears it, and a search with no results resets it to the presenter's query.
     */
    private var inlineSearchQuery: String? = null
    /**
     * Built in show from the request's range title and the reference that the data type manager
     * loads for that title; it is null when the request has no title.
     */
    private var inlineSearchReferenceRange: ReferenceRange? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so a null container means there is no view
     * to show a request in.
     */
    private var displayContainer: ViewGroup? = null
    /**
     * Read by showIndicator when it runs, so clearing it in onDestroyView stops a late delayed
     * show from touching a destroyed view.
     */
    private var workIndicator: View? = null

    /**
     * Throws when the arguments bundle is missing or lacks the id, because both requireArguments
     * and the non-null assertion fail in that case.
     */
    private val worksheetSectionId: String
        get() = requireArguments().getString(KEY_WORKSHEET_SECTION_ID)!!

    /**
     * Cast again on each read; it throws when there is no parent fragment or when the parent does
     * not implement the interface.
     */
    private val panelParent: IReadingPanelDisplayFragmentParent
        get() = parentFragment as IReadingPanelDisplayFragmentParent

    /** Runs the search a request names (its inline search query) and shows the hits in the display. */
    private val inlineSearchPresenter: InlineSearchPresenter by lazy {
        // Built on first use, which needs an attached context, because requireContext and the
        // history manager lookup both run at that point. The view object reads panelDisplay each
        // time it is called, so it always follows the current display.
        InlineSearchPresenter(object : IInlineSearchView {
            override val context: Context get() = requireContext()
            override val currentPosition: ResourcePosition? get() = panelDisplay?.position
            override val headerFooterOptions: HeaderFooterOptions get() = panelParent.getResourceHeaderFooterOptionsForPane()
            override fun onShowPanelWorkIndicator(showWorking: Boolean, delayWorkingIndicator: Boolean) =
                this@ResourcePanelDisplayFragment.onShowPanelWorkIndicator(showWorking, delayWorkingIndicator)
            // The parent is told about the hits first, then the display moves to the location the
            // presenter chose.
            override fun showInlineSearch(totalHits: String, contextualizationKind: String, referenceRangeTitle: String?, navigationArguments: NavigateResourcePanelArguments) {
                panelParent.showInlineSearch(totalHits, contextualizationKind, referenceRangeTitle)
                panelDisplay?.startNavigatingToLocation(navigationArguments)
            }
            override fun showInlineSearchErrorNotification() {
                // A search without hits leaves the last one with hits (the presenter's) as the panel's query.
                inlineSearchQuery = inlineSearchPresenter.query
                // The nullable context is used so that a result arriving after detach shows no
                // toast and does not throw.
                this@ResourcePanelDisplayFragment.context?.let { Toast.makeText(it, R.string.search_no_results, Toast.LENGTH_SHORT).show() }
            }
            override fun setSubtitle(subtitle: String) = this@ResourcePanelDisplayFragment.setSubtitle(subtitle)
            override fun clearInlineSearch(navigationArguments: NavigateResourcePanelArguments) {
                // The query is cleared before navigating, so getInlineSearchQuery already reports
                // no search while the display moves.
                inlineSearchQuery = null
                panelDisplay?.startNavigatingToLocation(navigationArguments)
            }
        }, LogosServices.getHistoryManager(requireContext()).panelBackHistoryManager)
    }

    /**
     * True only when the resource has Bible milestones and a Bible range is visible now; false
     * when there is no display.
     */
    val isBibleMilestoneVisible: Boolean
        get() = panelDisplay?.let { it.hasBibleMilestones && it.visibleBibleReferenceRange != null } ?: false

    val isVersifiedMilestoneVisible: Boolean
        get() = panelDisplay?.hasVersifiedMilestones ?: false

    override fun getReadingPanelKind(): ReadingPanelKind = ReadingPanelKind.RESOURCE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.resource_panel_display, container, false)
        displayContainer = view.findViewById(R.id.resource_panel_display_container)
        workIndicator = view.findViewById(R.id.resource_panel_display_progress)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replays a request that arrived before the view existed; onCreateView has set the
        // container by now, so the request is handled here.
        pendingRequest?.let { processPendingRequest(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The display is closed together with the view it was built on; after a new view is
        // created, the next request opens a fresh display.
        panelDisplay?.close()
        panelDisplay = null
        displayContainer = null
        workIndicator = null
    }

    /**
     * Shows the request: navigates the display when it already shows the resource, else opens a new
     * display for it. A request with only a resource id opens that resource at its default location.
     */
    fun processPendingRequest(args: ResourcePanelArguments?) {
        // The request is stored first so that, without a container, it waits for onViewCreated; it
        // is cleared only once a container exists.
        pendingRequest = args
        val container = displayContainer ?: return
        pendingRequest = null
        // A request that carries a loaded resource is shown directly, and one with only a resource
        // id is opened first. A null request, or one with neither, is dropped.
        if (args is NavigateResourcePanelArguments && args.resource != null) {
            show(container, args)
        } else if (args?.requestedResourceId != null) {
            openResource(args)
        }
    }

    private fun openResource(args: ResourcePanelArguments) {
        // Opening runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the
        // fragment's lifecycle. The container is read again afterwards because the view may have
        // been destroyed during the wait.
        lifecycleScope.launch {
            val resource = withContext(Dispatchers.IO) {
                LogosServices.getOpenResourceHelper().openResource(args.requestedResourceId)
            }
            val container = displayContainer ?: return@launch
            // A resource that cannot be opened shows a long toast and causes no navigation.
            if (resource == null) {
                Toast.makeText(requireContext(), R.string.resource_cannot_be_opened, Toast.LENGTH_LONG).show()
                return@launch
            }
            val request = ResourcePanelNavigationRequest()
            request.resource = resource
            request.inlineSearchQuery = args.inlineSearchQuery
            request.inlineSearchReferenceRangeTitle = args.inlineSearchReferenceRangeTitle
            // Reuses the request's own navigation arguments when it has them. Otherwise it takes a
            // fresh id from the panel back history, marked as an other source, linked on
            // navigation and included in history.
            val navigationArguments = (args as? NavigateResourcePanelArguments)?.panelNavigationArguments
                ?: ReadingPanelNavigationArguments(
                    LogosServices.getHistoryManager(requireContext()).panelBackHistoryManager.nextNavigationId,
                    NavigationSource.OTHER, PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.INCLUDE)
            // Header and footer options are taken from the parent's pane settings at the time the
            // resource finishes opening.
            show(container, ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(navigationArguments, request,
                ResourceLocationRequirement.OPTIONAL, null, panelParent.getResourceHeaderFooterOptionsForPane()))
        }
    }

    private fun show(container: ViewGroup, args: NavigateResourcePanelArguments) {
        // Inline search state is replaced from every request shown, so a request without a query
        // or range title clears the previous ones.
        inlineSearchQuery = args.inlineSearchQuery
        inlineSearchReferenceRange = args.inlineSearchReferenceRangeTitle?.let { title ->
            ReferenceRange(title, LogosServices.getDataTypeManager(requireContext()).tryLoadReference(title))
        }
        // A search starts only when the request names a query but brings no display data for it; a
        // request that already has data is shown as it is.
        if (args.inlineSearchQuery != null && args.inlineSearchDisplayData == null) {
            inlineSearchPresenter.startInlineSearch(args.resource.resourceId, args.inlineSearchQuery, args.inlineSearchReferenceRangeTitle)
        }
        val display = panelDisplay
        // A copy downloaded since the display opened (local now, remote then) takes the place of the one it shows.
        if (display != null && display.resource.resourceId == args.resource.resourceId && display.resource.isLocal == args.resource.isLocal) {
            // The method returns here, so the header/footer default and the parent's opened
            // callbacks apply only when a new display is built.
            display.startNavigatingToLocation(args)
            return
        }
        // The old display is closed and its views are removed before the new display fills the
        // container.
        display?.close()
        container.removeAllViews()
        if (args.headerFooterOptions == null) {
            args.headerFooterOptions = panelParent.getResourceHeaderFooterOptionsForPane()
        }
        // When the parent has no parent of its own, the method stops with the container already
        // emptied.
        val parent = panelParent.parent ?: return
        // Each name in the ignore list is loaded with Class.forName, so a name that does not
        // resolve throws ClassNotFoundException; a missing list becomes an empty one.
        panelDisplay = ResourcePanelDisplay(container, requireView(), this, parent, args, this, worksheetSectionId,
            // The display compares each filter's class with the list.
            ArrayList<Any>(requireArguments().getStringArrayList(KEY_VISUAL_FILTER_IGNORE_LIST).orEmpty().map { Class.forName(it) }))
        // The parent hears about the navigation first, then about the new display.
        panelParent.onResourceNavigated()
        panelParent.onResourcePanelDisplayOpened()
    }

    // Pane menu actions

    fun playAudioSelected() {
        val display = panelDisplay ?: return
        // Playback starts at the current indexed offset, or at offset 0 when the display has no
        // position.
        display.playAudio(display.position?.indexedOffset ?: 0)
    }

    fun addFavoriteItemSelected() {
        val display = panelDisplay ?: return
        val title = display.historyTitle
        // The favorite is an app command that opens this resource at the display's saved position,
        // titled with its history title.
        FavoritesManager.getInstance().createFavorite(
            ResourcePanelUtility.createLogos4AppCommand(display.resource.resourceId, display.savedPosition, null), null, title)
        Toast.makeText(requireContext(), getString(R.string.favorite_added_message, title), Toast.LENGTH_SHORT).show()
    }

    /** Shares the title and the link of the place shown. */
    fun shareItemSelected() {
        val display = panelDisplay ?: return
        // The link points to the saved position, so opening it returns to the place shown now, not
        // only to the resource.
        val uri = LogosResUri.create(display.resource.resourceId, null, display.savedPosition, null, null, null).uri
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, display.historyTitle)
            .putExtra(Intent.EXTRA_TEXT, display.historyTitle + "\n" + uri)
        startActivity(Intent.createChooser(intent, getString(R.string.selection_menu_share)))
    }

    /** Opens the clipping editor for the text of the milestones on screen. */
    fun addClippingItemSelected() {
        val textRange = visibleTextRange() ?: return
        // The clipping gets the range in its saved string form and an empty list.
        ClippingEditorFragment.newInstance(textRange.resource.resourceId, textRange.saveToString(), ArrayList<String>())
            .show(childFragmentManager, "ClippingEditorFragment")
    }

    /** Opens visual copy for the text of the milestones on screen. */
    fun visualCopyItemSelected() {
        val display = panelDisplay ?: return
        val textRange = visibleTextRange() ?: return
        val reference = display.visibleBibleReferenceRange
        val resource = display.resource
        // The preview text is loaded while holding the resource's SinaiLock, which use releases. A
        // null text ends the action without visual copy, and the reference may be null when no
        // Bible range is visible.
        val text = SinaiLock.lock(resource.resourceId).use {
            resource.loadReferencePreviewPlainText(reference, textRange, StandardWorkState())
        } ?: return
        (requireActivity() as ReadingFragmentInterface).showVisualCopy(
            VisualCopyFeatureArguments(resource.resourceId, text, reference?.saveToString(), resource.isBible))
    }

    /** The text from the first milestone on screen to the end of the last, or null without milestones. */
    private fun visibleTextRange(): ResourceTextRange? {
        val display = panelDisplay ?: return null
        // A null list and an empty list both return null.
        val milestones = display.visibleMilestones?.takeIf { it.isNotEmpty() } ?: return null
        val resource = display.resource
        // Offsets are read and the range is built while holding the resource's SinaiLock.
        return SinaiLock.lock(resource.resourceId).use {
            val start = milestones.minOf { it.range.indexedOffset }
            // With milestones at offset 100 length 20 and offset 130 length 10, start is 100 and
            // end is 140. The range then has length 40, which also covers the gap from 120 to 130.
            val end = milestones.maxOf { it.range.indexedOffset + it.range.indexedLength }
            resource.createTextRangeFromIndexedOffset(start, end - start, StandardWorkState())
        }
    }

    fun addNoteItemSelected() {
        // A note is made only when a Bible reference is visible; otherwise nothing happens.
        val reference = visibleReference() ?: return
        ResourceNoteEditHelper.createNoteForReference(reference, requireContext())
    }

    fun searchItemSelected() {
        val resourceId = panelDisplay?.resource?.resourceId ?: return
        // The search covers the resource shown; without a display nothing runs.
        SearchAppCommand(SearchFeatureArguments(resourceId, null, null, true)).execute()
    }

    /**
     * Like the exegetical guide and text comparison actions, this does nothing when no Bible
     * reference is visible.
     */
    fun passageGuideItemSelected() {
        visibleReference()?.let { PassageGuideAppCommand(it).execute() }
    }

    fun exegeticalGuideItemSelected() {
        visibleReference()?.let { ExegeticalGuideAppCommand(it).execute() }
    }

    fun comparisonItemSelected() {
        visibleReference()?.let { TextComparisonAppCommand(it).execute() }
    }

    /**
     * The visible Bible range in saved string form, or null when there is no display or no visible
     * range.
     */
    private fun visibleReference(): String? = panelDisplay?.visibleBibleReferenceRange?.saveToString()

    // IResourcePanelDisplayFragment

    override fun setTitle(fullTitle: String?, shortTitle: String?) {
        panelParent.setTitle(fullTitle, shortTitle)
    }

    override fun setSubtitle(subtitle: String?) {
        panelParent.setSubtitle(subtitle)
    }

    override fun requestHideShowActionBar(hidden: Boolean) {
        panelParent.requestHideShowActionBar(hidden)
    }

    override fun requestHideShowActionBarActions() {
        panelParent.requestHideShowActionBarActions()
    }

    /** The indicator appears at once, or after a short delay when delayWorkingIndicator is set. */
    override fun onShowPanelWorkIndicator(showWorking: Boolean, delayWorkingIndicator: Boolean) {
        // Without a view there is no indicator to change.
        val indicator = workIndicator ?: return
        // A pending delayed show is cancelled first, so hiding within the 500 ms delay stops the
        // indicator from ever appearing.
        indicator.removeCallbacks(showIndicator)
        if (!showWorking) {
            indicator.visibility = View.GONE
        } else if (delayWorkingIndicator) {
            indicator.postDelayed(showIndicator, WORK_INDICATOR_DELAY)
        } else {
            indicator.visibility = View.VISIBLE
        }
    }

    /**
     * One shared Runnable, so removeCallbacks can find and cancel the posted instance.
     */
    private val showIndicator = Runnable { workIndicator?.visibility = View.VISIBLE }

    override fun getInlineSearchQuery(): String? = inlineSearchQuery

    override fun getInlineSearchReferenceRange(): ReferenceRange? = inlineSearchReferenceRange

    override fun getBestReferenceForPaneLocation(): IDataTypeReference? = panelDisplay?.visibleBibleReferenceRange

    /**
     * Asks the workspace manager about the section id it is given, not about this fragment's own
     * section.
     */
    override fun getNumberOfSectionsForWorksheet(worksheetSectionId: String): Int =
        CommonLogosServices.getWorkspaceManager().getNumberOfWorksheetSections(worksheetSectionId)

    override fun getSectionNumberForWorksheet(worksheetSectionId: String): Int =
        CommonLogosServices.getWorkspaceManager().getSectionNumberInWorksheet(worksheetSectionId)

    /** One "edit highlight" action for each highlight note under the selection. */
    override fun createHighlightActionItems(noteInfos: List<NoteInfo>): List<SelectionActionItem> =
        noteInfos.filter { it.isHighlight }.map { noteInfo ->
            TextSelectionActionItem(RunnableOfT<SelectionActionItem> {
                // The selection popup closes before the highlight style editor opens for that
                // note.
                panelDisplay?.closeSelectionPopup()
                ResourceNoteEditHelper.updateHighlightStyle(noteInfo.noteId, getString(R.string.selection_menu_highlight), requireContext())
            }, R.string.selection_menu_highlight)
        }

    override fun showCreateHighlightDialog(region: ResourceDisplayRegion) {
        // The highlight covers exactly the region's text range, given as resource id, version,
        // length and offset.
        val textRange = region.textRange
        ResourceNoteEditHelper.createHighlight(textRange.resource.resourceId, textRange.resource.version,
            textRange.indexedLength, textRange.indexedOffset, requireContext())
    }

    override fun createUserInputsModel(findInputBoxOffset: IFindInputBoxOffset): IUserInputsModel =
        UserInputsModelSinai(findInputBoxOffset)

    // ResourcePanelDisplayLinkListener

    override fun onFactbookLinkClicked(reference: String) {
        // Opens the Factbook for the reference, routed with this fragment's worksheet section id
        // so that section's linkset and history update.
        CommonLogosServices.getWorkspaceManager().route(
            ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, ReportsPanelArguments(reference, null, null, null), worksheetSectionId))
    }

    override fun onEditNoteSelection(textSelectionData: SelectionModel.TextSelectionData) {
        // A selection with no notes to edit does nothing.
        val noteIds = textSelectionData.editNotes?.map { it.noteId } ?: return
        // When ScreenNavigator has no navigator for this context, nothing opens.
        ScreenNavigator.get(context)?.buildNavigation(NotesScreen(noteIds))?.go()
    }

    override fun onCreateNoteSelection(region: ResourceDisplayRegion) {
        ResourceNoteEditHelper.createNoteForTextRange(region.textRange, requireContext())
    }

    override fun onCreateClippingSelection(region: ResourceDisplayRegion) {
        val textRange = region.textRange
        ClippingEditorFragment.newInstance(textRange.resource.resourceId, textRange.saveToString(), ArrayList<String>())
            .show(childFragmentManager, "ClippingEditorFragment")
    }

    override fun onPopupNoteEditLinkClicked(popupNote: IPopupNote) {
        ScreenNavigator.get(context)?.buildNavigation(NotesScreen(listOf(popupNote.noteId)))?.go()
    }

    override fun onPopupFactbookLinkNavigationOptionClicked(articleText: String, openLocation: OpenLocation?) {
        // Unlike a plain Factbook link, this passes article text instead of a reference, and it
        // opens in a new tab unless a location is given.
        CommonLogosServices.getWorkspaceManager().route(
            ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, ReportsPanelArguments(null, articleText, null, null), worksheetSectionId),
            openLocation ?: OpenLocation.NEW_TAB)
    }

    companion object {
        private const val KEY_WORKSHEET_SECTION_ID = "WorksheetSectionId"
        private const val KEY_VISUAL_FILTER_IGNORE_LIST = "VisualFilterIgnoreList"
        /**
         * Delay in milliseconds before a delayed work indicator appears.
         */
        private const val WORK_INDICATOR_DELAY = 500L

        /**
         * @param visualFilterIgnoreList class names of the visual filters the display leaves out
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(worksheetSectionId: String, visualFilterIgnoreList: List<String?>? = null): ResourcePanelDisplayFragment {
            val fragment = ResourcePanelDisplayFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_WORKSHEET_SECTION_ID, worksheetSectionId)
                // Null entries are dropped and a null list is stored as no list; show later reads
                // it with orEmpty.
                putStringArrayList(KEY_VISUAL_FILTER_IGNORE_LIST, visualFilterIgnoreList?.filterNotNull()?.let { ArrayList(it) })
            }
            return fragment
        }
    }
}
