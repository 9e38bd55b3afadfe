/*
 * Hosts the reading-plan screens inside one worksheet section, swapping child fragments in a
 * single container as the user moves between a plan, its completed sessions, a session's readings,
 * a session-complete page and an error page. Requests arrive through goToScreen, updateSettings or
 * makePendingRequest; goToScreen checks that the plan exists, picks the child screen, and records
 * history through ReadingPlanHistoryHelper. Requests made before the view state is restored are
 * held and replayed in onViewStateRestored. The presenter loads the session-readings screen and
 * calls back into showReadingPlanResourceFragment and progressBarVisible.
 */
package com.solvolio.commonlogos.readingplan.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPaneLocation
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.readingplan.presenter.MainControllerFragmentPresenter
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanHistoryHelper
import com.solvolio.commonlogos.readingplan.view.plan.CompletedSessionsFragment
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanFragment
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanResourceFragment
import com.solvolio.commonlogos.readingplan.view.plan.SessionCompleteFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelDisplayParent
import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.wordlookup.view.WordLookupFragment
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.WindowUtility
import com.solvolio.workspace.HistoryScreen
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

class ReadingPlanMainFragment
    : ReadingPanelFragment()
    , IMainControllerFragment
    , IResourcePanelDisplayParent
    , IUpdatableSettings
    , IBackButtonListener {
    private lateinit var historyHelper: ReadingPlanHistoryHelper
    // Holds only the latest request made before the views were ready; a newer call to
    // makePendingRequest overwrites it.
    private var pendingRequest: ReadingPlanFeatureArguments? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var sectionBackNavigation: SectionBackNavigation
    // Set once the view state is restored; until then navigation requests are queued and word
    // lookup overlays are refused.
    private var viewsInteractive = false
    private lateinit var worksheetSectionId: String
    // Screen shown last, compared by ordinal in getAnimations to choose the slide direction; it
    // starts at READING_PLAN_DOCUMENT, so the first transition is measured against that screen.
    private var lastScreenType = ReadingPlanScreenType.READING_PLAN_DOCUMENT

    private val presenter = MainControllerFragmentPresenter(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The id must be put in the arguments by newInstance; without it the non-null assertion
        // throws when the fragment attaches.
        worksheetSectionId = requireArguments().getString(KEY_WORKSHEET_SECTION_ID)!!
    }

    // Sets content layout view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.reading_plan_main, container, false).also { view ->
            val viewContainer = view.findViewById<View>(R.id.fragment_container) as FrameLayout
            // Taps on the empty container are forwarded to the workspace as a single tap, if the
            // workspace control service is available.
            viewContainer.setOnClickListener {
                WorkspaceControlService.get(viewContainer.context)?.sendSingleTap()
            }
            progressBar = view.findViewById(R.id.loading_progress)
        }

        // The history helper and back navigation are only created here, so onBackPressed before
        // the view exists would hit an uninitialized property.
        historyHelper = ReadingPlanHistoryHelper(worksheetSectionId)
        val historyManager = historyHelper.backHistoryManager
        sectionBackNavigation = SectionBackNavigation(worksheetSectionId, historyManager)

        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        viewsInteractive = true
        // Replays any request that arrived while the views were not yet interactive.
        processPendingRequest()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.cancelJobs()
    }

    fun makePendingRequest(request: ReadingPlanFeatureArguments) {
        pendingRequest = request
        processPendingRequest()
    }

    // Clears the pending request before navigating, so a request that goToScreen triggers is not
    // replayed twice. Replayed requests never write worksheet settings and keep their animations.
    private fun processPendingRequest() {
        if (!viewsInteractive)
            return

        val localPendingRequest = pendingRequest
        if (localPendingRequest != null) {
            Log.d(TAG, "ReadingPlan processing pending request: " + localPendingRequest)
            pendingRequest = null
            goToScreen(localPendingRequest.screenType, localPendingRequest.readingPlanId, localPendingRequest.readingPlanTitle, false, false, localPendingRequest.sessionIndex, localPendingRequest.readingIndex)
        }
    }

    // Parses the serialized settings into a command and navigates to the screen it names, leaving
    // the settings-update and animation flags to the interface defaults.
    override fun updateSettings(settings: String) {
        val parameters = ParametersDictionary(settings)
        val command = ReadingPlanAppCommand(parameters)
        val requestArguments = command.toReadingPlanFeatureArguments()
        goToScreen(
            requestArguments.screenType,
            requestArguments.readingPlanId,
            requestArguments.readingPlanTitle,
            sessionIndex = requestArguments.sessionIndex,
            readingIndex = requestArguments.readingIndex
        )
    }

    // Saves the settings if asked, hides the keyboard, then rejects a null or deleted plan id with
    // an error screen before dispatching on the screen type.
    override fun goToScreen(
        screenType: ReadingPlanScreenType,
        readingPlanId: String?,
        readingPlanTitle: String?,
        updateWorksheetSettings: Boolean,
        disableAnim: Boolean,
        sessionIndex: Int,
        readingIndex: Int
    ) {
        val command = ReadingPlanAppCommand(screenType.name, readingPlanId, readingPlanTitle, sessionIndex, readingIndex)

        if (updateWorksheetSettings) {
            // The command is saved to the worksheet section before validation, so settings naming
            // a deleted plan are still stored.
            val settings = command.save()
            CommonLogosServices
                .getWorkspaceManager()
                .updateWorksheetSectionSettings(worksheetSectionId, settings.toString())
        }

        activity?.let { activity ->
            WindowUtility.hideSoftKeyboard(activity, activity.window)
        }

        // These early returns skip the history update, so failed lookups leave no history entry.
        if (readingPlanId == null) {
            showErrorFragment(R.string.error)
            return
        }

        if (isDeleted(readingPlanId)) {
            showErrorFragment(R.string.reading_plan_invalid)
            return
        }

        when (screenType) {
            ReadingPlanScreenType.READING_PLAN_DOCUMENT -> showReadingPlanDocumentFragment(readingPlanId)
            ReadingPlanScreenType.READING_PLAN_COMPLETED_SESSIONS -> showReadingPlanCompletedSessions(readingPlanId)
            // This screen is loaded through the presenter, which shows its progress and later
            // calls showReadingPlanResourceFragment.
            ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS -> presenter.showReadingPlanResourceFragment(readingPlanId, sessionIndex, readingIndex, disableAnim)
            // The title is asserted non-null only for this screen; a session-complete request
            // without a title throws here.
            ReadingPlanScreenType.READING_PLAN_SESSION_COMPLETE -> showSessionCompleteFragment(readingPlanId, readingPlanTitle!!, sessionIndex)
            ReadingPlanScreenType.ERROR -> showErrorFragment(R.string.error)
        }

        // The session-readings screen is left out of history here; the error screen type still
        // records an entry.
        if (screenType != ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS) {
            historyHelper.updateHistory(command.toReadingPlanFeatureArguments())
        }
    }

    override fun progressBarVisible(visible: Boolean) {
        // Posted to the UI thread so the presenter may call it from a background job; nothing
        // happens once the fragment is detached from its activity.
        activity?.runOnUiThread { progressBar.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.READING_PLAN_DOCUMENT
    }

    // Leaves for the workspace editor without adding that navigation to history, then after the
    // delay removes this fragment's worksheet section.
    fun navigateToWorkspaceEditor() {
        ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()

        Handler().postDelayed({
            val workspaceManager = WorkspaceManager
            // The section is looked up again when the delay ends and removal is skipped if it no
            // longer exists.
            val workspaceSection = workspaceManager.getWorksheetSectionForId(worksheetSectionId)
            if (workspaceSection != null) {
                workspaceManager.removeWorksheetSection(workspaceSection)
            }
        }, NAVIGATION_DELAY)
    }

    override fun handleResourceNavigationRequest(request: ResourcePanelNavigationRequest) {
        val workspaceApi = CommonLogosServices.getWorkspaceManager()
        // Resource links opened from a plan are passed to the workspace manager, which routes them
        // from this worksheet section to the location the request asks for.
        workspaceApi.route(worksheetSectionId, request, request.openLocation)
    }

    override fun onPanelLocationChanged(
        panelNavigationArguments: ReadingPanelNavigationArguments,
        location: ReadingPaneLocation
    ) {
        // Updates the linked panels only when the panel is set to link on navigation and the saved
        // reference can be loaded; otherwise the change is ignored.
        val savedReference = location.savedReference
        if (savedReference != null) {
            if (panelNavigationArguments.paneLinkOptions == PaneLinkOptions.LINK_ON_NAVIGATED) {
                val reference = DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(savedReference)
                if (reference != null) {
                    CommonLogosServices.getWorkspaceManager().updateLinkSet(worksheetSectionId, reference)
                }
            }
        }
    }

    override fun showWordLookupOverlay(
        result: String,
        textRange: ResourceTextRange,
        selectionRichText: String?
    ): IWordLookupFragment? {
        // Without interactive views no overlay is shown and callers receive null.
        if (viewsInteractive) {
            val resource = textRange.resource
            val resourceId = resource.resourceId
            val serializedRange = textRange.saveToString()
            val fragment = WordLookupFragment.newInstance(result, resourceId, serializedRange, selectionRichText)
            fragment.show(childFragmentManager, "WordLookupFragment")

            return fragment
        } else {
            return null
        }
    }

    override fun getWorksheetSectionId(): String = worksheetSectionId

    override fun onBackPressed(): Boolean {
        // Returns whether the section's back history could go back.
        return sectionBackNavigation.goBack()
    }

    override fun onBackLongPressed(): Boolean {
        // A long press always opens the history screen and reports the event as handled; it
        // asserts that a navigator exists for this context.
        ScreenNavigator.get(context)!!.buildNavigation(HistoryScreen()).go()
        return true
    }

    override fun showReadingPlanResourceFragment(
        readingPlanId: String,
        sessionIndex: Int,
        readingIndex: Int,
        disableAnim: Boolean
    ) {
        showFragment(
            ReadingPlanResourceFragment.newInstance(readingPlanId, sessionIndex, readingIndex),
            ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS,
            disableAnim
        )
    }

    private fun showReadingPlanDocumentFragment(readingPlanId: String) {
        showFragment(
            ReadingPlanFragment.newInstance(readingPlanId),
            ReadingPlanScreenType.READING_PLAN_DOCUMENT
        )
    }

    private fun showReadingPlanCompletedSessions(readingPlanId: String) {
        showFragment(
            CompletedSessionsFragment.newInstance(readingPlanId),
            ReadingPlanScreenType.READING_PLAN_COMPLETED_SESSIONS
        )
    }

    // Session-complete always appears without animation, whatever the caller asked for.
    private fun showSessionCompleteFragment(readingPlanId: String, readingPlanTitle: String, currentSessionIndex: Int) {
        showFragment(
            SessionCompleteFragment.newInstance(readingPlanId, readingPlanTitle, currentSessionIndex),
            ReadingPlanScreenType.READING_PLAN_SESSION_COMPLETE,
            disableAnim = true
        )
    }

    private fun showErrorFragment(errorMsgId: Int) {
        showFragment(
            ErrorFragment.newInstance(getString(errorMsgId)),
            ReadingPlanScreenType.ERROR
        )
    }

    // The animations are chosen from the previous lastScreenType, so the assignment must come
    // after getAnimations. Passing 0 for both resources turns the transition animation off.
    private fun showFragment(newFragment: BaseFragment, screenType: ReadingPlanScreenType, disableAnim: Boolean = false) {
        val (enterAnim, exitAnim) = getAnimations(screenType)
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                if (disableAnim) { 0 } else { enterAnim },
                if (disableAnim) { 0 } else { exitAnim }
            )
            .replace(R.id.fragment_container, newFragment)
            .commit()
        lastScreenType = screenType
    }

    // Moving to a screen with a higher ordinal slides in from the right, a lower ordinal slides in
    // from the left, and the same screen type replaces the fragment without animation.
    private fun getAnimations(newScreenType: ReadingPlanScreenType): Pair<Int, Int> {
        return when {
            lastScreenType.ordinal < newScreenType.ordinal -> R.anim.slide_in_right to R.anim.slide_out_left
            lastScreenType.ordinal > newScreenType.ordinal -> R.anim.slide_in_left to R.anim.slide_out_right
            else -> 0 to 0
        }
    }

    private fun isDeleted(readingPlanId: String) : Boolean {
        // A plan counts as deleted when the reading plan manager returns no plan for its id.
        return CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId) == null
    }

    companion object {
        private const val TAG = "PrayersMainFragment"
        private const val KEY_WORKSHEET_SECTION_ID = "WorksheetSectionId"
        /**
         * Delay in milliseconds before the worksheet section is removed in
         * navigateToWorkspaceEditor.
         */
        private const val NAVIGATION_DELAY = 485L

        /**
         * Stores the section id in the arguments bundle, which onAttach reads back.
         */
        fun newInstance(worksheetSectionId: String): ReadingPlanMainFragment {
            val fragment = ReadingPlanMainFragment()
            val bundle = Bundle()
            bundle.putString(KEY_WORKSHEET_SECTION_ID, worksheetSectionId)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun createsResourceHistoryItems(): Boolean {
        // Resource navigation requests from this panel don't create resource history items.
        return false
    }
}
