/*
 * Shows one reading of a reading-plan session in a child resource display fragment, with Previous
 * and Next or Finish buttons, a reading-progress line, and a toolbar menu of resource actions.
 * onCreateView parses the arguments that newInstance stored and looks up the session; when no
 * session is found, the button bar is hidden and onViewCreated shows the invalid text instead of
 * creating the child. Otherwise onViewCreated creates the child fragment and asks the presenter
 * for a request for the current reading, and both makePendingRequest and onRequestReady forward
 * request arguments to the child. Each onResourceNavigated call rebuilds the toolbar menu and
 * registers the inline listener that updates the progress fields. The button listeners move
 * readingsIndex, reset the progress fields and request the new reading, and Finish marks the
 * session and asks the parent fragment to switch screens.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.commonlogos.ISharedProductConfiguration
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.ResourceInfoFragment
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.databinding.ReadingPlanResourcePanelBinding
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanHistoryHelper
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanResourcePresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanResourceView
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelDisplayFragmentParent
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelDisplayParent
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplay
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayFragment
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayInlineListener
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.ReadingPlanVisualFilter
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * Acts both as the parent of the resource display fragment and as the view that
 * ReadingPlanResourcePresenter is built with.
 */
class ReadingPlanResourceFragment : BaseFragment(), IReadingPanelDisplayFragmentParent,
    IReadingPlanResourceView {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter at the end of the
     * class throws outside that window.
     */
    private var _binding: ReadingPlanResourcePanelBinding? = null
    private lateinit var toolbar: Toolbar
    private lateinit var readStatus: TextView
    private lateinit var buttonLayout: ConstraintLayout
    private lateinit var prevButton: TextView
    private lateinit var nextButton: TextView
    private lateinit var historyHelper: ReadingPlanHistoryHelper
    /**
     * Replaced in initializeSessionInfo, which throws if the argument is absent.
     */
    private var readingPlanId: String = ""
    /**
     * Read from a "ReadingPlanTitle" argument that newInstance does not store, so instances built
     * through newInstance get an empty title.
     */
    private lateinit var readingPlanTitle: String
    /**
     * Stays null when the reading plan manager returns no sessions; updateButtons and
     * initializeToolbar check it, and several other members dereference it with !!.
     */
    private var sessionInfo : SessionInfo? = null
    private val presenter: ReadingPlanResourcePresenter = ReadingPlanResourcePresenter(this)
    private var sessionIndex: Int = 0
    private var readingsIndex: Int = 0
    private var showReadStatus: Boolean = false
    private var readingStatusPercent: Int = 0
    private var readingStatusTime: Int = 0
    /**
     * Assigned only in onViewCreated and only when sessionInfo is non-null; panelDisplay
     * dereferences it with !!, so any use before then throws.
     */
    private var resourcePanelDisplayFragment: ResourcePanelDisplayFragment? = null
    /**
     * Built on the first call to getResourceHeaderFooterOptionsForPane and reused for every later
     * call.
     */
    private var headerFooterOptions: HeaderFooterOptions? = null

    /**
     * oneButtonConstraintSet keeps the layout as inflated, while twoButtonConstraintSet is changed
     * in onCreateView to show Previous and pin read_status to the parent's right edge.
     */
    private val oneButtonConstraintSet = ConstraintSet()
    private val twoButtonConstraintSet = ConstraintSet()

    private val TAG = "RPResourceFragment"

    companion object {
        /**
         * The indexes are stored as strings and parsed back with toInt in initializeSessionInfo.
         */
        fun newInstance(readingPlanId: String, sessionIndex: Int, readingIndex: Int) =
            ReadingPlanResourceFragment().apply {
                arguments = Bundle().apply {
                    putString("ReadingPlanId", readingPlanId)
                    putString("SessionIndex", sessionIndex.toString())
                    putString("ReadingsIndex", readingIndex.toString())
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ReadingPlanResourcePanelBinding.inflate(inflater, container, false)
        // Must run before updateButtons, which reads sessionInfo and readingsIndex.
        initializeSessionInfo()
        val binding = binding
        toolbar = binding.readingPlanToolbar.toolbar
        readStatus = binding.readStatus
        buttonLayout = binding.resourceButtonLayout
        prevButton = binding.resourceButtonPrevious
        prevButton.setOnClickListener(previousButtonOnClickListener)
        nextButton = binding.resourceButtonNext
        nextButton.setOnClickListener(nextButtonOnClickListener)
        // Both sets are cloned from the freshly inflated layout before one of them is modified, so
        // applying oneButtonConstraintSet later restores the original arrangement.
        oneButtonConstraintSet.clone(buttonLayout)
        twoButtonConstraintSet.clone(buttonLayout)
        twoButtonConstraintSet.setVisibility(R.id.resource_button_previous, View.VISIBLE)
        twoButtonConstraintSet.connect(R.id.read_status, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        // Needs the views and both constraint sets to be ready; it also refreshes the read status
        // text.
        updateButtons()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // historyHelper is lateinit, so updateHistory before this point throws.
        historyHelper = ReadingPlanHistoryHelper(worksheetSectionId)
        if (sessionInfo != null) {
            TrackerUtility.sendEvent("Reading Focus", "Viewed Reading Focus")
            // The child is given the qualified class name of ReadingPlanVisualFilter in its filter
            // list.
            resourcePanelDisplayFragment = ResourcePanelDisplayFragment.newInstance(
                worksheetSectionId,
                listOf(ReadingPlanVisualFilter::class.qualifiedName)
            )
            // The prepared request reaches the child through makePendingRequest or onRequestReady,
            // and both are no-ops while resourcePanelDisplayFragment is null.
            presenter.makePendingRequest(getReadingInfo())
            // commitAllowingStateLoss lets the transaction go through even after the host state
            // has been saved, at the cost of it not being restored.
            childFragmentManager.beginTransaction()
                .replace(R.id.resource_fragment_container, resourcePanelDisplayFragment!!)
                .commitAllowingStateLoss()
        } else {
            // No child is created on this path, and updateButtons has already hidden the button
            // bar.
            binding.invalidText.visibility = View.VISIBLE
        }

        // The safe call skips attaching when no WorkspaceControlService is available for this
        // context.
        WorkspaceControlService.get(requireContext())?.attachTopControl(binding.readingPlanToolbar.appBarLayout)
        WorkspaceControlService.get(requireContext())?.attachBottomControl(buttonLayout)
        // Runs even without a session: home-as-up is still set, and the rest of the setup is
        // skipped by the early return.
        initializeToolbar()
    }

    /**
     * We need to update the margins of the attached buttonLayout, because those depend on dimensions that can change
     * @param newConfig the new configuration being passed in from the system
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (buttonLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.bottomMargin = getDimension(R.dimen.workspaceControlHeightExcludingShadow).toInt()
            buttonLayout.layoutParams = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled only when the fragment itself is destroyed, not when just
        // its view goes away.
        presenter.cancelJobs()
    }

    private val previousButtonOnClickListener = View.OnClickListener {
        // At index 0 the index stays 0, yet the current reading is still requested again.
        if (readingsIndex > 0) {
            readingsIndex--
        }
        clearReadStatusData()
        updateToolbar()
        updateButtons()
        presenter.makePendingRequest(getReadingInfo())
    }

    private val nextButtonOnClickListener = View.OnClickListener {
        // Example with three readings: indexes 0 and 1 advance, and at index 2 the button acts as
        // Finish.
        if (readingsIndex < sessionInfo!!.readings.size - 1) {
            readingsIndex++
            clearReadStatusData()
            updateToolbar()
            updateButtons()
            presenter.makePendingRequest(getReadingInfo())
        } else {
            TrackerUtility.sendEvent("Reading Focus", "Finish")
            // The cast throws if the parent fragment does not implement IMainControllerFragment.
            val container: IMainControllerFragment = parentFragment as IMainControllerFragment
            // The session is marked before navigating to the session-complete screen.
            CommonLogosServices.getReadingPlanManager().markReadingPlan(readingPlanId, sessionIndex, true)
            container.goToScreen(
                ReadingPlanScreenType.READING_PLAN_SESSION_COMPLETE,
                readingPlanId,
                readingPlanTitle,
                false,
                sessionIndex = sessionIndex
            )
        }
    }

    private val inlineListener: ResourcePanelDisplayInlineListener =
        object : ResourcePanelDisplayInlineListener {
            override fun inlinePositionChanged(positionRatio: Double, isStartAndEndVisible: Boolean) {
                // Status shows only when the start and end are not both visible; when hidden, the
                // last percent and time values are kept until clearReadStatusData runs.
                showReadStatus = !isStartAndEndVisible
                if (showReadStatus) {
                    // Example: positionRatio 0.25 with timeToRead 20 gives 25 percent and 15
                    // remaining.
                    readingStatusPercent = (100 * positionRatio).toInt()
                    readingStatusTime = (presenter.timeToRead * (1 - positionRatio)).toInt()
                }
                setReadingStatus()
            }
        }

    override val parent: IResourcePanelDisplayParent
        get() = parentFragment as IResourcePanelDisplayParent

    override fun getResourceHeaderFooterOptionsForPane(): HeaderFooterOptions {
        if (headerFooterOptions == null) {
            headerFooterOptions = HeaderFooterOptions.Builder().build()
        }
        return headerFooterOptions!!
    }

    override fun makePendingRequest(args: ResourcePanelArguments?) {
        resourcePanelDisplayFragment?.processPendingRequest(args)
    }

    override fun onResourceNavigated() {
        // The menu depends on what the child now shows, so it is rebuilt on each navigation, and
        // the inline listener is registered on the current panelDisplay.
        initializeToolbar()
        panelDisplay?.setInlineListener(inlineListener)
    }

    override fun getPanelHistoryManager(): ReadingPanelBackHistoryManager =
        LogosServices.getHistoryManager(requireActivity().applicationContext).getPanelBackHistoryManager()

    override fun onRequestReady(args: NavigateResourcePanelArguments) {
        resourcePanelDisplayFragment?.processPendingRequest(args)
    }

    override fun updateHistory() {
        // Records the plan, session and reading indexes currently shown.
        historyHelper.updateReadingSessionHistory(readingPlanId, sessionIndex, readingsIndex)
    }

    private fun clearReadStatusData() {
        showReadStatus = false
        readingStatusPercent = 0
        readingStatusTime = 0
    }

    /**
     * Throws when sessionInfo is null or readingsIndex is outside the readings list.
     */
    private fun getReadingInfo(): ReadingInfo = sessionInfo!!.readings[readingsIndex]

    private fun initializeSessionInfo() {
        // A missing plan id throws through the !!.
        readingPlanId = arguments?.getString("ReadingPlanId")!!
        readingPlanTitle = arguments?.getString("ReadingPlanTitle") ?: ""
        // Non-numeric index strings throw NumberFormatException.
        sessionIndex = arguments?.getString("SessionIndex")!!.toInt()
        readingsIndex = arguments?.getString("ReadingsIndex")!!.toInt()
        val sessions = CommonLogosServices.getReadingPlanManager().getSessions(readingPlanId)
        if (sessions != null) {
            // An out-of-range sessionIndex throws here, while a null session list leaves
            // sessionInfo null.
            sessionInfo = sessions[sessionIndex]
        }
    }

    private fun setReadingStatus() {
        // The text is still formatted while hidden, so it is current once it becomes visible.
        readStatus.visibility = if (showReadStatus) View.VISIBLE else View.GONE
        // The first reading, which uses the one-button layout, gets the normal string, and later
        // readings get the compact one; both are formatted with the percent and remaining time.
        val resId = if (isFirstReading()) R.string.reading_plan_read_status_normal
            else R.string.reading_plan_read_status_compact
        readStatus.text = getString(resId, readingStatusPercent, readingStatusTime)
    }

    private fun isFirstReading(): Boolean {
        // True for a single-reading session or at index 0, which is exactly when the Previous
        // button is not shown.
        return sessionInfo!!.readings.size == 1 || readingsIndex == 0
    }

    private fun initializeToolbar() {
        // Up navigation returns to the plan document screen for this plan and session.
        showHomeAsUp(true, true) {
            showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT,
                readingPlanId, readingPlanTitle, sessionIndex, true)
        }

        if (sessionInfo == null) {
            return
        }
        toolbar.title = getReadingInfo().title
        val menu = toolbar.menu
        // Clearing first keeps repeated calls from adding the menu items twice.
        menu.clear()
        MenuInflater(context).inflate(R.menu.reading_plan_resource_toolbar_menu, menu)

        val iconColor = ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor)

        val config = CommonLogosServices.getProductConfiguration()
        // Reached only when sessionInfo is non-null, and that is also the only case in which the
        // child fragment exists.
        val showingBibleResource = resourcePanelDisplayFragment!!.isBibleMilestoneVisible
        val showingVersifiedResource = resourcePanelDisplayFragment!!.isVersifiedMilestoneVisible

        // Search and text comparison need a versified resource, the guides need a Bible resource
        // plus the matching product guide, and clippings depend only on the product configuration.
        menu.findItem(R.id.reading_plan_search).isVisible = showingVersifiedResource
        menu.findItem(R.id.reading_plan_passage_guide).isVisible = (showingBibleResource
                && config.guides.contains(ISharedProductConfiguration.ProductConfigurationGuide.PASSAGE_GUIDE))
        // The audio icon is tinted with the toolbar icon color whether or not the item is shown.
        menu.findItem(R.id.reading_plan_audio).isVisible = (panelDisplay?.isAudioAvailable ?: false)
            .also { menu.findItem(R.id.reading_plan_audio)
                .icon
                .colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, BlendModeCompat.MODULATE) }
        menu.findItem(R.id.reading_plan_text_comparison).isVisible = showingVersifiedResource && config.hasTextComparison()
        menu.findItem(R.id.reading_plan_clipping).isVisible =
            config.supportsDocumentKind("Clippings")
        menu.findItem(R.id.reading_plan_exegetical_guide).isVisible = (showingBibleResource
                && config.guides.contains(ISharedProductConfiguration.ProductConfigurationGuide.EXEGETICAL_GUIDE))
        // Visual copy is shown only for a Bible resource, and is hidden when there is no panel
        // display.
        menu.findItem(R.id.reading_plan_visual_copy).isVisible = (panelDisplay?.resource?.isBible ?: false)
        menu.findItem(R.id.reading_plan_resource_info).apply {
            isVisible = (panelDisplay != null)
            if (panelDisplay != null) {
                // A filled info icon marks a resource that the library catalog reports as local,
                // and an empty icon marks one that is not.
                val localResource = LogosServices.getLibraryCatalog().isResourceLocal(panelDisplay?.resource?.resourceId)
                val icon = if (localResource) R.drawable.ic_menu_info_filled else R.drawable.ic_menu_info_empty
                setIcon(icon)
            }
        }
        val overflowIconColor = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor), BlendModeCompat.MODULATE)
        // Every overflow submenu item must have an icon, since each one is dereferenced with !! to
        // apply the tint.
        menu.findItem(R.id.reading_plan_resource_overflow).subMenu!!.let {
            for (index in 0 until it.size()) {
                it.getItem(index).icon!!.colorFilter = overflowIconColor
            }
        }
        toolbar.setOnMenuItemClickListener { item ->
            panelDisplay?.resource?.let { resource ->
                val itemId = item.itemId
                when {
                    itemId == R.id.reading_plan_open_resource -> {
                        openResource()
                    }
                    itemId == R.id.reading_plan_resource_info -> {
                        TrackerUtility.sendEvent("Reading Action", "Book Info")
                        val fragment: DialogFragment = ResourceInfoFragment.newInstance(resource.resourceId)
                        fragment.show(requireActivity().supportFragmentManager, "ResourceInfoFragment")
                    }
                    itemId == R.id.reading_plan_favorites -> {
                        TrackerUtility.sendEvent("Reading Action", "Add Favorite")
                        resourcePanelDisplayFragment!!.addFavoriteItemSelected()
                    }
                    itemId == R.id.reading_plan_share -> {
                        TrackerUtility.sendEvent("Reading Action", "Share")
                        resourcePanelDisplayFragment!!.shareItemSelected()
                    }
                    itemId == R.id.reading_plan_clipping -> {
                        TrackerUtility.sendEvent("Reading Action", "Add Clipping")
                        resourcePanelDisplayFragment!!.addClippingItemSelected()
                    }
                    itemId == R.id.reading_plan_note -> {
                        TrackerUtility.sendEvent("Reading Action", "Add Note")
                        resourcePanelDisplayFragment!!.addNoteItemSelected()
                    }
                    itemId == R.id.reading_plan_visual_copy -> {
                        TrackerUtility.sendEvent("Reading Action", "Visual Copy")
                        resourcePanelDisplayFragment!!.visualCopyItemSelected()
                    }
                    itemId == R.id.reading_plan_audio -> {
                        TrackerUtility.sendEvent("Reading Action", "Play Audio")
                        resourcePanelDisplayFragment!!.playAudioSelected()
                    }
                    itemId == R.id.reading_plan_search -> {
                        TrackerUtility.sendEvent("Reading Action", "Search")
                        resourcePanelDisplayFragment!!.searchItemSelected()
                    }
                    itemId == R.id.reading_plan_passage_guide -> {
                        TrackerUtility.sendEvent("Reading Action", "Passage Guide")
                        resourcePanelDisplayFragment!!.passageGuideItemSelected()
                    }
                    itemId == R.id.reading_plan_exegetical_guide -> {
                        TrackerUtility.sendEvent("Reading Action", "Exegetical Guide")
                        resourcePanelDisplayFragment!!.exegeticalGuideItemSelected()
                    }
                    itemId == R.id.reading_plan_text_comparison -> {
                        TrackerUtility.sendEvent("Reading Action", "Text Compare")
                        resourcePanelDisplayFragment!!.comparisonItemSelected()
                    }
                    itemId == R.id.reading_plan_display_settings -> {
                        TrackerUtility.sendEvent("Reading Action", "Display Settings")
                        val intent = Intent(activity, SettingsActivity::class.java)
                        // The resource id is passed to settings only when it is non-null.
                        resource.resourceId?.let { resourceId ->
                            val bundle = Bundle()
                            bundle.putString("ResourceId", resourceId)
                            intent.putExtras(bundle)
                        }
                        startActivity(intent)
                    }
                }
            }
            true
        }
    }

    private fun openResource() {
        // The resource id comes from the plan reading rather than from the panel, while the
        // location is the panel's current position, or null when there is no panel display.
        val resourceId = getReadingInfo().resourceId
        val locationString = panelDisplay?.position?.saveToString()
        val itemDictionary = ResourcePanelUtility.createLogos4AppCommand(resourceId, locationString, null)
        // Nothing is routed when the command dictionary is empty.
        if (itemDictionary.size > 0) {
            val uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(itemDictionary)
            val arguments = ReadingFeatureArguments(uri)
            CommonLogosServices.getWorkspaceManager().route(arguments)
        }
    }

    private fun updateButtons() {
        // Without a session the whole bar is hidden, and the Previous and Next listeners are never
        // reachable.
        if (sessionInfo == null) {
            buttonLayout.visibility = View.GONE
            return
        }
        if (isFirstReading()) {
            oneButtonConstraintSet.applyTo(buttonLayout)
        } else {
            twoButtonConstraintSet.applyTo(buttonLayout)
        }
        // Example: with three readings, index 2 is last and the label becomes Finish, while
        // indexes 0 and 1 show Next.
        val isLastReading = sessionInfo!!.readings.size == 1 || readingsIndex == sessionInfo!!.readings.size - 1
        val resId = if (isLastReading) R.string.finish else R.string.next
        nextButton.text = getString(resId)
        // Refreshes the status text after the layout swap, since first and later readings use
        // different strings.
        setReadingStatus()
    }

    private fun updateToolbar() {
        // Only the title changes here; the menu is rebuilt in onResourceNavigated.
        toolbar.title = getReadingInfo().title
    }

    private val panelDisplay: ResourcePanelDisplay?
        get() = resourcePanelDisplayFragment!!.panelDisplay

    private val binding: ReadingPlanResourcePanelBinding
        get() = _binding!!
}
